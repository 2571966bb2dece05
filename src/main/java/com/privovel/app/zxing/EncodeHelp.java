/*
 * Renders a string as a QR code bitmap: zxing builds the module matrix at the requested size, and
 * each cell becomes an opaque black or white pixel.
 */
package com.privovel.app.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class EncodeHelp {
	private static EncodeHelp instance;

	/**
	 * Creates one shared instance on first use; synchronized so two threads cannot both create it.
	 */
	public static synchronized EncodeHelp getInstance() {
		if (instance == null) {
			instance = new EncodeHelp();
		}
		return instance;
	}

	/**
	 * @param str 内容
	 * @param size 图片边长（像素）
	 */
	public Bitmap Create2DCode(String str, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Sets a quiet zone of one module, and UTF-8 lets non-ASCII text such as Chinese encode.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row: with width 200, cell (3,2) lands at index 403.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
