/*
 * Holds one promotion entry for display: an image, three title strings and a count, with no checks
 * in any accessor.
 */
package com.privovel.app.model;

/**
 * 优惠活动
 */
public class HuiAdapterModle {
	private String img;
	private String title;
	private String title2;
	private String title3;
	/**
	 * Primitive int, so it is 0 until setCount is called and never null.
	 */
	private int count;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getTitle3() {
		return title3;
	}

	public void setTitle3(String title3) {
		this.title3 = title3;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
