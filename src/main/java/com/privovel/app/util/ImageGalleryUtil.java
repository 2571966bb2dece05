/*
 * Opens image viewers in two ways. imageGallery parses a command string that holds a JSON object
 * with a start index and pipe-separated URLs, then launches ImageGalleryActivity.
 * imageGalleryForSelectPicture passes a list of picked items to ImageGalleryNativeSelectActivity
 * and waits for its result under request code 1021.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.privovel.app.activity.ImageGalleryActivity;
import com.privovel.app.activity.ImageGalleryNativeSelectActivity;
import com.privovel.app.upload.mulimage.ImageItem;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageGalleryUtil {
	
	public static void imageGallery(String urlInfoStr,Activity context){
		Log.d("imageGallery",urlInfoStr);
		JSONObject urlInfo;
		try {
			// Only the first "IMAGE_GALLERY" marker is removed, and the rest must parse as a JSON
			// object. On a parse failure the error is posted to LogerUtil and no activity starts.
			urlInfo = new JSONObject(urlInfoStr.replaceFirst("IMAGE_GALLERY", ""));
			Intent intent = new Intent(context, ImageGalleryActivity.class);
			
			int currentIndex = 0;
			// A missing or non-numeric "index" is ignored, so the gallery starts at 0.
			try {
				currentIndex = Integer.parseInt(urlInfo.getString("index"));
			} catch (Exception e) { }
			intent.putExtra("index", currentIndex);
			
			// getString throws JSONException when "urls" is absent, which lands in the same catch,
			// so nothing is launched.
			String urlsStr = urlInfo.getString("urls");
			// One trailing pipe is removed before splitting, so "a|b|" becomes "a|b" and then
			// ["a", "b"].
			if(urlsStr.endsWith("|")){
				urlsStr = urlsStr.substring(0,urlsStr.length() - 1);
			}
			String[] urls = urlsStr.split("\\|");
			
			for(String imageUrl :urls){
				Log.d("imageUrl",imageUrl);
			}
			
			intent.putExtra("urls", urls);
			
			context.startActivity(intent);
		} catch (JSONException e) {
			LogerUtil.post(e, "解析失败:"+urlInfoStr);
		}
	}
	
	public static void imageGalleryForSelectPicture(List<ImageItem> filesData,int index,int limitMax,Activity context){
		Intent intent = new Intent(context, ImageGalleryNativeSelectActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("limitMax", limitMax);
		// The cast fails with ClassCastException unless the list object passed in is itself
		// Serializable.
		intent.putExtra("list", (Serializable) filesData);
		context.startActivityForResult(intent, 1021);
	}
	
}
