package com.dalvenix.ships.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.dalvenix.ships.interfaces.NotifyHasMorePages;

/**
 * A paged list adapter. page is the last page loaded (the first load is page 1). While more pages
 * may come, showing the last row asks for the next one through onNextPageRequested, once, until
 * the subclass answers with notifyMayHaveMorePages or notifyNoMorePages. The list that shows it
 * hears the same answers, to show or hide its loading row.
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {
	protected int page = 1;
	private boolean mayHaveMorePages;
	private NotifyHasMorePages hasMorePagesListener;

	public void setHasMorePagesListener(NotifyHasMorePages listener) {
		hasMorePagesListener = listener;
	}

	public void notifyMayHaveMorePages() {
		mayHaveMorePages = true;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.mayHasMorePages();
		}
	}

	public void notifyNoMorePages() {
		mayHaveMorePages = false;
		if (hasMorePagesListener != null) {
			hasMorePagesListener.notifyNoMorePages();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, false);
		if (mayHaveMorePages && position == getCount() - 1) {
			mayHaveMorePages = false;
			page++;
			onNextPageRequested(page);
		}
		return view;
	}

	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}
