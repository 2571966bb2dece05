/*
 * Static helpers that share only one Random: patterns for phone numbers, web addresses and emails
 * in text, bounded random numbers, device id and model strings, parsing "longitude,latitude" into
 * a Baidu LatLng, intents that install an APK or launch an installed app, hiding the keyboard and
 * rescanning a saved picture.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.util.Random;

/**
 * 杂项：随机数、设备信息、安装与打开应用、文本中的电话/网址/邮箱规则
 */
public class Utils {
	/** 电话号码 */
	public static final String phoneZhengze = "(\\+?86)?1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}";
	/** 网址 */
	public static final String webzhengze = "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#]*[\\w\\-@?^=%&/~+#])?";
	/** 邮箱 */
	public static final String emailzhengze = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";

	private static final Random random = new Random();

	/** [min, max) 中的随机整数 */
	public static int generateRandom(int min, int max) {
		// Random.nextInt needs a positive bound, so max must exceed min; e.g. (3, 7) gives 3 +
		// nextInt(4), one of 3 to 6, and max is never returned.
		return min + random.nextInt(max - min);
	}

	public static String getAndroid_id(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** "经度,纬度" 转成坐标 */
	public static LatLng getLatLngFromString(String location) {
		String[] s = location.split(",");
		// Input has longitude first while LatLng takes latitude first, so the parts swap: "116.4,
		// 39.9" gives LatLng(39.9, 116.4). Fewer than two parts throws
		// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
		return new LatLng(Double.parseDouble(s[1].trim()), Double.parseDouble(s[0].trim()));
	}

	/** 设备型号与系统版本 */
	public static String getMobileInfo() {
		return new StringBuilder().append("BRAND=").append(Build.BRAND).append(",MODEL=").append(Build.MODEL)
				.append(",SDK=").append(Build.VERSION.SDK_INT).append(",RELEASE=").append(Build.VERSION.RELEASE).toString();
	}

	public static void installApk(File file, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/** 打开已安装的应用 */
	public static void runApp(String packageName, Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage gives null when the package is not installed or has no
		// launcher activity, and then nothing is started.
		if (intent != null) {
			activity.startActivity(intent);
		}
	}

	public static void closeKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 让相册看到新保存的图片 */
	public static void updateGallery(Context context, String path, MediaScannerConnection.OnScanCompletedListener listener) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, listener);
	}
}
