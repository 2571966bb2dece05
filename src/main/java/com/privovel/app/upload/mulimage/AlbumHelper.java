/*
 * Builds an in-memory album of the device's images, grouped by media-store bucket (folder). init()
 * must supply a ContentResolver before the first getImagesBucketList call. The list is built once
 * and then reused, until a caller asks for a refresh or resets the flag with
 * setHasBuildImagesBucketList(false). Each image gets its thumbnail path when the thumbnail table
 * has one, and a selected flag taken from Bimp's shared selection.
 */
package com.privovel.app.upload.mulimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取系统媒体库中的图片，按文件夹分组（带缩略图路径）
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	/**
	 * A linked map keeps buckets in the order they are first met. Because the query runs newest
	 * first, the folder holding the most recent image comes first.
	 */
	private final Map<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	public void setHasBuildImagesBucketList(boolean hasBuildImagesBucketList) {
		this.hasBuildImagesBucketList = hasBuildImagesBucketList;
	}

	/**
	 * @param refresh 为true时重新读取媒体库
	 */
	public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// Returns a new list, so callers can reorder it without touching the cache; the bucket
		// objects themselves are shared.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
		if (cur != null) {
			while (cur.moveToNext()) {
				// Keyed by image id as a string, so it matches the media _ID read in
				// buildImagesBucketList.
				thumbnails.put(cur.getString(0), cur.getString(1));
			}
			cur.close();
		}
		return thumbnails;
	}

	private void buildImagesBucketList() {
		bucketList.clear();
		Map<String, String> thumbnails = getThumbnails();
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cur != null) {
			while (cur.moveToNext()) {
				String id = cur.getString(0);
				String bucketId = cur.getString(2);
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cur.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = id;
				item.imagePath = cur.getString(1);
				item.thumbnailPath = thumbnails.get(id);
				// Matches by imagePath through ImageItem.equals, so an earlier chosen photo is
				// marked selected even though this item is a new object.
				item.isSelected = Bimp.getListSelect().contains(item);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cur.close();
		}
		hasBuildImagesBucketList = true;
	}
}
