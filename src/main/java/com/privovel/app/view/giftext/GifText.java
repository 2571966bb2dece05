/*
 * A TextView that turns a string into a SpannableString with clickable web, phone and email spans,
 * and swaps bracketed face codes for images. Known face codes get an animated span from GifCache,
 * or a static bitmap from FaceBitmapCache when the animated drawable has no current frame. Each
 * animated face sets isStop to false and starts one shared Timer. Every 200 ms the Timer sends
 * message 1 to the handler, which redraws the view unless isStop or GifCache.stopGif is set.
 * stopAnim only suppresses the redraws, while stopSelf cancels the Timer.
 */
package com.privovel.app.view.giftext;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.help.FaceHelp;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.FaceBitmapCache;
import com.privovel.app.util.GifCache;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.Utils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GifText extends TextView{
	// 匹配[id] id不为空
	public static String zhengze = "\\[(\\S+?)\\]";
	
	/**
	 * Starts true, so timer ticks cause no redraw until an animated face has been placed.
	 */
	boolean isStop = true;
	Timer timer;
	
	Handler mHandler;
	/** 显示表情的大小 **/
	private int mEmojiconSize;
	Context mContext;
	
	public GifText(Context context){
		super(context);
		mContext=context;
	}

	public GifText(Context context, AttributeSet attr) {
		super(context, attr);
		mContext=context;
	}
	
	/**
	 * Timer ticks arrive on a background thread and are handed to this Handler, which is bound to
	 * the looper of the thread that builds the view.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(!isStop&&!GifCache.stopGif){
					postInvalidate();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Replace the special character ([]) to <img/> or <a></a>
	 * 将表情对应成字符串，并显示
	 * @param value
	 * @param showWebLine
	 * @return
	 */
	private SpannableString convertNormalStringToSpannableString(SpannableString value, boolean showWebLine) {
		// Spans are set directly on the caller's SpannableString, so the passed object is changed
		// as well as returned.
		SpannableString spannableString = value;
		if (showWebLine) {
			try {
				final Pattern webPattern = Pattern.compile(Utils.webzhengze);
				// 通过传入的正则表达式来生成一个pattern
				Matcher webMatcher = webPattern.matcher(spannableString);
				// 反复循环
				while (webMatcher.find()) {
					// 得到网址字符串
					String str = webMatcher.group(0).replaceAll(zhengze, "");
					// 开始和结束的下标
					int start = webMatcher.start();
					int end = webMatcher.end();
					final String url = str;
					// 设置链接属性
					spannableString.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Intent it = new Intent(mContext, WebViewActivity.class);
							it.putExtra("url", (url.startsWith("http://") || url.startsWith("https://"))? url:"http://"+url);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(it);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
						}
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
			}
			// Each link pass has its own try, so a failure in one pass does not skip the others.
			try {
				final Pattern phonePattern = Pattern.compile(Utils.phoneZhengze);
				Matcher phoneMatch = phonePattern.matcher(spannableString);
				while (phoneMatch.find()) {
					String str = phoneMatch.group(0).replaceAll(zhengze, "");
					final String tel = str;
					int start = phoneMatch.start();
					int end = phoneMatch.end();
					spannableString.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							JSBridgeUtil.openTel(mContext,"",tel);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
						}
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
			}
			try {
				// 邮箱正则表达式字符串
				final Pattern emailPattern = Pattern.compile(Utils.emailzhengze);
				// 通过传入的正则表达式来生成一个pattern
				Matcher emailMatcher = emailPattern.matcher(spannableString);

				while (emailMatcher.find()) {
					// 得到邮箱字符串
					String str = emailMatcher.group(0).replaceAll(zhengze, "");
					int start = emailMatcher.start();
					int end = emailMatcher.end();
					final String finalStr = str;
					spannableString.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// When no app handles the mailto intent, ActivityNotFoundException is
							// caught and the click does nothing.
							Uri uri = Uri.parse("mailto:" + finalStr);
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								mContext.startActivity(it);
							} catch (ActivityNotFoundException e) {
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
						}
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
			}
		}
		// The face pass runs whatever showWebLine says, so drafts and no-link text still get
		// images.
		try {
			// 图片正则表达式字符串
			final Pattern phonePattern = Pattern.compile(zhengze);
			// 通过传入的正则表达式来生成一个pattern
			Matcher phoneMatch = phonePattern.matcher(spannableString);
			while (phoneMatch.find()) {
				// 得到[]里的字符串
				String matchedString = phoneMatch.group(0);
				// 开始和结束的下标
				int start = phoneMatch.start();
				int end = phoneMatch.end();
				// 根据表情字符找到对应的图片
				int face = 0;
				Map<String, Integer> FaceMap=FaceHelp.getInstance().getFaceMapSmile();
				// The lookup key includes the brackets, for example "[smile]". Codes missing from
				// the map stay as plain text.
				if(FaceMap.containsKey(matchedString)){
					face=FaceMap.get(matchedString);
				}else{
					continue;
				}
				if (  face!=0) {
					// 获取表情的图片的bitmap
					int widthHeight =DensityUtil.dip2px(mContext.getResources(),mContext.getResources().getInteger(R.integer.chat_face_share_draw_size));
					AnimatedGifDrawable animDrawable = GifCache.getInstance().getGifDrawable(face,mContext,widthHeight);
					// A null current frame means there is no animated image to show, so a static
					// ImageSpan is used instead. If the bitmap is also null, the code stays as
					// text.
					if(animDrawable.getDrawable()==null){
						Bitmap bitmap=FaceBitmapCache.getInstance().getBitmap(face, mContext, widthHeight, widthHeight);
						if (bitmap != null) {
							ImageSpan imageSpan = new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BOTTOM);

							spannableString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						continue;
					}
					AnimatedImageSpan imageSpan =new AnimatedImageSpan(animDrawable);
					spannableString.setSpan(imageSpan, start,end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// doAnim creates a Timer only when none exists, so several faces in one text
					// share a single Timer.
					startAnim();
					doAnim();
				}
			}
		} catch (Exception e) {
		}
		return spannableString;
	}

	public void doAnim() {
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// The first tick comes after 200 ms and then one every 200 ms, the same period
			// AnimatedGifDrawable uses to advance frames.
			timer.schedule(task, 200, 200);
		}
	}

	public void setEmojiconSize(int pixels) {
		mEmojiconSize = pixels;
	}

	/**
	 * 设置输入的字符并显示
	 * 
	 * @param str
	 */
	public void setMyText(String str) {
		SpannableString value = SpannableString.valueOf(str);
		// 显示至textview上面
		setText(convertNormalStringToSpannableString(value, true));
	}
	
	/**
	 * 添加草稿标识
	 * 
	 * @param str
	 */
	public void setMyTextDraft(String str) {
		String draft="[草稿]";
		SpannableString value = SpannableString.valueOf(draft+str);
		// 显示至textview上面
		value.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)), 0, draft.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		setText(convertNormalStringToSpannableString(value, false));
	}
	
	/**
	 * 设置输入的字符并显示 不显示网址
	 * 
	 * @param txt
	 */
	public void setMyTextNoShowWebLine(String txt) {
		SpannableString value = SpannableString.valueOf(txt);
		// 显示至textview上面
		setText(convertNormalStringToSpannableString(value, false));
	}
	public void startAnim(){
		isStop=false;
	}
	public void stopAnim(){
		isStop=true;
	}
	/**
	 * Nulling the timer lets a later doAnim create a fresh one. stopAnim alone leaves ticks
	 * arriving but ignored.
	 */
	public void stopSelf(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	
}
