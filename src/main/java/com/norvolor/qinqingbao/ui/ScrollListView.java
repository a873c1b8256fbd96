/*
 * Adds nothing to ListViewCompat; its three constructors pass straight through, so all touch
 * handling is inherited.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.norvolor.qinqingbao.utils.ListViewCompat;

/**
 * 承载 ScrollView（可左滑删除的提醒行）的列表，触摸转交同 ListViewCompat。
 */
public class ScrollListView extends ListViewCompat {

	public ScrollListView(Context context) {
		super(context);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
