/*
 * Static checks on entered text: non-empty strings, and phone numbers of exactly 11 digits
 * starting with 1 then 3–9, such as 13800000001.
 */
package com.zaldeto.karst.util;

import java.util.regex.Pattern;

/**
 * 输入信息校验
 */
public class InfoCheckUtil {

	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 非空校验
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 手机号校验（中国大陆手机号）
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
