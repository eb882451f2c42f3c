/*
 * Screen size kept in static fields, and a dp-to-pixel conversion.
 */
package com.dalvenix.ships.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ConfigUtility {
	public static int scrWidth;
	public static int scrHeight;

	/**
	 * scrWidth and scrHeight stay 0 until this is called.
	 */
	public static void getConfigs(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		scrWidth = metrics.widthPixels;
		scrHeight = metrics.heightPixels;
	}

	public static int dpToPixel(int dp) {
		// Uses the system display density, not the context's. At density 1.5, 3 dp is 4.5 and
		// rounds to 5.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
