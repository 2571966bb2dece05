/*
 * Image loader display hook that shows a loaded or fallback bitmap, with rounded corners of radius
 * 10 when built with isCorner true.
 */
package com.privovel.app.help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.privovel.app.util.BitmapUtil;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class AvatarDisplayer implements Displayer {
	private boolean isCorner=false;
	
	public AvatarDisplayer() {
		
	}
	public AvatarDisplayer(boolean isCorner) {
		this.isCorner=isCorner;
	}

	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config) {
		// Assumes the target is an ImageView; any other view type throws ClassCastException here.
		ImageView s = (ImageView) imageView;
		if(isCorner){
			s.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 10));
		}else{
			s.setImageBitmap(bitmap);
		}
	
	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		if (imageView instanceof ImageView) {
			if(isCorner){
				((ImageView) imageView)
						.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 10));
			}else{
				((ImageView) imageView).setImageBitmap(bitmap);
			}
		} else {
			// Views that are not ImageViews get the bitmap as a background drawable instead.
			if(isCorner){
				imageView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
						.getRoundedCornerBitmap(bitmap, 10)));
			}else{
				imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		}
	}
}
