/*
 * Time helpers for chat screens: zero padding, whether to show a timestamp between messages, a
 * ringer-mode check, parsing, and a relative date label.
 */
package com.privovel.app.util;

import android.content.Context;
import android.media.AudioManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与时间显示
 */
public class DateUtil {

	/** 数字左边补 0 到 len 位，如 addzero(5, 2) 为 "05" */
	public static String addzero(int num, int len) {
		StringBuilder sb = new StringBuilder(String.valueOf(num));
		while (sb.length() < len) {
			// A number already len digits or longer is returned unchanged; e.g. addzero(123, 2) is
			// "123".
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/** 两条聊天消息相隔超过 minutes 分钟时显示时间 */
	public static boolean getChatTimeVisible(long curTime, long preTime, int minutes) {
		// The 1000L makes the product long. The order of the two times does not matter because of
		// abs; e.g. minutes 5 needs a gap of more than 300000 ms.
		return Math.abs(curTime - preTime) > minutes * 60 * 1000L;
	}

	/** 通知是否响铃：手机处于正常响铃模式时 */
	public static boolean getNoticeHasSound(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/** 按格式解析，失败时为 null */
	public static Date stringtoDate(String dateStr, String format) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 聊天中显示的时间：今天为 "HH:mm"，昨天为 "昨天 HH:mm"，今年为 "MM-dd HH:mm"，更早为 "yyyy-MM-dd HH:mm"
	 */
	public static String toStringDateFromNow(long time) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Date d = c.getTime();
		Calendar y = (Calendar) now.clone();
		y.add(Calendar.DAY_OF_YEAR, -1);
		// Checked first because it also catches yesterday in the previous year, e.g. 31 Dec seen
		// on 1 Jan, which the same-year branch below cannot reach.
		if (c.get(Calendar.YEAR) == y.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
		}
		if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			// Counts days within the same year only; a time later than now gives a negative count
			// and falls through to the MM-dd format.
			int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
			}
			if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(d);
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(d);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
	}
}
