/*
 * One album folder: its display name, its images, and count, which AlbumHelper increments once per
 * added image.
 */
package com.privovel.app.upload.mulimage;

import java.util.List;

/**
 * 相册中的一个文件夹
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
