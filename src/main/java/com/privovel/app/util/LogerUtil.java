/*
 * Reports an error in two ways. It logs to logcat at once, then posts the message and stack trace
 * as a form to the server on a new thread, so callers on the main thread don't wait on the
 * network.
 */
package com.privovel.app.util;

import android.util.Log;

import com.privovel.app.Constant;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常日志：写入 logcat，并在后台线程提交到服务器（Constant.PATH_SaveThrowable，参数同崩溃日志：email 为时间，content 为说明和堆栈）
 */
public class LogerUtil {
	private static final String TAG = "LogerUtil";

	public static void post(Throwable t, String msg) {
		Log.e(TAG, msg, t);
		StringWriter sw = new StringWriter();
		if (t != null) {
			t.printStackTrace(new PrintWriter(sw));
		}
		// A null throwable leaves the stack part empty, giving "msg____".
		final String content = msg + "____" + sw;
		// The time is taken on the caller's thread, so it records when the error happened, not
		// when the post runs.
		final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Constant.PATH_SaveThrowable).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					String body = "email=" + URLEncoder.encode(date, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8");
					OutputStream os = conn.getOutputStream();
					os.write(body.getBytes("UTF-8"));
					os.close();
					// getResponseCode makes the request complete; its value is not checked.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					// A failed post only logs a warning and is not retried.
					Log.w(TAG, "日志提交失败: " + e);
				}
			}
		}.start();
	}
}
