/*
 * Loads images into views through one shared FinalBitmap instance, with a loading and a failure
 * drawable and a PictureDisplayer that bounds the size. getInstant creates the loader and config
 * on its first call. On every call it also replaces the displayer with one for the given size, so
 * the last caller's size applies to the shared config. ShowPicture maps null or empty URLs to a
 * fixed fallback address before display.
 */
package com.privovel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.privovel.app.R;
import com.privovel.app.help.PictureDisplayer;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class PictureShowUtil {
	/**
	 * Created on the first getInstant call and kept for the life of the process.
	 */
	public static PictureShowUtil zoomPicUtil;

	FinalBitmap fb;

	BitmapDisplayConfig bcf;

	public static PictureShowUtil getInstant(Context context, int maxWidth,
			int maxHeight) {
		if (zoomPicUtil == null) {
			zoomPicUtil = new PictureShowUtil();
			zoomPicUtil.fb = FinalBitmap.create(context);
			zoomPicUtil.fb.configRecycleImmediately(false);
			// 设置加载中和加载失败的图片
			zoomPicUtil.bcf = new BitmapDisplayConfig();
			Bitmap loadfailBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.image_download_fail);
			Bitmap loadingBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.image_download_ing);
			zoomPicUtil.bcf.setLoadfailBitmap(loadfailBitmap);
			zoomPicUtil.bcf.setLoadingBitmap(loadingBitmap);
		}
		// This runs on every call, not only at creation, so size limits belong to whoever called
		// last.
		zoomPicUtil.bcf.setDisplayer(new PictureDisplayer(maxWidth, maxHeight));
		return zoomPicUtil;
	}

	public static void ShowPicture(Context context, View view, String imgurl,
			int maxWidth, int maxHeight) {
		// An empty string is treated as missing, so both empty and null end at the fallback
		// address.
		if (imgurl != null && imgurl.length() == 0){
			imgurl = null;
		}
		// Both getInstant calls use the same sizes and return the same instance, so the displayer
		// is set twice with equal limits.
		getInstant(context, maxWidth, maxHeight).fb.display(view, imgurl==null?"http://images.example/404":imgurl,
				getInstant(context, maxWidth, maxHeight).bcf);
	}
}
