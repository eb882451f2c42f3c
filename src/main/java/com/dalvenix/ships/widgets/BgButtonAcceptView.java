/*
 * A relative layout filled with a colour resource that forwards taps to an optional
 * OnClickButtonListener; subclasses choose another colour through the protected constructor.
 */
package com.dalvenix.ships.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvenix.ships.interfaces.OnClickButtonListener;
import com.dalvenix.ships.shop.R;

/**
 * A blue button holding the views its layout gives it; a tap calls the OnClickButtonListener.
 */
public class BgButtonAcceptView extends RelativeLayout {
	private OnClickButtonListener listener;

	public BgButtonAcceptView(Context context, AttributeSet attrs) {
		this(context, attrs, R.color.main_blue);
	}

	protected BgButtonAcceptView(Context context, AttributeSet attrs, int colorRes) {
		super(context, attrs);
		setBackgroundColor(context.getResources().getColor(colorRes));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time, so the listener may be set after construction; with none set,
				// a tap does nothing.
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}
}
