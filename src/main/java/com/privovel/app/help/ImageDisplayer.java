/*
 * Shows images loaded by FinalBitmap in a shape chosen by corner. A value of 100 uses
 * BitmapUtil.getCroppedBitmap, any other nonzero value rounds the corners with that radius, and 0
 * leaves the bitmap unchanged.
 */
package com.privovel.app.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.privovel.app.util.BitmapUtil;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class ImageDisplayer implements Displayer{
	
	private int corner;
	
	Context context;
	
	String uri;
	
	public ImageDisplayer(){}
	
	public ImageDisplayer(int corner,Context context,String uri){
		this.corner=corner;
		this.context=context;
		this.uri=uri;
	}

	@Override
	public void loadCompletedisplay(View view, Bitmap source,
			BitmapDisplayConfig config) {
		ImageView imageView=(ImageView)view;
		FinalBitmap fb=FinalBitmap.create(context);
		BitmapCache bc=fb.getmImageCache();
		// The shaped result is cached in memory under uri. A later load of the same uri reuses it,
		// ignores source and skips the reshaping.
		Bitmap bitmap= bc.getBitmapFromMemoryCache(uri);
		if (bitmap==null) {
			if (corner==100) {
				bitmap=BitmapUtil.getCroppedBitmap(source);
			}else if (corner!=0) {
				bitmap=BitmapUtil.getRoundedCornerBitmap(source,corner);
			}else {
				bitmap=source;
			}
			bc.addToMemoryCache(uri, bitmap);
		}
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void loadFailDisplay(View view, Bitmap bitmap) {
		// Failure images are shaped the same way but are not cached.
		if (corner==100) {
			((ImageView)view).setImageBitmap(BitmapUtil.getCroppedBitmap(bitmap));
		}else if (corner!=0) {
			((ImageView)view).setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap,corner));
		}else {
			((ImageView)view).setImageBitmap(bitmap);
		}
		
	}

}
