/*
 * Stand-in for MaterialDesign's ScrollView (com.github.navasmdc:MaterialDesign is not served by any
 * registry): the app only shows and hides it, so a plain ScrollView serves.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
