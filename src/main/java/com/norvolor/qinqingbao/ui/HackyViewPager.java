package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the IllegalArgumentException its touch handling can
 * throw, logging it and reporting the event as not handled.
 */
public class HackyViewPager extends ViewPager
{

	public HackyViewPager(Context context)
	{
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean b = false;
		// On IllegalArgumentException the event is reported as not intercepted, so the gesture
		// still reaches the children.
		try
		{
			b = super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean b = false;
		// On the same exception the event is reported as not consumed.
		try
		{
			b = super.onTouchEvent(event);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		return b;
	}
}
