/*
 * Turns off both touch hooks of ViewPager, so a swipe never drags or turns a page while the views
 * inside the pages still get their touches.
 */
package com.alsadex.common.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager the user cannot swipe: its pages change only through setCurrentItem.
 */
public class DisabledViewPager extends ViewPager {

	public DisabledViewPager(Context context) {
		super(context);
	}

	public DisabledViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Not intercepting leaves touches to the child views, so buttons inside pages still work.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming nothing here means a swipe never starts a page drag.
		return false;
	}
}
