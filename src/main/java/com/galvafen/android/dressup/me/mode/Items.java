/*
 * Holds one profile list row: its title and an int image value that defaults to -1; fg_me builds
 * every row with 1.
 */
package com.galvafen.android.dressup.me.mode;

public class Items {
	private String name = null;
	private int imgview = -1;

	public Items(String name, Integer imgview) {
		this.name = name;
		this.imgview = imgview;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImgview() {
		return imgview;
	}

	public void setImgview(int imgview) {
		this.imgview = imgview;
	}
}
