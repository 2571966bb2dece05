/*
 * Shows an avatar or picture in a View, either from an http URL through FinalBitmap or from a
 * drawable resource named by the string. The FinalBitmap holder is kept in a static field and
 * rebuilt whenever a different corner value is asked for, so alternating corner values recreate it
 * each time. getSquareSize rewrites the size marker in a picture URL to ask for a smaller variant.
 */
package com.privovel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.privovel.app.R;
import com.privovel.app.help.ImageDisplayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class ImageDisplayUtil {
	
	 FinalBitmap fb;
	 
	 public static ImageDisplayUtil avatarUtil;
	 
	 /**
	  * Matches "/1.0+W-H+." in a picture URL and captures the width W and height H as digits.
	  */
	 public static Pattern pt = Pattern.compile("\\/1\\.0\\+(\\d+)\\-(\\d+)\\+\\.");
	 
	 static int nowCorner;
	 
	 public static void getAvatar(Context context,View view,String imgurl){
		 getAvatar(context,view,imgurl,0);
	 }
	 
	 public static void getAvatar(Context context,View view, String imgurl,int corner){
		 
		 // A null URL falls back to the drawable named "app_panel_pic_icon"; any string starting
		 // with "http", https included, is loaded over the network.
		 if(imgurl==null)imgurl="app_panel_pic_icon";
		 if(imgurl.startsWith("http")){
			 getHttpImg(context,view,imgurl,corner);
		 }else{
			 getResImg(context,view,imgurl,corner);
		 }
		 
		 
	 }

	/**
	 * Placeholder bitmap decoded once and shared as both the loading and the load-failure image.
	 */
	static Bitmap decodeResource;
	
	public static ImageDisplayUtil getInstant(Context content,int corner){
		// nowCorner records the last corner value, so any change creates a new holder and
		// FinalBitmap.
		if(avatarUtil==null||nowCorner!=corner){
			nowCorner=corner;
			avatarUtil = new ImageDisplayUtil();
			avatarUtil.fb = FinalBitmap.create(content);
			avatarUtil.fb.configRecycleImmediately(false);
			if(decodeResource==null){
				decodeResource =BitmapFactory.decodeResource(content.getResources(), R.drawable.image_download_ing);
			}
		}
		return avatarUtil;
	}
	 
	private static void getHttpImg(Context context, View view,String imgurl,int corner){
		
		// An empty URL is treated like null and replaced by a fixed fallback URL below.
		if(imgurl!=null&&imgurl.length()==0)imgurl=null;
		
		ImageDisplayUtil instant = getInstant(context,corner);
		String uri;
		if (imgurl != null) {
			uri = imgurl;
		} else {
			uri = "http://img.example/404";
		}
		// A corner of 100 is passed on unchanged; any other value is converted from dp to pixels.
		if (100 != corner) {
			corner = DensityUtil.dip2px(context, corner);
		}
		BitmapDisplayConfig setDisplayer = new BitmapDisplayConfig();
		if (corner != 0) {
			// With a nonzero corner, the displayer's third argument gets "_corner_" and the pixel
			// value appended, so it differs per corner for the same URL.
			setDisplayer.setDisplayer(new ImageDisplayer(corner, context, uri
					+ "_corner_" + corner));
		} else {
			setDisplayer.setDisplayer(new ImageDisplayer(corner, context, uri));
		}
		setDisplayer.setLoadfailBitmap(decodeResource);
		setDisplayer.setLoadingBitmap(decodeResource);
		instant.fb.display(view, uri, setDisplayer);
	}
	 
	private static void getResImg(Context context,View view,String imgurl,int corner){
		
		String packageName=context.getPackageName();
		String path=packageName+":drawable/"+imgurl;
		
		
		// getIdentifier returns 0 when no drawable has that name, and that 0 is passed on to the
		// view unchanged.
		int resid= context.getResources().getIdentifier(path, null, null);
		if(view instanceof ImageView){
			((ImageView)view).setImageResource(resid);
		}else{
			view.setBackgroundResource(resid);
		}
		
	}

	/**
	 * Only types "s" and "c" rewrite the URL, and the requested size is clamped to the size in the
	 * URL. With "/1.0+800-600+.", 200x300 and "s", the result is "/s-1.0+200-300+.". With 1000x100
	 * the width clamps to 800, giving "/s-1.0+800-100+.".
	 */
	public static String getSquareSize(String picurl, int imgWidth, int imgHeight, String type) {
   		if (picurl != null && (type.equals("s") || type.equals("c"))) {
   			Matcher matcher = pt.matcher(picurl);
   			if (matcher.find()) {
   				int width = Integer.parseInt(matcher.group(1));
   				int height = Integer.parseInt(matcher.group(2));
   				imgWidth = imgWidth > width ? width : imgWidth;
   				imgHeight = imgHeight > height ? height : imgHeight;
   				picurl = picurl.replace(matcher.group(),"/" + type + "-1.0+" + imgWidth + "-" + imgHeight + "+.");
   			}
   		}
   		return picurl;
   	}
}
