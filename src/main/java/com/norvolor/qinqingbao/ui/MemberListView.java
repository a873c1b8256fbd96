/*
 * A ListView whose touch interception is decided entirely by a FocusListener. While getFocus
 * returns true, the list takes gestures away from its rows; otherwise the rows receive them.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class MemberListView extends ListView {

	private boolean focusable;
	private FocusListener focusListener;
	
	public void setViewIsFocus(FocusListener listener){
		this.focusListener = listener;
	}

	
	public MemberListView(Context context) {
		super(context);
	}
	public MemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MemberListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// setViewIsFocus must be called before any touch reaches this list, because the listener
		// is called here without a null check.
		Log.i("infos",focusListener.getFocus()+"");
		return focusListener.getFocus();
	}

	@Override
	public void setFocusable(boolean focusable) {
		// Only stores the flag in a field; the value is not passed on to the ListView.
		this.focusable = focusable;
	}
	
	/**
	 * 通过 setViewIsFocus 设置，决定列表是否拦截触摸事件
	 */
	public interface  FocusListener{
		public boolean getFocus();
	}
}
