// Replacement of the afinal library: the loading and failure images and the Displayer of a FinalBitmap load.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

import net.tsz.afinal.bitmap.display.Displayer;

public class BitmapDisplayConfig {
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;
	private Displayer displayer;

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}

	public Displayer getDisplayer() {
		return displayer;
	}

	public BitmapDisplayConfig setDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}
}
