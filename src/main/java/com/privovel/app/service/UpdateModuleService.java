/*
 * Downloads a module archive to a given path and unpacks it into a per-module WebContent folder,
 * reporting each outcome to a BaseHandler that a bound client supplies through MoudleBinder. A
 * client binds, calls setBaseHandler, then startDown, and later startUnZip. Every post method
 * sends one message and then drops the handler reference, so the handler must be set again before
 * each operation whose result the client wants. The static isDownloading flag lets only one
 * download run at a time, and a startDown that arrives while one is running does nothing and
 * reports nothing.
 */
package com.privovel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.privovel.app.PrivovelApp;
import com.privovel.app.handler.BaseHandler;
import com.privovel.app.model.help.AppModuleDBHelp;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpdateModuleService extends Service {

	private MoudleBinder binder = new MoudleBinder();
	BaseHandler baseHandler;

	/**
	 * A file already present at savePath is treated as a finished download and reported as success
	 * without any network request. The method is synchronized on this instance, but isDownloading
	 * is static.
	 */
	private synchronized void downloadmodule(String url, final String savePath,
			final String moudleKey) {
		SystemUtil.whaitDebug();
		File file = new File(savePath);
		if (file.exists()) {
			postSuccess(moudleKey, savePath);
		} else if (isDownloading == false) {
			isDownloading = true;
			url = url.trim();
			// The random query defeats caching only when the URL has no query yet: a/m.zip becomes
			// a/m.zip?v=0.42…, while a URL that already contains "?" is left unchanged.
			if (url.indexOf("?") == -1) {
				url += "?v=" + Math.random();
			}
			FinalHttp fh = new FinalHttp();
			fh.configTimeout(30000);// 30秒延时
			fh.configRequestExecutionRetryCount(3);// 出错重连3次
			fh.download(url, savePath, new AjaxCallBack<File>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Clearing the flag lets a retry start, and deleting the partial file stops
					// the next call from taking it as complete through the exists check above.
					isDownloading = false;
					LogerUtil.post(t, "模块更新异常");
					File file = new File(savePath);
					if (file.exists()) {
						file.delete();
					}
					// Error number 0 with "EBUSY" in the message sends the busy message 1565;
					// every other failure sends 1545 with errorNo in arg1.
					if(errorNo== 0&&strMsg!=null&&strMsg.indexOf("EBUSY")>-1){
						postBUSY(moudleKey);
					}else{
						postFaile(moudleKey, errorNo);
					}
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					int rate = 100;
					// Example: count 2000 and current 500 give 0.25, so rate is 25; current 0 or
					// current equal to count reports 100.
					if (current == count || current == 0) {
						rate = 100;
					} else {
						float num = (float) current / count;
						rate = (int) (num * 100);
					}
					if (baseHandler != null) {
						Message msg = new Message();
						msg.arg1 = rate;
						msg.what = 1525;// 下载进度
						baseHandler.sendMessage(msg);
					}
				}

				@Override
				public void onStart() {
					// The module record is removed as soon as the transfer starts, before any
					// bytes arrive.
					AppModuleDBHelp.removeModule(moudleKey);
				}

				@Override
				public void onSuccess(File file) {
					isDownloading = false;
					// A file of 10 bytes or less, or a missing file, counts as a failed download
					// and is reported with error number 0.
					if (file != null && file.exists()
							&& file.length() > 10) {// 文件有效
						postSuccess(moudleKey, savePath);
					} else {
						postFaile(moudleKey, 0);
					}
				}

			}.progress(true, 1000));
		}
	}

	public class MoudleBinder extends Binder {

		public void setBaseHandler(BaseHandler baseHandler) {
			UpdateModuleService.this.baseHandler = baseHandler;
		}

		public void startDown(String downloadUrl, String savePath,
				String moudleKey) {
			downloadmodule(downloadUrl, savePath, moudleKey);
		}
		public void startUnZip(String zipSavePath, String moudleKey) {
			unZip( zipSavePath,  moudleKey) ;
		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	/**
	 * Static, so the flag is shared by every instance of the service; only onFailure and onSuccess
	 * set it back to false.
	 */
	static boolean isDownloading = false;

	/**
	 * Each post method nulls baseHandler after sending, so a handler gets at most one result per
	 * setBaseHandler call.
	 */
	private void postBUSY(String moudleKey) {
		AppModuleDBHelp.removeModule(moudleKey);
		if (baseHandler != null) {
			baseHandler.sendEmptyMessage(1565);
			baseHandler = null;
		}
	}

	private void postFaile(String moudleKey, int errorno) {
		AppModuleDBHelp.removeModule(moudleKey);
		if (baseHandler != null) {
			Message msg = new Message();
			msg.arg1 = errorno;
			msg.what = 1545;
			baseHandler.sendMessage(msg);
			baseHandler = null;
		}
	}

	private void postSuccess(String moudleKey, String savePath) {
		AppModuleDBHelp.removeModule(moudleKey);
		if (baseHandler != null) {
			Message msg = baseHandler
					.obtainMessage(181409);
			// The success message carries the key and the saved path as a two-element String array
			// in obj.
			msg.obj = new String[] { moudleKey, savePath };
			baseHandler.sendMessage(msg);
			baseHandler = null;
		}
	}

	private void postUnZipFinish() {
		if (baseHandler != null) {
			baseHandler.sendEmptyMessage(140925);
			baseHandler = null;
		}
	}

	/**
	 * Created on the thread that builds the service, so postUnZipFinish runs there instead of on
	 * the unzip worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PostUnZipFinish:
				UpdateModuleService.this.postUnZipFinish();
				break;
			default:
				break;
			}
		}
	};

	static final int PostUnZipFinish = 1001;

	/**
	 * The target is files/<moudleKey>/WebContent, created if missing. Only an existing path
	 * containing ".zip" is unpacked; any other path reports finish at once.
	 */
	private synchronized void unZip(String zipSavePath, final String moudleKey) {

		final File webConentFolder = FilePathUtils.getExternalAppFile(
				null, "files/" + moudleKey + "/WebContent");
		if (!webConentFolder.exists()) {
			webConentFolder.mkdirs();
		}
		final String path = webConentFolder.getAbsolutePath();
		File zip = new File(zipSavePath);
		if (zip.exists() && zipSavePath.indexOf(".zip") > -1) {
			new Thread() {
				@Override
				public void run() {
					try {
						// 解压缩
						ZipUtil.unzip(zipSavePath, path);
						// 解压内置文件
						ZipUtil.unZip(PrivovelApp.getInstance()
								.getApplicationContext(), "cacheFile.zip",
								path, true);
					} catch (IOException e1) {
						// On IOException the folder is renamed to a sibling with a millisecond
						// suffix (WebContent becomes WebContent12345) before deletion, so the
						// WebContent path is free again immediately.
						File re = new File(path + System.currentTimeMillis());
						webConentFolder.renameTo(re);
						FilePathUtils.deleteDirectory(re);
					}
					{
						// 删除压缩包
						try {
							// The archive is deleted whether or not unpacking succeeded, and any
							// error while deleting is ignored.
							File file = new File(zipSavePath);
							file.delete();
						} catch (Exception e) {
						}
					}
					// Finish is reported after a failed unpack as well.
					handler.sendEmptyMessage(PostUnZipFinish);// 通知解压完成
				}
			}.start();
		} else {
			postUnZipFinish();
		}
	}
}
