/*
 * Immutable holder for one image entry: an int id plus url, photo, type, height and width, all
 * kept as strings.
 */
package com.galvafen.android.dressup.home.mode;

public class BigImage {
	private int bottom_show_id;
	private String bottom_url;
	private String bottom_photo;
	private String bottom_type;
	private String bottom_height;
	private String bottom_width;

	public BigImage(int show_id, String url, String photo, String type, String height, String width) {
		this.bottom_show_id = show_id;
		this.bottom_url = url;
		this.bottom_photo = photo;
		this.bottom_type = type;
		// Height and width stay strings here; callers parse them before using them as numbers.
		this.bottom_height = height;
		this.bottom_width = width;
	}

	public int getBottom_show_id() {
		return bottom_show_id;
	}

	public String getBottom_photo() {
		return bottom_photo;
	}

	public String getBottom_height() {
		return bottom_height;
	}

	public String getBottom_width() {
		return bottom_width;
	}
}
