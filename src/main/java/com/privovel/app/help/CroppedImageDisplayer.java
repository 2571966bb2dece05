/*
 * Image loader display hook that shows every loaded or fallback bitmap through
 * BitmapUtil.getCroppedBitmapWithStroke.
 */
package com.privovel.app.help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.privovel.app.util.BitmapUtil;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class CroppedImageDisplayer implements Displayer {
	@Override
	public void loadCompletedisplay(View imageView, Bitmap bitmap,
			BitmapDisplayConfig config) {
		// The cast assumes an ImageView; loadFailDisplay instead falls back to a background
		// drawable for other views.
		ImageView s = (ImageView) imageView;
		s.setImageBitmap(BitmapUtil.getCroppedBitmapWithStroke(bitmap));
	}

	@Override
	public void loadFailDisplay(View imageView, Bitmap bitmap) {
		if (imageView instanceof ImageView) {
			((ImageView) imageView)
					.setImageBitmap(BitmapUtil.getCroppedBitmapWithStroke(bitmap));
		} else {
			imageView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil
					.getCroppedBitmapWithStroke(bitmap)));
		}
	}
}
