/*
 * Decodes raw resources into bitmaps and keeps them in a static map keyed by resource id and
 * target size, so a face shown again at the same size is decoded only once. getInstance hands out
 * one shared object, but the map itself is static and so shared by every instance.
 */
package com.privovel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FaceBitmapCache {
	
	static Map<String,Bitmap> cahceFaceMap=new HashMap<String,Bitmap>();
	private static FaceBitmapCache cache = null;
	
	public static FaceBitmapCache getInstance(){
		
		if(cache==null){
			cache = new FaceBitmapCache();
		}
		
		return cache;
	}
	
	public Bitmap getBitmap(int id,Context context,int width,int height){
		// Resource 42 at 48 by 48 gives the key "42_48_48"; the same resource at another size gets
		// its own entry.
		String keyReal=id+"_"+width+"_"+height;
		Bitmap bmp = cahceFaceMap.get(keyReal);
		if(bmp==null){
			InputStream is=context.getResources().openRawResource(id);
			try{
				bmp=BitmapFactory.decodeStream(is);
			}finally{
				try{
					is.close();
				}catch(IOException e){
				}
			}
			// A zero width or height keeps the decoded size.
			if(width!=0&&height!=0){
				bmp=BitmapUtil.Scale(bmp, width, height);
			}
			// Nothing in this class removes entries, so each id and size pair stays cached.
			cahceFaceMap.put(keyReal, bmp);
		}
		return bmp;
	}

}
