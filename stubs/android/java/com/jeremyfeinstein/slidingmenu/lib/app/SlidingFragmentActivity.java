/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity: a FragmentActivity whose content sits in a
 * SlidingMenu, with the behind view set by setBehindContentView.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A setBehindContentView call is optional here, while the real library throws after onCreate when
 * none was made.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.getContent().removeAllViews();
		getLayoutInflater().inflate(layoutResID, slidingMenu.getContent(), true);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.getBehind().removeAllViews();
		getLayoutInflater().inflate(layoutResID, slidingMenu.getBehind(), true);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
