/*
 * Saves a string to a named file in the app's external cache folder and reads it back, building
 * the path from FilePathUtils.getExternalAppPath(null, "cache"). saveTxt writes UTF-8 bytes and
 * reports success as a boolean. readTxt returns the text with each line ended by "\n", or an empty
 * string when nothing can be read.
 */
package com.privovel.app.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TextUtil {
	/**
	 * Writes txt as UTF-8 into the app's external cache folder under filename, replacing any
	 * existing file. Returns false when storage is not mounted or the file cannot be opened or written.
	 */
	public static boolean saveTxt(String txt, Context ctx, String filename) {
		// 判断SD卡是否可用
		if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
					// ctx may be null; in that case the storage failure is reported only through
					// the false result.
					if (ctx != null)
						Toast.makeText(ctx, "SD 卡不可用", Toast.LENGTH_SHORT).show();
					return false;
				}

		String zipFilePath = FilePathUtils
					.getExternalAppPath(null, "cache")
					+ File.separator + filename;
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file, so the old contents are replaced rather
			// than appended to.
			fos = new FileOutputStream(new File(zipFilePath));
			String content = new String(txt);
			fos.write(content.getBytes("UTF-8"));
			// The finally block still runs after this return, so the stream is flushed and closed
			// before the caller gets true.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			if(fos!=null){
				// Flush and close sit in separate try blocks so that a failed flush does not skip
				// the close.
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
     /**
      * Builds the same path as saveTxt, so a file saved there can be read back under the same
      * filename.
      */
     public static String readTxt(String filename){
 		String zipFilePath = FilePathUtils
					.getExternalAppPath(null, "cache")
					+ File.separator + filename;
 		
		String res = "";
		File fd = new File(zipFilePath);
		InputStream instream = null;
		InputStreamReader inputreader = null;
		// A path that names a directory is not read, and the method returns "".
		if (!fd.isDirectory()){
			
			try {
				instream = new FileInputStream(fd);
				if (instream != null)
				{
					// InputStreamReader without a charset uses the platform default, which is
					// UTF-8 on Android.
					inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					while ((line = buffreader.readLine()) != null){
						// readLine drops line terminators and each line gets "\n" back, so
						// "a\r\nb" comes out as "a\nb\n".
						res += line + "\n";
					}
					instream.close();
				}
			}
			catch (java.io.FileNotFoundException e){
				// A missing file is only logged, and res is still "".
				Log.d("TestFile", "The File doesn't not exist.");
			}catch (IOException e) {
				// On a read error, the lines read before it stay in res and are returned.
				Log.d("TestFile", e.getMessage());
			}finally{
				if(instream!=null)
					try {
						instream.close();
					} catch (IOException e) {
						
					}
				if(inputreader!=null)
					try {
						inputreader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return res;
    }

}
