/*
 * A VerticalViewPager whose touch handling can be switched off with setCanScroll. It also swallows
 * exceptions thrown by the base touch handling.
 */
package com.soldaren.common.ui.view.vviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * viewpager滑动冲突的异常
 *
 */

public class FixVViewPager extends VerticalViewPager {

	private boolean canScroll = true;

	public FixVViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixVViewPager(Context context){
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// When scrolling is off or the base call throws, false is returned: touches aren't
			// intercepted from children and aren't consumed here.
			if (canScroll) {
				return super.onInterceptTouchEvent(event);
			}
		}catch (Exception ignored){
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (canScroll) {
				return super.onTouchEvent(event);
			}
		}catch (Exception ignored){

		}
		return false;
	}

	public void setCanScroll(boolean scroll){
		canScroll = scroll;
	}
}
