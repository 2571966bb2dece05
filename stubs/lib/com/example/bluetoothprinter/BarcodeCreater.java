package com.example.bluetoothprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for the vendor printer kit's barcode maker: draws a real QR code with zxing core.
 */
public class BarcodeCreater {

	/**
	 * A width x height QR code of contents, black on white; null when it cannot be encoded. The
	 * vendor's last argument picks the code type; the printer code only asks for QR codes.
	 */
	public static Bitmap encode2dAsBitmap(String contents, int width, int height, int type) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
