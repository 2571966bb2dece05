package com.privovel.print.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：格式化、解析与按天取起止时间
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public static String date2String(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * "yyyy-MM-dd", the date only.
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * "HH:mm" of a time in milliseconds.
	 */
	public static String formatMinTime(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * Parses a date such as "2015-3-5"; month and day may lack the leading zero. Returns null when
	 * the text is not a date.
	 */
	public static Date parseDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Milliseconds of a "yyyy-MM-dd HH:mm:ss" text; month and day may lack the leading zero.
	 * Returns 0 when the text is not a date.
	 */
	public static long getMilliseconds(String dateTime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The start of the date's day, 00:00:00.000.
	 */
	public static Date clearTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * The end of the date's day, 23:59:59.999.
	 */
	public static Date endTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(clearTime(date));
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	public static long getStartOfDayInMillis() {
		return clearTime(new Date()).getTime();
	}

	public static long getEndOfDayInMillis() {
		return endTime(new Date()).getTime();
	}

	/**
	 * Adds amount of a Calendar field (e.g. Calendar.DAY_OF_MONTH, -1) to a time in milliseconds.
	 */
	public static long dateAdd(int field, int amount, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.add(field, amount);
		return calendar.getTimeInMillis();
	}

	/**
	 * A duration in milliseconds as text, e.g. 3 723 000 gives "1小时2分3秒". Leading zero units are
	 * left out; under a second gives "0秒".
	 */
	public static String timeToString(long time) {
		long seconds = time / 1000;
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (sb.length() > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		if (sb.length() > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		sb.append(seconds % 60).append("秒");
		return sb.toString();
	}
}
