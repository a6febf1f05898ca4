/*
 * Plain bean for one list entry: a display name, the sort letters used for ordering and group
 * headers, and a url, all null until set.
 */
package com.galvafen.android.dressup.home.pinyin;

public class SortModel {
	private String name;
	private String sortLetters;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
