/*
 * Adds row swiping to the paged list from dispatchTouchEvent. A mostly horizontal drag past the
 * touch slop that starts on a row is taken from the list. On release, a leftward drag makes that
 * row the open one, and a rightward drag on the open row closes it. The open state is only a
 * position, which layoutChildren applies on every layout. Item clicks close an open row instead of
 * being reported.
 */
package com.dalvenix.ships.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.dalvenix.ships.shop.R;

/**
 * A paged list whose rows slide: swiping a row to the left moves its front view (R.id.front) aside
 * and shows the back view (R.id.deleteLayout) under it; swiping right or tapping it closes it.
 * A tap on a closed row's front calls onClickFrontView. One row is open at a time.
 */
public class SwipeListView extends AmazingListView {
	public static final int SWIPE_MODE_NONE = 0;
	/**
	 * Only compared with SWIPE_MODE_NONE: zero turns swiping off and any other value allows it.
	 */
	private int swipeMode = 3;
	private int swipeActionLeft, swipeActionRight;
	private float offsetLeft, offsetRight;
	private long animationTime;
	private boolean openSingleMode = true;
	private SwipeListViewListener listener;
	private int openedPosition = INVALID_POSITION;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (openedPosition != INVALID_POSITION) {
					closeOpenedItems();
				} else if (listener != null) {
					listener.onClickFrontView(position);
				}
			}
		});
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int action) {
		swipeActionLeft = action;
	}

	public void setSwipeActionRight(int action) {
		swipeActionRight = action;
	}

	/** What stays of the front view's width when a row is open. */
	public void setOffsetLeft(float offset) {
		offsetLeft = offset;
	}

	public void setOffsetRight(float offset) {
		offsetRight = offset;
	}

	public void setAnimationTime(long time) {
		animationTime = time;
	}

	public void setOpenSingleMode(boolean single) {
		openSingleMode = single;
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	public void closeOpenedItems() {
		int position = openedPosition;
		// Cleared before the layout request and the callback, so layoutChildren puts every front
		// view back and the listener sees no open row.
		openedPosition = INVALID_POSITION;
		requestLayout();
		if (position != INVALID_POSITION && listener != null) {
			listener.onClosed(position, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float dx = event.getX() - downX;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downPosition = pointToPosition((int) downX, (int) downY);
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!swiping && swipeMode != SWIPE_MODE_NONE && downPosition != INVALID_POSITION
						&& Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					swiping = true;
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (swiping) {
					swiping = false;
					// A leftward release opens the pressed row and replaces any open one; a
					// rightward swipe on another row changes nothing.
					if (dx < 0) {
						openedPosition = downPosition;
						requestLayout();
						if (listener != null) {
							listener.onOpened(downPosition, false);
						}
					} else if (downPosition == openedPosition) {
						closeOpenedItems();
					}
					// Returning true keeps the up event from the list, so a swipe never counts as
					// an item click.
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = row.findViewById(R.id.front);
			View back = row.findViewById(R.id.deleteLayout);
			if (front == null || back == null) {
				continue;
			}
			boolean open = getFirstVisiblePosition() + i == openedPosition;
			// An open front slides left by the row width less offsetLeft, e.g. a 1080 px row with
			// offsetLeft 200 moves 880 px and leaves 200 px showing.
			front.setTranslationX(open ? -(row.getWidth() - offsetLeft) : 0);
			back.setVisibility(open ? VISIBLE : INVISIBLE);
		}
	}
}
