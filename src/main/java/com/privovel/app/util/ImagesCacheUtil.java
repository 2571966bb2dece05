/*
 * Prepares an image for reuse by shrinking and/or rotating it, then rewrites it as a JPEG at
 * quality 80. When the file is over maxSize KB, BitmapUtil resamples it against maxWidth/maxHeight
 * and applies the angle. A smaller file is decoded and rotated only when the angle is non-zero. If
 * neither happens, nothing is written and the input path is returned. The Uri overload cleans the
 * path and forwards to the first overload.
 */
package com.privovel.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

public class ImagesCacheUtil {

	/**
	 * 压缩或旋转图片并另存
	 * 
	 * @param maxSize
	 *            文件大小上限(KB)
	 * @param maxWidth
	 *            宽度
	 * @param maxHeight
	 *            高度
	 * @param path
	 *            图片路径
	 * @param angle
	 *            旋转角度
	 * @return 处理后的图片路径，未处理时返回原路径
	 * @throws Exception
	 */
	public static String cache(long maxSize, int maxWidth, int maxHeight, String path, int angle) throws Exception {
		File img = new File(path);
		// The size is rounded down to whole KB, so 1500 bytes counts as 1 when compared with
		// maxSize.
		long fileSize = img.length() / 1024;
		Bitmap imgBitmap = null;
		if (fileSize > maxSize) {
			BitmapFactory.Options opt = BitmapUtil.getOptions(path);
			imgBitmap = BitmapUtil.getBitmapByPath(path, opt, maxWidth, maxHeight, angle);
		} else {
			if (angle != 0) {
				imgBitmap = BitmapFactory.decodeFile(path);
				Matrix matrix = new Matrix();
				matrix.postRotate(angle); // 旋转angle度
				imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix,
						true);// 从新生成图片
			}
		}
		if (imgBitmap != null) {
			// Output goes to a location obtained from FilePathUtils. Any existing file there is
			// deleted first, and the returned path becomes that location.
			Uri temUri = FilePathUtils.getOutputMediaFileUri(1738);
			path = temUri.getPath();
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		}
		return path;
	}
	
	// 同上，但保存到 FileHelpUtil.SDPATH 下的 picName.JPEG
	public static String cache(long maxSize, int maxWidth, int maxHeight, String path, int angle,String picName) throws Exception {
		File img = new File(path);
		long fileSize = img.length() / 1024;
		Bitmap imgBitmap = null;
		if (fileSize > maxSize) {
			BitmapFactory.Options opt = BitmapUtil.getOptions(path);
			imgBitmap = BitmapUtil.getBitmapByPath(path, opt, maxWidth, maxHeight, angle);
		} else {
			if (angle != 0) {
				imgBitmap = BitmapFactory.decodeFile(path);
				Matrix matrix = new Matrix();
				matrix.postRotate(angle); // 旋转angle度
				imgBitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), matrix,
						true);// 从新生成图片
			}
		}
		if (imgBitmap != null) {
			// Any earlier file with the same picName is replaced.
			File f = new File(FileHelpUtil.SDPATH, picName+".JPEG");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			// The returned path switches to the new file only after the write succeeds. An
			// exception propagates before this line.
			path = f.getPath();
		}
		return path;
	}

	/**
	 * 修整图片
	 * 
	 * @param currentUploadImageUri
	 *            图片Uri
	 * @return 处理后的图片路径
	 * @throws Exception
	 */
	public static String cache(long maxSize, int maxWidth, int maxHeight, Uri currentUploadImageUri, int angle)
			throws Exception {
		String path = currentUploadImageUri.getPath();
		// Carriage returns and newlines in the Uri path are replaced by "%0A" before file access,
		// so "a\nb" becomes "a%0Ab".
		path = path.replaceAll("\r|\n", "%0A");
		return cache(maxSize, maxWidth, maxHeight, path, angle);
	}

}
