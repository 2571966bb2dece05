package com.velribex.http;

import com.velribex.util.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file under FileUtil's storage root.
 */
public class HttpDownloader {

	/**
	 * @return 0 when downloaded, 1 when the file is already there, -1 on an error
	 */
	public int downFile(String urlStr, String path, String fileName) {
		if (FileUtil.isFileExist(path + fileName)) {
			return 1;
		}
		InputStream input = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			input = conn.getInputStream();
			return FileUtil.saveUrlAs(path, fileName, input) == null ? -1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
