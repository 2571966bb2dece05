/*
 * Holds the images chosen for a multi-image upload in one static list shared across screens. add
 * skips an item whose path is already in the list, and addOne replaces the whole selection with a
 * single image.
 */
package com.privovel.app.upload.mulimage;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选中的图片（多图上传的选择结果，跨页面共享）
 */
public class Bimp {
	private static final List<ImageItem> listSelect = new ArrayList<ImageItem>();

	/**
	 * Returns the live list itself, not a copy.
	 */
	public static List<ImageItem> getListSelect() {
		return listSelect;
	}

	public static int size() {
		return listSelect.size();
	}

	public static void add(ImageItem item) {
		if (!listSelect.contains(item)) {
			listSelect.add(item);
		}
	}

	/** 单选：只保留这一张 */
	public static void addOne(ImageItem item) {
		listSelect.clear();
		listSelect.add(item);
	}

	public static void remove(ImageItem item) {
		listSelect.remove(item);
	}

	public static void clear() {
		listSelect.clear();
	}
}
