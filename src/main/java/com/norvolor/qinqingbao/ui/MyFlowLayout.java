/*
 * Passes the three standard view constructors to AutoLineFeedLayout and adds no state or behaviour
 * of its own.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流式布局：标签从左到右排放，一行放不下就换行。排版由 AutoLineFeedLayout 完成。
 */
public class MyFlowLayout extends AutoLineFeedLayout
{
	public MyFlowLayout(Context context)
	{
		super(context);
	}

	public MyFlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyFlowLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
