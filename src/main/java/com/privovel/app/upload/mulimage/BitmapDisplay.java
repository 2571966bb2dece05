/*
 * Shows local images in ImageViews for the album grid. Display uses the thumbnail when its file
 * exists and the original otherwise. It serves the image from a 4 MB LRU cache, or decodes it on a
 * two-thread pool and posts the result back to the main thread.
 */
package com.privovel.app.upload.mulimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片显示：优先用缩略图，没有时把原图按显示大小缩小后在后台解码，结果缓存
 */
public class BitmapDisplay {
	private static final int MAX_SIZE = 256;
	private static BitmapDisplay instance;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Each entry is weighed by its byte size, so the 4 MB limit counts bytes, not entries.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private BitmapDisplay(Context context) {
	}

	public static synchronized BitmapDisplay getBitmapDisplay(Context context) {
		if (instance == null) {
			instance = new BitmapDisplay(context);
		}
		return instance;
	}

	public void Display(final ImageView iv, String thumbPath, String sourcePath) {
		final String path = (thumbPath != null && new File(thumbPath).exists()) ? thumbPath : sourcePath;
		// The tag records which path the view currently wants. A recycled view gets a new tag, so
		// a late result for its old path is ignored by the check below.
		iv.setTag(path);
		if (path == null) {
			iv.setImageBitmap(null);
			return;
		}
		Bitmap cached = cache.get(path);
		if (cached != null) {
			iv.setImageBitmap(cached);
			return;
		}
		iv.setImageBitmap(null);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (path.equals(iv.getTag())) {
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Halves while both sides would still be at least 256 after the next halving. E.g.
		// 3000×2000: 1500×1000, then 750×500, then 375×250 stops, giving sample 4 (750×500).
		while (opts.outWidth / (sample * 2) >= MAX_SIZE && opts.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
