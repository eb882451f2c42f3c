package com.dalvenix.ships.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

public final class Utils {

	/** Opens the dialler on the number; the user places the call. */
	public static void callPhone(Context context, String phoneNumber) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	public static void sendSMS(Context context, String body, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/** A distance in kilometres: under 1 km in metres ("800 m"), else "3.2 km". */
	public static String getDistanceString(double km) {
		if (km < 1) {
			return Math.round(km * 1000) + " m";
		}
		return String.format(Locale.US, "%.1f km", km);
	}

	/** Elapsed seconds as the largest whole unit, e.g. 7200 gives "2 giờ". */
	public static String getTimeFromTimeStamp(long seconds) {
		if (seconds < 60) {
			return Math.max(seconds, 0) + " giây";
		} else if (seconds < 3600) {
			return seconds / 60 + " phút";
		} else if (seconds < 86400) {
			return seconds / 3600 + " giờ";
		} else if (seconds < 30 * 86400) {
			return seconds / 86400 + " ngày";
		} else if (seconds < 365 * 86400) {
			return seconds / (30 * 86400) + " tháng";
		}
		return seconds / (365 * 86400) + " năm";
	}
}
