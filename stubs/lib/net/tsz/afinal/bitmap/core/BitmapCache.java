// Replacement of the afinal library: FinalBitmap's memory cache of decoded bitmaps, by key (the image's address).
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap getBitmapFromMemoryCache(String key) {
		return memory.get(key);
	}

	public void addToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memory.put(key, bitmap);
		}
	}

	public void clearMemoryCache() {
		memory.evictAll();
	}
}
