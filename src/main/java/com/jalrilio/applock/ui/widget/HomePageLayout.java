/*
 * A LinearLayout subclass that adds no behavior of its own; each constructor only passes its
 * arguments to the matching LinearLayout constructor.
 */
package com.jalrilio.applock.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HomePageLayout extends LinearLayout{

	public HomePageLayout(Context context) {
		super(context);
	}

	public HomePageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomePageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
