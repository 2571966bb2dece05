/*
 * Reports page start and finish to the handler (what 125 and 124, obj 0) and to the
 * WebView_CustomView that must be the WebView. On page start, a login page URL with a service
 * parameter is replaced with a remote-login URL for a signed-in user. On load errors an
 * APP_CACHE_DIR file URL falls back to a local cache path, and any other failure shows an error
 * page.
 */
package com.privovel.app.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.FilePathUtils;

public class WebView_Client  extends WebViewClient{

	Handler mHandler;
	
	public WebView_Client(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	/**
	 * 页面加载完成
	 * @param view
	 * @param url
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The cast requires every WebView using this client to be a WebView_CustomView.
		WebView_CustomView wb = (WebView_CustomView)view;
		wb.sendLoadEnd();
		if(mHandler != null){
			// The handler may be null; the view still gets its end notice first.
			mHandler.obtainMessage(124, Integer.valueOf(0)).sendToTarget();
		}
	}

	/**
	 * 页面开始加载
	 * @param view
	 * @param url
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if(mHandler != null){
			mHandler.obtainMessage(125, Integer.valueOf(0)).sendToTarget();
		}
		Log.d("loadURL","onPageStarted:" + url);
		WebView_CustomView wb = (WebView_CustomView)view;
		wb.sendStart();

		// 8 is the length of "service=", so the substring below keeps all text after the equals
		// sign; "...?service=abc" gives "abc".
		int serviceIndex = url.indexOf("service=");
		//判断是否需要设置免登录
		if(url!=null && (url.indexOf("http://login.vendor.example") > -1 || 
				url.indexOf("http://login.dev.vendor.example") > -1 ) && 
					url.indexOf("remoteLogin")==-1 && serviceIndex>-1
							&& !AccountUtil.isGuest()){
			// Applies only on one of the two login hosts, when remoteLogin is absent, service= is
			// present and the account is not a guest; AccountUtil wraps the target for the current
			// user and that URL is loaded instead.
			url = url.substring(serviceIndex+8);
			url = AccountUtil.getRemoteLoginURL(url, AccountUtil.getUser());;
			view.loadUrl(url);
		}
		// When the rewrite applied, super receives the rewritten URL.
		super.onPageStarted(view, url, favicon);
	}
	
	/**
	 * 加载错误（404 延时等）监听
	 * @param view
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		WebView_CustomView wb = (WebView_CustomView)view;
		wb.stopLoading();
		// A failing cache file URL is mapped by FilePathUtils to a local path and loaded from
		// there; every other failure loads the error page.
		if(failingUrl!=null && failingUrl.startsWith("file:///APP_CACHE_DIR")){
			String locationCachePath = FilePathUtils.getWebViewLocationCachePath(failingUrl);
			wb.loadUrl(locationCachePath);
		}else{
			wb.loadErrorHTML();
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A non-null URL gets the default decision; a null URL returns false, so WebView handles
		// it.
		if(url!=null){
  			return super.shouldOverrideUrlLoading(view, url);
  		}
		return false;
	}
}
