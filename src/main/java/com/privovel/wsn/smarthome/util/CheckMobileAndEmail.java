/*
 * Static format checks for email addresses and for 11-digit mobile numbers that start with 1
 * followed by 3 to 9. Null gives false, and each pattern must match the whole string.
 */
package com.privovel.wsn.smarthome.util;

import java.util.regex.Pattern;

/**
 * 手机号、邮箱格式校验
 */
public class CheckMobileAndEmail {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
