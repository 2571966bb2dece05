/*
 * Turns bracketed tokens in a chat message into inline face images. convertChatString scans the
 * text with the zhengze pattern and changes "smiley" to "static" in each matched token. It looks
 * the token up in FaceHelp's static face map, gets a scaled bitmap for the resource id from
 * FaceBitmapCache, and lays an ImageSpan over the token's characters. Tokens with no map entry or
 * no bitmap stay as plain text.
 */
package com.privovel.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.privovel.app.R;
import com.privovel.app.help.FaceHelp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
	
	/**
	 * Matches one or more non-whitespace characters between square brackets, lazily, so "[a][b]"
	 * yields two tokens rather than one "[a][b]".
	 */
	public static String zhengze = "\\[(\\S+?)\\]";//适配动态表情正则
	
	/** 
	 * 对msg进行正则判断， 
	 * 如果符合要求，则以表情图片代替 
	 *  
	 * @param mContext 
	 * @param msg 
	 */
	public static CharSequence convertChatString(Context mContext, String msg) {
		
		if (msg.startsWith("[") && msg.endsWith("]")) {
			msg = "" + msg;// hack
		}
		
		SpannableString spannableString = SpannableString.valueOf(msg);
		
		Matcher matcher = Pattern.compile(zhengze).matcher(spannableString);
		// 通过传入的正则表达式来生成一个pattern  
		// 通过pattern.matcher(msg)方法生成一个matcher对象，
		// 该对象的作用就是执行  
		// 正则表达式比较。  
		while (matcher.find()) {
			String faceKey = matcher.group(0);
			// The lookup key keeps the brackets because group(0) is the whole match, so map keys
			// must include them too.
			faceKey = faceKey.replace("smiley", "static");
		//group(0)在这里面指  
			// 取得的是整个匹配到的串
			int i = matcher.start();
			int k = matcher.end();
			Map<String, Integer> faceMapStatic = FaceHelp.getInstance().getFaceMapStatic();
			if (faceMapStatic.containsKey(faceKey)) {
				
				int faceID = faceMapStatic.get(faceKey);
				// 通过上面匹配得到的字符串来生成图片资源id
				int faceSize = DensityUtil.dip2px(mContext.getResources(), mContext
						.getResources().getInteger(R.integer.chat_face_share_draw_size));
				Bitmap bitmap = FaceBitmapCache.getInstance().getBitmap(faceID, mContext, faceSize, faceSize);
				// When the cache gives no bitmap, no span is set and the bracketed text stays
				// visible.
				if (bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
					// 通过图片资源id来得到bitmap，用一个ImageSpan来包装
					spannableString.setSpan(imageSpan, i, k,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// 将该图片替换字符串中规定的位置中 
				}
			}
		}
		// The returned text still holds every original character; images only cover them through
		// spans, so copying the text yields the bracket tokens.
		return spannableString;
	}	

}
