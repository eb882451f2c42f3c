package com.dalvenix.ships.utils;

import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

public final class StringUtility {

	/**
	 * Null, "" and text of spaces only are all empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(EditText editText) {
		return isEmpty(editText.getEditableText().toString());
	}

	public static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Groups the thousands with commas: 1500000 gives "1,500,000".
	 */
	public static String convertIntToString(int value) {
		return new DecimalFormat("###,###,###,###").format(value);
	}
}
