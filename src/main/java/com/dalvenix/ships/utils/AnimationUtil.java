package com.dalvenix.ships.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.dalvenix.ships.interfaces.ShowHideListener;

/**
 * Show and hide animations. Showing makes the view visible first; the listener runs when the
 * animation ends.
 */
public final class AnimationUtil {

	public static void setAlphaAnimation(View view, boolean show, long duration,
			ShowHideListener listener) {
		start(view, show, duration, show ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0), listener);
	}

	/** Slides the view in or out with the given animation resource. */
	public static void setTranslateHorizontalAnimation(Context context, View view, boolean show,
			long duration, int animRes, ShowHideListener listener) {
		start(view, show, duration, AnimationUtils.loadAnimation(context, animRes), listener);
	}

	/** Slides the view down from above its place, or back up. */
	public static void setTranslateAnimation(Context context, View view, boolean show,
			long duration, ShowHideListener listener) {
		start(view, show, duration, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, show ? -1 : 0,
				Animation.RELATIVE_TO_SELF, show ? 0 : -1), listener);
	}

	private static void start(View view, boolean show, long duration, Animation animation,
			final ShowHideListener listener) {
		if (show) {
			view.setVisibility(View.VISIBLE);
		}
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				if (listener != null) {
					listener.doAfter();
				}
			}
		});
		view.startAnimation(animation);
	}
}
