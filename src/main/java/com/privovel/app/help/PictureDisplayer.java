/*
 * Shows FinalBitmap images, scaling loaded ones with BitmapUtil.Scale to maxWidth and maxHeight. A
 * zero in either bound shows them as loaded.
 */
package com.privovel.app.help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.privovel.app.util.BitmapUtil;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class PictureDisplayer implements Displayer{
	
	int maxWidth;
	
	int maxHeight;
	
	public PictureDisplayer(int maxWidth,int maxHeight){
		this.maxWidth=maxWidth;
		this.maxHeight=maxHeight;
	}

	@Override
	public void loadCompletedisplay(View view, Bitmap bitmap,
			BitmapDisplayConfig config) {
		ImageView imageView=(ImageView)view;
		if (maxWidth==0||maxHeight==0) {
			imageView.setImageBitmap(bitmap);
		}else {
			imageView.setImageBitmap(BitmapUtil.Scale(bitmap, maxWidth, maxHeight));
		}
	}

	@Override
	public void loadFailDisplay(View view, Bitmap bitmap) {
		// Failure images are set directly on an ImageView; any other view gets them as its
		// background.
		if (view instanceof ImageView) {
			((ImageView)view).setImageBitmap(bitmap);
		}else {
			view.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

}
