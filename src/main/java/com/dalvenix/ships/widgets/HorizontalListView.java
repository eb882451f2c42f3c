/*
 * Lays out all of an adapter's views at once in a horizontal LinearLayout inside a horizontal
 * scroll view.
 */
package com.dalvenix.ships.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views, scrolled sideways.
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Rebuilt from scratch on each call with no recycling, so every item's view is created;
		// changes to the adapter show only after setAdapter is called again.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
