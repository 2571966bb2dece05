/*
 * Shows WebView JavaScript alert, confirm and prompt requests and geolocation permission requests
 * as DialogView dialogs. Load progress goes to the handler as message 1001 with the percentage in
 * arg1. The handler must be a WebViewChromeHandler, and its activity reference is read for each
 * dialog; when that yields null the request is cancelled or denied. Between Pause and Resume, JS
 * dialogs are cancelled at once and their messages queued, and Resume shows them as one-button
 * dialogs. Every dialog shown is kept in openDailog so closeAllDialog can dismiss it.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.privovel.app.handler.WebViewChromeHandler;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WebView_ChromeClient extends WebChromeClient {

	Handler mHandler;
	boolean isPause = false;
	/**
	 * Dialogs shown so far; an entry leaves the set only through closeAllDialog, not when its
	 * dialog is dismissed.
	 */
	Set<Dialog> openDailog = new HashSet<Dialog>();

	/**
	 * Dismisses every tracked dialog and drops queued messages, so nothing queued while paused is
	 * shown by a later Resume.
	 */
	public void closeAllDialog(){
		for(Iterator<Dialog> it = openDailog.iterator();it.hasNext();){
			Dialog dg = it.next();
			dg.dismiss();
		}
		openDailog.clear();
		if(dialogInfos != null){
			dialogInfos.clear();
		}
	}

	@Override
	public void onCloseWindow(WebView window) {
		// Dialogs are closed before the window itself goes away.
		closeAllDialog();
		super.onCloseWindow(window);
	}

	public WebView_ChromeClient(Handler handler) {
		mHandler = handler;
	}
	
	
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		// The cast assumes the constructor got a WebViewChromeHandler.
		Activity activity = (Activity) ((WebViewChromeHandler) mHandler)._activity.get();
		if (activity == null) {
			// With no activity no dialog can be shown, so the origin is denied; the last argument
			// false means the answer is not retained.
			callback.invoke(origin, false, false);
			return;
		}
		// Allow grants for this request only, since retain is false; Deny and touching outside
		// both deny.
		Dialog dg = DialogView.CreateDialog(activity, "消息", origin + " 请求获取您的位置信息", "允许", "拒绝",
				false, null,  true, new OnDialogClickListener() {
					@Override
					public void onCancelClick(Dialog dg, View v, String editStr) {
						callback.invoke(origin, false, false);
						dg.dismiss();
					}

					@Override
					public void onClickOutSide(Dialog dg) {
						callback.invoke(origin, false, false);
						dg.dismiss();
					}

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						callback.invoke(origin, true, false);
						dg.dismiss();
					}

				});
		openDailog.add(dg);
		dg.show();
	}

	// 设置网页加载进度条
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// what 1001 with the progress value in arg1 lets the handler update its progress display.
		mHandler.obtainMessage(1001, newProgress, 0).sendToTarget();
		super.onProgressChanged(view, newProgress);
	}

	// 覆盖默认的window.alert行为
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// While paused the page is released at once by cancel, and only the message is kept for
		// Resume.
		if(isPause){
			result.cancel();
			if(dialogInfos == null){
				dialogInfos = new ArrayList<DialogModle>();
			}
			dialogInfos.add(new DialogModle(message,result));
		}else{
			Activity activity = (Activity) ((WebViewChromeHandler) mHandler)._activity.get();
			// This cancel has no return after it, so the method still reaches the true return
			// below: the page gets the cancelled result and no dialog.
			if (activity == null) {
				result.cancel();
			}
			if (activity != null) {
				// An alert has a single button and no negative answer, so every way of closing it
				// confirms.
				Dialog dg = DialogView.CreateDialog(activity, "消息", message, "确定", null,
						false, null,  true, new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v, String editStr) {
								result.confirm();
								dg.dismiss();
							}
	
							@Override
							public void onClickOutSide(Dialog dg) {
								result.confirm();
								dg.dismiss();
							}
	
							@Override
							public void onConfirmClick(Dialog dg, View v, String editStr) {
								result.confirm();
								dg.dismiss();
							}
	
						});
				openDailog.add(dg);
				dg.show();
			}
		}
		// true tells WebView the request is handled here, so its own dialog is not shown.
		return true;
	}
	
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		
		if(isPause){
			result.cancel();
			if(dialogInfos == null){
				dialogInfos = new ArrayList<DialogModle>();
			}
			dialogInfos.add(new DialogModle(message,result));
		}else{
			
			Activity activity = (Activity) ((WebViewChromeHandler) mHandler)._activity.get();
			if (activity == null) {
				result.cancel();
			}
			if (activity != null) {
				// Confirm answers true only from the confirm button; the cancel button and outside
				// touches answer false.
				Dialog dg = DialogView.CreateDialog(activity, "消息", message, "确定", "取消",
						false, null,  true, new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v, String editStr) {
								result.cancel();
								dg.dismiss();
							}
	
							@Override
							public void onClickOutSide(Dialog dg) {
								dg.dismiss();
								result.cancel();
							}
	
							@Override
							public void onConfirmClick(Dialog dg, View v, String editStr) {
								result.confirm();
								dg.dismiss();
							}
	
						});
				openDailog.add(dg);
				dg.show();
			}
		}
		return true;
	}
	
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		if(isPause){
			result.cancel();
			if(dialogInfos == null){
				dialogInfos = new ArrayList<DialogModle>();
			}
			dialogInfos.add(new DialogModle(message,result));
		}else{
			Activity activity = (Activity) ((WebViewChromeHandler) mHandler)._activity.get();
			if (activity == null) {
				result.cancel();
			}
			if (activity != null) {
				// Built with the true flag and defaultValue passed to DialogView; confirming
				// returns the entered editStr to the page, and both other exits cancel.
				Dialog dg = DialogView.CreateDialog(activity, "消息", message, "确定", "取消",
						true, defaultValue,  true, new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v, String editStr) {
								result.cancel();
								dg.dismiss();
							}
	
							@Override
							public void onClickOutSide(Dialog dg) {
								result.cancel();
								dg.dismiss();
							}
	
							@Override
							public void onConfirmClick(Dialog dg, View v, String editStr) {
								result.confirm(editStr);
								dg.dismiss();
							}
	
						});
				openDailog.add(dg);
				dg.show();
			}
		}
		return true;
	};
	
	
	/**
	 * Only sets the flag; dialogs already open stay open.
	 */
	public void Pause(){
		isPause = true;
	}
	
	
	
	/**
	 * Created on the first request queued while paused, and emptied by Resume or closeAllDialog.
	 */
	List<DialogModle> dialogInfos;//对话信息
	/**
	 * 重新激活
	 */
	public void Resume(){
		// Queued messages are shown in arrival order as single-button dialogs, whatever kind of
		// request they came from, and every exit calls confirm on the stored result.
		isPause = false;
		if(dialogInfos != null){
			for (final DialogModle dialogModle : dialogInfos) {
				Activity activity = (Activity) ((WebViewChromeHandler) mHandler)._activity.get();
				if (activity != null) {
					Dialog dg = DialogView.CreateDialog(activity, "消息", dialogModle.getMessage(), "确定", null,
							false, null,  true, new OnDialogClickListener() {
								@Override
								public void onCancelClick(Dialog dg, View v, String editStr) {
									dialogModle.getResult().confirm();
									dg.dismiss();
								}
								
								@Override
								public void onClickOutSide(Dialog dg) {
									dialogModle.getResult().confirm();
									dg.dismiss();
								}

								@Override
								public void onConfirmClick(Dialog dg, View v, String editStr) {
									dialogModle.getResult().confirm();
									dg.dismiss();
								}

							});
					openDailog.add(dg);
					dg.show();
				}else{
					// If the activity is gone, the rest of the queue is skipped and then cleared
					// along with it, so those messages are lost.
					break;//不存在生命周期
				}
			}
			dialogInfos.clear();
		}
	}
	
	
	/**
	 * Pairs a queued message with the result object of the request it came from.
	 */
	private class DialogModle{
		private String message;
		private JsResult result;
		public DialogModle(String message,JsResult result) {
			this.message = message;
			this.result = result;
		}
		public String getMessage() {
			return message;
		}
		public JsResult getResult() {
			return result;
		}
	}
}
