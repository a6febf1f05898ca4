/*
 * Serializable list of point maps; the constructor copies each map shallowly so later changes to
 * the caller's maps do not reach it.
 */
package com.galvafen.android.dressup.home.mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 衣橱里一张秀图的标签(x, y, name, url),随Intent传给EditWardrobeActivity
public class WardrobeMode implements Serializable {
	private List<Map<String, Object>> pointShows = new ArrayList<>();

	public WardrobeMode(List<Map<String, Object>> pointShows) {
		for (Map<String, Object> point : pointShows) {
			// Values inside each map are shared, not copied, and must be Serializable for this
			// object to serialize.
			this.pointShows.add(new HashMap<>(point));
		}
	}

	public List<Map<String, Object>> getPointShows() {
		return pointShows;
	}
}
