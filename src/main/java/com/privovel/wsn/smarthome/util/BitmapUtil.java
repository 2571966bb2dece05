/*
 * Converts bitmaps to and from JPEG data, either as a file under /sdcard/ or as a Base64 string;
 * bitmapToBase64 and base64ToBitmap form a round trip.
 */
package com.privovel.wsn.smarthome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil
{
	
	/** Bitmap写到文件中  */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
	  Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	  int quality = 100;
	  OutputStream stream = null;
	  // The file is opened before bmp is checked, so a null bitmap still leaves an empty file and
	  // returns false.
	  try {
	     stream = new FileOutputStream("/sdcard/" + filename);
	  } catch (FileNotFoundException e) {
	     e.printStackTrace();
	     return false;
	  }
	  try {
	     return bmp!=null?bmp.compress(format, quality, stream):false;
	  } finally {
	     try {
	        stream.close();
	     } catch (IOException e) {
	        e.printStackTrace();
	     }
	  }
	}

	/** Bitmap转String (将图片压缩为JPEG后Base64编码)  */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = "";
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				try {
					baos = new ByteArrayOutputStream();
					// Quality 90; a null bitmap or a failure leaves the result as "".
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					baos.flush();
					baos.close();
					byte[] bitmapBytes = baos.toByteArray();
					// DEFAULT flags insert line breaks into the output, and base64ToBitmap decodes
					// with the same flags.
					result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/** String转Bitmap  */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// Returns null when the bytes are not a decodable image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}
	

}
