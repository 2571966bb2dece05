/*
 * Address helpers: parses a URL's query string into a map, turns relative content and image paths
 * into absolute URLs, and resolves a file or content Uri to a file path.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.privovel.app.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址处理：查询参数、站内相对地址、Uri 对应的文件路径
 */
public class UriUtil {
	/** 商品图片的相对地址放在这里 */
	static final String IMAGE_BASE = "http://shop.example/images/";

	/** 地址中 "?" 之后的查询参数（已解码） */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int i = url.indexOf('?');
		if (i < 0) {
			return map;
		}
		// Empty pairs such as those from "&&" are skipped. A key with no "=" maps to an empty
		// value, and a repeated key keeps its last value; e.g. "?a=1&b&a=2" gives a=2, b="".
		for (String pair : url.substring(i + 1).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				// Only values are decoded; keys are kept as written.
				v = URLDecoder.decode(v, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			map.put(k, v);
		}
		return map;
	}

	/** 内容服务器的相对地址补成 Constant.server_cms 下的完整地址 */
	public static String changeCmsPatp(String url) {
		// Anything starting with "http", https included, counts as absolute. One leading slash is
		// dropped before joining, so "/x" and "x" give the same result.
		if (url == null || url.startsWith("http")) {
			return url;
		}
		return Constant.server_cms + (url.startsWith("/") ? url.substring(1) : url);
	}

	/** 图片的相对地址补成完整地址 */
	public static String getImageUrl(String img) {
		if (img == null || img.startsWith("http")) {
			return img;
		}
		return IMAGE_BASE + (img.startsWith("/") ? img.substring(1) : img);
	}

	/** file: 直接取路径，content: 从媒体库查出文件路径 */
	public static String getFilePathFromUri(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A Uri with no scheme is treated as a plain path.
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are resolved through the DATA column; the result is null when the query
		// returns no cursor or no row.
		Cursor c = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} finally {
				c.close();
			}
		}
		return path;
	}
}
