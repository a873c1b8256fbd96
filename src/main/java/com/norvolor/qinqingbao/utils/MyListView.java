/*
 * Overrides only measurement: the width spec passes through unchanged, and the height spec is
 * replaced on every measure.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在列表行里的 ListView：高度按全部条目撑开，自身不滚动，由外层列表滚动。
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加一个极大的高度，ListView 就会量出所有条目的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// expandSpec's size is shifted right by 2 because MeasureSpec keeps the mode in the top
		// two bits; a larger size would spill into the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
