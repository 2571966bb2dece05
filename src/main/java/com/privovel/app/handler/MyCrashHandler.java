/*
 * Process-wide crash reporter: getInstance returns one lazily created instance. uncaughtException
 * hands the throwable to a background thread, which uploads a report and then exits the app.
 * postErrorToServer is public and can also be called directly, including with a null throwable.
 */
package com.privovel.app.handler;

import android.util.Log;

import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler myCrashHandler;
	private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	private MyCrashHandler() {
	}

	public synchronized static MyCrashHandler getInstance() {
		if (myCrashHandler == null) {
			myCrashHandler = new MyCrashHandler();
		}
		return myCrashHandler;
	}

	/**
	 * Returns the full printed stack trace, including any causes.
	 */
	private String getErrorInfo(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.close();
		String error = writer.toString();
		return error;
	}

	/**
	 * Sends one form POST to Constant.PATH_SaveThrowable. The email field holds the URL-encoded
	 * current time. The content field joins the version name and code, info, device info and the
	 * trace with "____". A null throwable gives an empty trace, and network errors propagate to
	 * the caller.
	 */
	public void postErrorToServer(Throwable throwable,String info) throws Exception {
		String mobileInfo=Utils.getMobileInfo();
		String errorinfo = "";
		if (throwable != null) {
			Log.e("Loger","异常",throwable);
			errorinfo = getErrorInfo(throwable);
		}
		Log.d("DEBUGERROR", errorinfo);
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Constant.PATH_SaveThrowable);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("email", URLEncoder.encode(dataFormat.format(new Date()), "UTF-8")));
		nameValuePairs.add(new BasicNameValuePair("content", URLEncoder.encode(PrivovelApp.getInstance().getVersionName()+":"+PrivovelApp.getInstance().getVersionCode()+"____"+info+"____"+mobileInfo+"____"+errorinfo, "UTF-8")));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		httpclient.execute(httppost);
		// After posting, an SQLite error anywhere in the trace makes the app reset its database.
		if(errorinfo.indexOf("SQLiteException")>-1||errorinfo.indexOf("SQLiteFullException")>-1){
			PrivovelApp.getInstance().resetDB();
		}
	}

	Throwable throwable;

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// Kept in a field because downloadRun reads it. The upload runs on a new thread because
		// the crashing thread may be the main thread, which refuses network calls.
		this.throwable = throwable;
		new Thread(downloadRun).start();
	}

	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {
			try {
				// Notifications are stopped only in the main process.
				if(PrivovelApp.getInstance().isMainProcess()){
					PrivovelApp.getInstance().stopNoticty();
				}
				
				postErrorToServer(throwable, "未捕获异常");
			} catch (Exception e1) {
			}finally{
				// exit_app runs whether or not the upload succeeded, and its own errors are
				// swallowed.
				try {
					SystemUtil.exit_app(PrivovelApp.getInstance().getApplicationContext());
				} catch (Exception e) {
				}
			}
		}
	};
}
