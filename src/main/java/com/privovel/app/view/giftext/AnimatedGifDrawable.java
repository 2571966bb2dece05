/*
 * Decodes a raw GIF resource into scaled frames of an AnimationDrawable and keeps the current
 * frame number for that resource in the shared GifCache map, which getDrawable reads. The
 * constructor scales every decoded frame to a bitmap_size square and adds it with its GIF delay.
 * It then starts a Handler loop that calls nextFrame every 200 ms. All instances built for the
 * same resId read and advance one shared map entry.
 */
package com.privovel.app.view.giftext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.privovel.app.util.GifCache;

import java.io.InputStream;

/**
 * 
 * Gif资源加载类
 * 
 */
public class AnimatedGifDrawable extends AnimationDrawable {
	
	int resId;

	public AnimatedGifDrawable(int bitmap_size, Context context,int resId) {
		this.resId=resId;
		InputStream source = context.getResources().openRawResource(resId);
		GifDecoder decoder = new GifDecoder();
		decoder.read(source);
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			Bitmap bitmap = decoder.getFrame(i);
			// 得到原始的宽和高
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// 设置需要的宽和高
			float scaleWidth = (float) bitmap_size / width;
			float scaleHeight = (float) bitmap_size / height;
			// 新建立矩阵
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 压缩bitmap图片大小
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
			int width2 = newbm.getWidth();
			int height2 = newbm.getHeight();
			bitmap.recycle();
			BitmapDrawable drawable = new BitmapDrawable(newbm);
			drawable.setBounds(0, 0, width2, height2);
			addFrame(drawable, decoder.getDelay(i));
			if (i == 0) {
				setBounds(0, 0, width2, height2);
			}
		}
		
		// The runnable reposts itself on this Handler at a fixed 200 ms period, which does not
		// depend on the per-frame delays passed to addFrame.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  nextFrame();
	              mHandler.postDelayed(this, 200);
	          }
		});
	}

	/**
	 * Returns the frame at the index stored in GifCache for resId, or frame 0 if nothing is stored
	 * yet.
	 */
	public Drawable getDrawable() {
		int mCurrentIndex=0;
		if(GifCache.getInstance().hmFrame.containsKey(resId)){
			mCurrentIndex=GifCache.getInstance().hmFrame.get(resId);
		}
		return getFrame(mCurrentIndex); // 传递表情索引
	}
	
	public void nextFrame(){
		try {
			// With no stored entry the first call stores 1. After that the index wraps, for
			// example 4 frames with 3 stored gives (3+1)%4 = 0.
			int mCurrentIndex=1;
			if(GifCache.getInstance().hmFrame.containsKey(resId)){
				int numberOfFrames =this.getNumberOfFrames();
				if(numberOfFrames>0){
					mCurrentIndex=(GifCache.getInstance().hmFrame.get(resId)+1)%numberOfFrames;
				} 
			}
			GifCache.getInstance().hmFrame.put(resId, mCurrentIndex);
		} catch (Exception e) {
		}
	}

	public interface UpdateListener {
		public void update();
	}
}
