package com.dalvenix.ships.utils;

public final class StringUtil {

	/**
	 * A Vietnamese phone number: 0 or +84, then 9 or 10 digits; spaces, dots and dashes between
	 * the digits are allowed.
	 */
	public static boolean isValidPhone(String phone) {
		return phone != null && phone.replaceAll("[ .-]", "").matches("(\\+84|0)\\d{9,10}");
	}
}
