/*
 * Gallery in which each fling moves exactly one item in the fling's direction. It does this by
 * simulating a left or right D-pad key press instead of running Gallery's velocity-based scroll.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 动态里的图片 Gallery：一次滑动只翻一张图。
 */
@SuppressWarnings("deprecation")
public class MeGallery extends Gallery {

	public MeGallery(Context context) {
		super(context);
	}

	public MeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 不按速度惯性滑过多张，只向手指方向移动一张
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		// A positive velocityX is a rightward swipe, which maps to DPAD_LEFT and shows the
		// previous item.
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
