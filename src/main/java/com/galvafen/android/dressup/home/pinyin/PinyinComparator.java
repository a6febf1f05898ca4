/*
 * Orders SortModel entries by their sort letters, placing "#" entries after all others.
 */
package com.galvafen.android.dressup.home.pinyin;

import java.util.Comparator;

// 按首字母A-Z排序,"#"排在最后
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		boolean other1 = o1.getSortLetters().equals("#");
		boolean other2 = o2.getSortLetters().equals("#");
		if (other1 || other2) {
			// Boolean.compare puts false first, so a "#" entry sorts after any letter; two "#"
			// entries compare equal.
			return Boolean.compare(other1, other2);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
