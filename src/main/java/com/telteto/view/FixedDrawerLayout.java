package com.telteto.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The app's drawer layout, inflated from the main layout.
 */
public class FixedDrawerLayout extends DrawerLayout {

	public FixedDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
