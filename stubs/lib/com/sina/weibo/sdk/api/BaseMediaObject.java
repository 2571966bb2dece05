package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK (a share service): a link card in a Weibo message.
 */
public abstract class BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		this.thumbImage = bitmap;
	}
}
