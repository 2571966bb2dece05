/*
 * One image in the album or in the upload selection. Identity rests on imagePath alone, so lists
 * such as Bimp's treat two objects with the same path as the same image.
 */
package com.privovel.app.upload.mulimage;

import java.io.Serializable;

/**
 * 相册中的一张图片（按 imagePath 判断是否同一张）
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
	/** 拍照或从系统相册取得的图片 */
	public boolean isCamara = false;
	/** 上传进度（0-100） */
	public int rate = 0;

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Two items with null paths are equal only if they are the same object, although both hash
		// to 0.
		if (!(o instanceof ImageItem) || imagePath == null) {
			return false;
		}
		return imagePath.equals(((ImageItem) o).imagePath);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}
}
