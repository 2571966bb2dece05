/*
 * Static helpers for Android bitmaps: scaling, copying, PNG encoding, size-bounded decoding from a
 * file with optional rotation, JPEG saving, and rounded or circular cropping. Decoding takes two
 * steps: getOptions reads only the image bounds, then getBitmapByPath picks a power-of-two sample
 * size from those bounds and scales down the rest. bmpToByteArray is the only method here that may
 * recycle its argument.
 */
package com.privovel.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、裁剪、圆角与保存
 */
public class BitmapUtil {

	/** 缩放到指定宽高 */
	public static Bitmap Scale(Bitmap bmp, int width, int height) {
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	/** 缩放到指定宽高 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Scale factors are set per axis, so the aspect ratio is not kept; e.g. 200×100 to 100×100
		// scales by 0.5 and 1.0.
		matrix.postScale(((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	public static Bitmap duplicateBitmap(Bitmap bmp) {
		// A bitmap with no known config is copied as ARGB_8888; the copy is mutable.
		return bmp.copy(bmp.getConfig() == null ? Bitmap.Config.ARGB_8888 : bmp.getConfig(), true);
	}

	/** PNG 字节；needRecycle 为 true 时回收原图 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores the quality value 100.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		// Recycling before toByteArray is fine, because compress has already written the bytes
		// into out.
		return out.toByteArray();
	}

	/** 只读出图片尺寸的 Options */
	public static Options getOptions(String path) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * 按 options 中的原图尺寸取样读入，使宽高不超过 maxWidth × maxHeight
	 */
	public static Bitmap getBitmapByPath(String path, Options options, int maxWidth, int maxHeight)
			throws FileNotFoundException {
		if (path == null || !new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		int sample = 1;
		// The options must hold the bounds of this same file. Halving continues while either side
		// would still reach the limit. E.g. 4000×3000 into 1000×1000: 2000×1500, then 1000×750,
		// then 500×375 stops, giving sample 4 (1000×750).
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		Options o = new Options();
		o.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, o);
		if (bm == null) {
			return null;
		}
		// Sampling can still leave the image larger than the box. This extra factor, capped at 1,
		// fits it while keeping the aspect ratio; e.g. 1000×750 into 800×800 gives 0.8, so
		// 800×600.
		float scale = Math.min(1f, Math.min((float) maxWidth / bm.getWidth(), (float) maxHeight / bm.getHeight()));
		if (scale < 1f) {
			// Math.max(1, …) keeps each side at least one pixel for very thin images.
			bm = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
					Math.max(1, (int) (bm.getHeight() * scale)), true);
		}
		return bm;
	}

	/** 同上，再顺时针旋转 angle 度 */
	public static Bitmap getBitmapByPath(String path, Options options, int maxWidth, int maxHeight, int angle)
			throws FileNotFoundException {
		Bitmap bm = getBitmapByPath(path, options, maxWidth, maxHeight);
		if (bm == null || angle == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		m.postRotate(angle);
		// Rotating by 90 or 270 degrees swaps the result's width and height.
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/** 保存为 JPEG */
	public static void saveImageToSD(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				// Closed in finally, so the file handle is released even if compress or flush
				// throws. IO errors are logged through LogerUtil, not thrown.
				out.close();
			}
		} catch (IOException e) {
			LogerUtil.post(e, "保存图片失败:" + path);
		}
	}

	/** 圆角 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The transparent fill and the black rounded rectangle form a mask. SRC_IN then keeps the
		// bitmap's pixels only where that mask is opaque.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 圆形（取中间的正方形） */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		// The circle fills the square output; with SRC_IN below, only pixels inside it survive.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// These offsets centre the square crop; e.g. 300×200 gives size 200, left 50, top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 圆形并加白色描边 */
	public static Bitmap getCroppedBitmapWithStroke(Bitmap bitmap) {
		Bitmap output = getCroppedBitmap(bitmap);
		int size = output.getWidth();
		// The stroke is 1/30 of the side, at least 2 px. The radius shrinks by half the stroke so
		// the ring stays inside the edge; e.g. 300 px gives a 10 px stroke on radius 145.
		float stroke = Math.max(2f, size / 30f);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(stroke);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke / 2f, paint);
		return output;
	}
}
