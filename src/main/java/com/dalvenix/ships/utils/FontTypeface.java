/*
 * Loads a typeface from the assets under fonts/ by file name and keeps it in a static map, so
 * later calls with the same name return the same object without reading the asset again.
 */
package com.dalvenix.ships.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets/fonts, loaded once each.
 */
public final class FontTypeface {
	private static final HashMap<String, Typeface> cache = new HashMap<>();

	public static Typeface getTypecace(Context context, String name) {
		Typeface typeface = cache.get(name);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
			cache.put(name, typeface);
		}
		return typeface;
	}
}
