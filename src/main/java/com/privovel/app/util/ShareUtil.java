/*
 * Sends share content to WeChat and to QQ or Qzone. The QQ and Qzone paths call the SDK on a new
 * thread. When the error reports an invalid image address, they put a fixed logo address into the
 * caller's Bundle and retry; other errors are toasted on the UI thread. sendWX reads a JSON
 * description and builds a text or webpage message, the webpage one with a downloaded thumbnail.
 * It then either answers a request WeChat started or posts a new one, finishing the activity
 * afterwards.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.view.dialog.DialogView;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 微信消息处理类，向外部微信或手机QQ发送消息，或返回处理结果
 */
public class ShareUtil {
	/**
	 * Largest thumbnail edge in pixels: an image 400x300 is scaled to 150 by 150, while one 120x80
	 * is used as is.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * The ID is the type followed by the current millisecond count; a null type yields the millis
	 * alone.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/** 分享到qq
	 * @param mQQShare
	 * @param params
	 * @param activity
	 */
	public static void doShareToQQ(final QQShare mQQShare, final Bundle params, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onComplete(Object response) {
					}
					@Override
					public void onError(final UiError error) {
						// Only the invalid-image-address error is retried: the image entry in the
						// caller's Bundle is replaced with a fixed logo address and the whole
						// share runs again on a new thread.
						if(error.errorMessage.toString().equals("非法的图片地址!")){
							params.putString("imageUrl", "http://img.example/images/logo.png");
							doShareToQQ(mQQShare, params, activity);
						}else{
							// The toast is shown on the UI thread, which has a Looper.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogView.toastShow(activity,error.errorMessage);
								}
							});
						}
					}
				});
			}
		}).start();
	}

	/** 分享到空间
	 * @param tencent
	 * @param params
	 * @param activity
	 */
	public static void doShareToQzone(final Tencent tencent, final Bundle params, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onComplete(Object response) {
					}
					@Override
					public void onError(final UiError error) {
						// Qzone takes its images as a string list under the same key, so the
						// fallback logo is wrapped in a one-item list before retrying.
						if(error.errorMessage.toString().equals("非法的图片地址!")){
							ArrayList<String> imageUrls = new ArrayList<String>();
							imageUrls.add("http://img.example/images/logo.png");
							params.putStringArrayList("imageUrl", imageUrls);
							doShareToQzone(tencent, params, activity);
						}else{
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DialogView.toastShow(activity,error.errorMessage);
								}
							});
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Uses the timeline scene when toFriends is true, otherwise a chat session, and finishes the
	 * activity right after the request is handed to the API.
	 */
	private static void postWXReq(boolean toFriends, WXMediaMessage msg, String type,Activity activity) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = msg;
		req.scene = toFriends ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		PrivovelApp.getInstance().getWxApi().sendReq(req);
		activity.finish();
	}

	/**
	 * The incoming Bundle is parsed back into WeChat's request so its transaction ID can be copied
	 * onto the response, letting WeChat match the two.
	 */
	private static void postWXResp(WXMediaMessage msg, Bundle bundle, Activity activity) {
		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();  
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle); 
        resp.transaction = req.transaction;  
        resp.message = msg;  
		PrivovelApp.getInstance().getWxApi().sendResp(resp);
		activity.finish();
	}

	/**
	 * Type text is sent at once on the calling thread. Type webpage also needs an img longer than
	 * five characters and is built on a background thread. Any other type sends nothing.
	 */
	public static void sendWX(final JSONObject shareObject, final Bundle bundle, final Activity activity) {
		 final String imgUrl = shareObject.getString("img");
		 final String type= shareObject.getString("type");
		 final Boolean toFriends= shareObject.getBoolean("toFriends");
		 final Boolean fromWx= shareObject.getBoolean("fromWX");
		 if(type.equalsIgnoreCase("text")){
			 try{
				WXTextObject textObj = new WXTextObject();
				textObj.text = shareObject.getString("title");
				WXMediaMessage msg=new WXMediaMessage(textObj);
				msg.description = shareObject.getString("description");
				if(fromWx){
					postWXResp(msg,bundle,activity);
				}else{
					postWXReq(toFriends, msg, type,activity);
				}			
			 }catch (Exception e) {
					LogerUtil.post(e,"微信发送失败了..."+e.getMessage());
			 }
		 }else if(type.equalsIgnoreCase("webpage") && imgUrl!=null && imgUrl.length()>5){
			 new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bitmap thumbBmp;
						try {
							// The thumbnail comes over the network, hence the separate thread; the
							// stream is closed in finally even when decoding throws.
							InputStream in = new URL(imgUrl).openStream();
							Bitmap bmp;
							try {
								bmp = BitmapFactory.decodeStream(in);// 根据URL加载出来一个Bitmap 
							} finally {
								in.close();
							}
							if(bmp.getWidth()>THUMB_SIZE || bmp.getHeight()>THUMB_SIZE){
								thumbBmp = BitmapUtil.Scale(bmp, THUMB_SIZE, THUMB_SIZE );
								bmp.recycle();
							}else{
								thumbBmp=bmp;
							}
						} catch (Exception e1) {
							// Any failure while downloading or decoding, including a null bitmap
							// making the size check throw, falls back to the app icon resource as
							// the thumbnail.
							thumbBmp = BitmapFactory.decodeResource(PrivovelApp.getInstance().getRes(), R.drawable.appic);
						}
						try{
							WXWebpageObject webpage = new WXWebpageObject();
							String postUrl =shareObject.getString("url");
							postUrl = postUrl.trim();
							// The link is set only when the trimmed URL starts with http;
							// otherwise the webpage object carries no URL.
							if (postUrl.startsWith("http")){
								webpage.webpageUrl = postUrl;
							}
							WXMediaMessage msg=new WXMediaMessage(webpage);
							msg.title = shareObject.getString("title");
							msg.description = shareObject.getString("description");								
							msg.thumbData = BitmapUtil.bmpToByteArray(thumbBmp,true);  // recycle bitmap
							if(fromWx){
								postWXResp(msg,bundle,activity);								
							}else{
								postWXReq(toFriends, msg, type,activity);
							}
						}catch (Exception e) {
							LogerUtil.post(e,"微信发送失败了..."+e.getMessage());
						}
					}
				}).start();			
		 } 
	}
}
