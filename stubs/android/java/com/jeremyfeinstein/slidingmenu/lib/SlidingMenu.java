/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu:library is not served by any
 * registry): the content with a menu behind it. toggle opens or closes the menu, which then covers
 * the left part of the content; showContent closes it. A swipe to the right opens it where the
 * touch mode allows: TOUCHMODE_MARGIN from the left edge, TOUCHMODE_FULLSCREEN anywhere,
 * TOUCHMODE_NONE nowhere; a swipe to the left closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout content;
	private final FrameLayout behind;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setBackgroundColor(Color.WHITE);
		behind.setVisibility(GONE);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
		addView(behind, new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getContent() {
		return content;
	}

	public FrameLayout getBehind() {
		return behind;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void toggle(boolean animate) {
		behind.setVisibility(isMenuShowing() ? GONE : VISIBLE);
	}

	public void showMenu(boolean animate) {
		behind.setVisibility(VISIBLE);
	}

	public void showContent(boolean animate) {
		behind.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float slop = 48 * getResources().getDisplayMetrics().density;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dx = event.getX() - downX;
			boolean fromEdge = touchModeAbove == TOUCHMODE_FULLSCREEN
					|| (touchModeAbove == TOUCHMODE_MARGIN && downX < slop);
			if (!isMenuShowing() && fromEdge && dx > slop) {
				showMenu(true);
				return true;
			}
			if (isMenuShowing() && dx < -slop) {
				showContent(true);
				return true;
			}
		}
		return false;
	}
}
