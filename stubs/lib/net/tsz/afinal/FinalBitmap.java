// Replacement of the afinal library: loads an image from an http(s) address or a file path on a worker
// thread, keeps it in a memory cache and shows it in a view on the main thread, with the loading and
// failure images and the Displayer of a BitmapDisplayConfig.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapCache;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {
	private static FinalBitmap instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService workers = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});
	private final BitmapCache mImageCache = new BitmapCache();
	/** The last address asked for each view, so a late answer for an older one is dropped. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

	private FinalBitmap() {
	}

	/** The one instance; the context is not needed, so it may be null. */
	public static synchronized FinalBitmap create(Context ctx) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	/** Bitmaps are never recycled here, so this changes nothing. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		return this;
	}

	public BitmapCache getmImageCache() {
		return mImageCache;
	}

	public void clearCache() {
		mImageCache.clearMemoryCache();
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, defaultConfig);
	}

	public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap laodfailBitmap) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingBitmap(loadingBitmap);
		config.setLoadfailBitmap(laodfailBitmap);
		display(imageView, uri, config);
	}

	public void display(final View imageView, final String uri, final BitmapDisplayConfig config) {
		if (uri == null || uri.length() == 0 || imageView == null) { // no picture to show: as afinal, nothing
			return;
		}
		Bitmap cached = mImageCache.getBitmapFromMemoryCache(uri);
		pending.put(imageView, uri);
		if (cached != null) {
			completed(imageView, cached, config);
			return;
		}
		if (config.getLoadingBitmap() != null) {
			show(imageView, config.getLoadingBitmap());
		}
		load(imageView, uri, config);
	}

	/** Loads uri and hands it to the config's Displayer with no view. */
	public void getBitmapByUrl(String uri, BitmapDisplayConfig config) {
		Bitmap cached = mImageCache.getBitmapFromMemoryCache(uri);
		if (cached != null) {
			completed(null, cached, config);
		} else {
			load(null, uri, config);
		}
	}

	private void load(final View view, final String uri, final BitmapDisplayConfig config) {
		workers.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri);
				if (bitmap != null) {
					mImageCache.addToMemoryCache(uri, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (view != null && !uri.equals(pending.get(view))) {
							return;
						}
						if (bitmap != null) {
							completed(view, bitmap, config);
						} else if (config.getDisplayer() != null) {
							config.getDisplayer().loadFailDisplay(view, config.getLoadfailBitmap());
						} else if (config.getLoadfailBitmap() != null) {
							show(view, config.getLoadfailBitmap());
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String uri) {
		if (uri == null) {
			return null;
		}
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				try {
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			return null;
		}
	}

	private void completed(View view, Bitmap bitmap, BitmapDisplayConfig config) {
		Displayer displayer = config.getDisplayer();
		if (displayer != null) {
			displayer.loadCompletedisplay(view, bitmap, config);
		} else {
			show(view, bitmap);
		}
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
