/*
 * ViewPager whose touch interception catches IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the base class, logs them and carries on.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class BigPicViewPager extends ViewPager {
	private static final String TAG = "HackyViewPager";

	public BigPicViewPager(Context context) {
		super(context);
	}

	public BigPicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		try {
			flag = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
            Log.e(TAG, "hacky viewpager error1");
		} catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "hacky viewpager error2");
		}
		// Stays false when the super call throws, so the pager does not intercept and the event
		// goes on to the child views.
		return flag;
	}
}
