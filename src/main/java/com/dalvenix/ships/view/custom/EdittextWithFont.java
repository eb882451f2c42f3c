/*
 * An edit text that sets a regular-weight font from the assets when it is constructed; the
 * typeface comes from FontTypeface's cache, so all instances share one loaded font.
 */
package com.dalvenix.ships.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvenix.ships.utils.FontTypeface;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * A MaterialEditText in the app's regular font.
 */
public class EdittextWithFont extends MaterialEditText {
	public EdittextWithFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontTypeface.getTypecace(context, "Proxima Nova Lg - Regular_0.ttf"));
	}
}
