/*
 * Routes touches between the list and its SlideView rows. Each ACTION_DOWN picks the row under the
 * finger, every event of that gesture is offered to that row first, and the list sees an event
 * only while the row declines it.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 承载 SlideView 行的 ListView：按下时找到手指下的那一行，把触摸事件先交给它；
 * 那一行横向滑动时整个手势归它，列表收到 CANCEL，不滚动也不触发点击。
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;
	private boolean mItemSliding;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFocusedItemView = null;
			mItemSliding = false;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// pointToPosition returns an adapter position, but getChildAt counts only attached
				// children; position 12 with position 10 first on screen is child 2.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlideView) {
					mFocusedItemView = (SlideView) child;
				}
			}
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			if (!mItemSliding) {
				// 行开始横滑：取消列表和行内控件已经收到的按下
				mItemSliding = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The cancel is sent only once per gesture, so the list drops its own press or
				// scroll tracking and does not treat the gesture as a click.
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
