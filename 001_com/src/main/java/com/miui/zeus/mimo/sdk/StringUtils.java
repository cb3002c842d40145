/*
 * Null-tolerant string helpers: null to empty, fixed-scale decimal formatting, upper-casing and
 * case-insensitive comparison limited to ASCII letters, and boolean parsing with a default.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import java.math.BigDecimal;

public final class StringUtils {

	private StringUtils() {
		
	}
	
	public static String nullToEmpty(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
	
	public static String formatDecimal(double value, int scale) {
		String formatedValueString = "";
		try {
			// new BigDecimal(double) keeps the exact binary value, so 2.675 at scale 2 becomes
			// 2.67, since its binary value lies slightly below 2.675.
			BigDecimal formatedValue = new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP);
			// String.format uses the default locale, so the decimal separator may be a comma; NaN,
			// infinity or a negative scale throw and leave the result empty.
			formatedValueString = String.format("%." + scale + "f", formatedValue.doubleValue());
		} catch (Exception e) {
			// do nothing
		}
		return formatedValueString;
	}
	
	public static String toUpperCase(CharSequence seq) {
        // Null or empty input gives null rather than an empty string.
        if (TextUtils.isEmpty(seq)) {
        	return null;
        }
        
        boolean isString = seq instanceof String;
        
        final String deString = isString ? (String) seq : seq.toString();
		char[] chars = deString.toCharArray();
		final int N = chars.length;
		for (int i = 0; i < N; i++) {
			final char c = chars[i];
			// Only a to z change; digits, symbols and non-ASCII letters pass through unchanged.
			if (c >= 'a' && c <= 'z') {
				chars[i] = (char) (c - ('a' - 'A'));
			}
		}

		return new String(chars);
    }
	
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		} 
		if (str1 != null && str2 != null) {
			char[] chars1 = str1.toCharArray();
			char[] chars2 = str2.toCharArray();
			
			if (chars1.length != chars2.length) {
				return false;
			}
			
			final int N = chars1.length;
			for (int i = 0; i < N; i++) {
				if (chars1[i] != chars2[i]) {
					// Characters count as equal when their codes differ by exactly 32, the ASCII
					// case offset.
					if (chars1[i] + 32 == chars2[i] || chars1[i] - 32 == chars2[i]) {
						continue;
					}
					return false;
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * 安全的解析布尔值
	 */
	public static boolean parseBoolean(String str, boolean defVal) {
		if (TextUtils.isEmpty(str)) {
			return defVal;
		}
		boolean result = defVal;
		try {
			// Boolean.parseBoolean gives true only for "true" in any case and false for anything
			// else, so parseBoolean("yes", true) returns false; the default applies only to null
			// or empty input.
			result = Boolean.parseBoolean(str);
		} catch (Exception e) {
		}
		
		return result;
	}
}
