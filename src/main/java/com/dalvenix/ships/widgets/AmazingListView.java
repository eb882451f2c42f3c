/*
 * A list view that registers itself as an AmazingAdapter's more-pages listener, then adds or
 * removes the loading view as a non-selectable footer when the adapter signals.
 */
package com.dalvenix.ships.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalvenix.ships.adapter.AmazingAdapter;
import com.dalvenix.ships.interfaces.NotifyHasMorePages;

/**
 * A list of an AmazingAdapter that shows the loading view at its end while more pages may come.
 */
public class AmazingListView extends ListView implements NotifyHasMorePages {
	private View loadingView;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingView(View view) {
		loadingView = view;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof AmazingAdapter) {
			((AmazingAdapter) adapter).setHasMorePagesListener(this);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void mayHasMorePages() {
		// Adds the footer only when none is present, so repeated calls don't stack copies; any
		// other footer already present also blocks it.
		if (loadingView != null && getFooterViewsCount() == 0) {
			addFooterView(loadingView, null, false);
		}
	}

	@Override
	public void notifyNoMorePages() {
		if (loadingView != null) {
			removeFooterView(loadingView);
		}
	}
}
