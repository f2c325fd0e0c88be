/*
 * A ViewPager whose touch handling swallows any Exception thrown by ViewPager and reports the
 * event as not handled.
 */
package com.soldaren.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpager滑动冲突的异常 (FixVViewPager 的横向版)
 */
public class FixViewPager extends ViewPager {

	public FixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (Exception ignored) {
		}
		// Reached only when the superclass threw, so a failed intercept lets the children keep the
		// gesture.
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (Exception ignored) {
		}
		// Reached only when the superclass threw; the event counts as not consumed.
		return false;
	}
}
