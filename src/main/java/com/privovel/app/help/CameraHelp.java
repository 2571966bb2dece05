/*
 * Offers a download of a camera decoding package, then unpacks and loads its native libraries. A
 * confirm dialog starts the download to a path derived from the URL and reports percent progress
 * in the same dialog. On success, a worker thread unzips the archive into the app-private libs
 * directory and loads the libraries from there. Cancelling, or a failed download, removes the
 * downloaded file.
 */
package com.privovel.app.help;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.privovel.app.Constant;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.ZipUtil;
import com.privovel.app.view.dialog.CustomDialog;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class CameraHelp {
	public static void downloadCameraSO(final Activity context) {
		// getDir creates the directory if needed; it is both the unzip target and the place where
		// loadSo looks.
		final File dir = context.getDir("libs", Activity.MODE_PRIVATE);
		final String url=Constant.server_gd+"libs/ipcamare.zip";
		final String downloadFilePath = FilePathUtils.getDownloadFilePath(url, true);
		final CustomDialog dg = DialogView.confirm(context, "下载提醒",
				"使用智能家居摄像头,您需要先下载视频解码包 (大小:3M)", "下载",
				"取消", new OnDialogClickListener() {
					@Override
					public void onCancelClick(Dialog dg, View v, String editStr) {
						super.onCancelClick(dg, v, editStr);
						File df = new File(downloadFilePath);
						try {
							if (df.exists()) {
								df.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConfirmClick(final Dialog dg, View v, String editStr) {
						final CustomDialog dg2=(CustomDialog)dg;
						// Hides confirm so the user cannot start a second download; cancel stays
						// visible until success.
						dg2.getBtnConfirm().setVisibility(View.GONE);
						dg2.getTvMessage().setText("正在开始下载");
						FinalHttp fh = new FinalHttp();
						fh.configRequestExecutionRetryCount(3);
						fh.download(url,
								downloadFilePath, new AjaxCallBack<File>() {
									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										File df = new File(downloadFilePath);
										try {
											if (df.exists()) {
												df.delete();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										super.onFailure(t, errorNo, strMsg);
									}
									@Override
									public void onLoading(long count,
											long current) {
										// rate stays 100 unless current is nonzero and differs
										// from count; e.g. 768 of 3072 bytes gives (768/3072)*100
										// = 25.
										int rate=100;
										if(current!=count&&current!=0L)rate= (int) (((float)current/count)*100);
										dg2.getTvMessage().setText(String.format("下载进度: %d %%",rate));
									}
									@Override
									public void onSuccess(final File t) {
										dg2.getBtnCancel().setVisibility(View.GONE);
										dg2.getTvMessage().setText("下载完成,正在初始化.");
										// Unzipping and System.load run off the UI thread, so the
										// failure toast is posted back through runOnUiThread.
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													dg.dismiss();
													Log.d("downloadSo downloadFilePath", downloadFilePath);
													Log.d("downloadSo unzipPath", dir.getAbsolutePath());
													ZipUtil.unzip(downloadFilePath, dir.getAbsolutePath());
													loadSo(dir);
													getCamera(context);
												} catch (IOException e) {
													// On an unzip failure the archive is deleted, so the
													// next attempt downloads it afresh.
													t.delete();
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(context, "视频解码包初始化失败,请重新下载", Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										}).start();
									}
								});
					}
				});
		dg.show();
	}

	private static void getCamera(Activity context) {
	}

	/**
	 * Returns true only if libavi_utils.so exists and all three libraries load in the order shown;
	 * any load error, including UnsatisfiedLinkError, yields false. Only that one file's presence
	 * is checked before loading.
	 */
	public static boolean loadSo(File dir) {
		final File soFile1 = new File(dir, "libavi_utils.so");
		final File soFile2 = new File(dir, "libffmpeg.so");
		final File soFile3 = new File(dir, "libvstc2_jni.so");
		boolean exists = soFile1.exists();
		if (exists)
			try {
				System.load(soFile2.getAbsolutePath());
				System.load(soFile3.getAbsolutePath());
				System.load(soFile1.getAbsolutePath());
			} catch (Throwable e) {
				exists = false;
			}
		return exists;
	}
}
