/*
 * Small string helpers: copying trimmed text to the clipboard with the API that fits the running
 * SDK, blank checks, whitespace collapsing and a label with a colored number.
 */
package com.privovel.app.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具：复制到粘贴板、空白处理等
 */
public class StringUtil {	
	//将内容复制到粘贴板，以便其它程序使用
	@SuppressWarnings("deprecation")
	public static void copy(String content,Context context) {
		// Level 12 and above uses the content ClipboardManager with a ClipData; older levels use
		// the legacy text ClipboardManager.
		if(Integer.valueOf(Build.VERSION.SDK)>=12){
			copy1(content,context);
		}else{
			copy2(content,context);
		}
	}
	/*
	 * 复制到粘贴板第一种跟第二种针对不同SDK版本API有所不同
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void copy1(String content,Context context){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip=ClipData.newPlainText(null, content.trim());
		cmb.setPrimaryClip(clip);
	}	
	@SuppressWarnings("deprecation")
	private static void copy2(String content,Context context){
		android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(content.trim());
	}

	/**
	 * True for null or for text that is empty after trim, so a string of only spaces counts as
	 * empty.
	 */
	public static boolean isEmpty(String str){
		if(str==null || (str!=null && str.trim().equals(""))){
			return true;
		}
		return false;
	}
	
	/**
	 * Each run of whitespace becomes one rep, e.g. "a \t b" with "-" gives "a-b"; null input
	 * returns an empty string.
	 */
	public static String replaceMoreSpace(String str,String rep){
		String dest="";
		if (str!=null) {
			Pattern p = Pattern.compile("\\s+");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(rep);
		}
		return dest;
	}
	
	/**
	 * Each tab, CR and LF becomes rep, then whitespace runs collapse to one space, so "a\r\nb"
	 * gives "a b" with rep " " and "ab" with rep "".
	 */
	public static String replaceWrap(String str,String rep){
		String dest="";
		if (str!=null) {
			Pattern p = Pattern.compile("\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(rep);
		}
		return replaceMoreSpace(dest," ");
	}
	
	/**
	 * Colors from the end of strKey up to the last occurrence of unit, e.g. "Total: ", 5, "items"
	 * gives "Total: 5 items" with "5 " colored at offsets 7 to 9.
	 */
	public static SpannableStringBuilder getNumWithColor(int color,String strKey,int count,String unit){
		String KeyAndValue=strKey+count+" "+unit;
    	SpannableStringBuilder style=new SpannableStringBuilder(KeyAndValue);        
    	style.setSpan(new ForegroundColorSpan(color),strKey.length(),KeyAndValue.lastIndexOf(unit),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
    	return style;
	}
}
