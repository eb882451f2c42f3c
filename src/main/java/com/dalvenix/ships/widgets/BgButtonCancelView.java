/*
 * Handles taps the same way as BgButtonAcceptView, but passes R.color.red as the background
 * colour.
 */
package com.dalvenix.ships.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvenix.ships.shop.R;

/**
 * The red counterpart of BgButtonAcceptView.
 */
public class BgButtonCancelView extends BgButtonAcceptView {
	public BgButtonCancelView(Context context, AttributeSet attrs) {
		super(context, attrs, R.color.red);
	}
}
