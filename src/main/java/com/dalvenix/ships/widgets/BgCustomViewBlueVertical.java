/*
 * A plain view with the main blue background; with only a context constructor it can be created in
 * code but not inflated from XML.
 */
package com.dalvenix.ships.widgets;

import android.content.Context;
import android.view.View;

import com.dalvenix.ships.shop.R;

/**
 * One bar of the income chart.
 */
public class BgCustomViewBlueVertical extends View {
	public BgCustomViewBlueVertical(Context context) {
		super(context);
		setBackgroundColor(context.getResources().getColor(R.color.main_blue));
	}
}
