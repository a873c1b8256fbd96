/*
 * Adds no behavior of its own: each constructor passes its arguments straight to
 * AutoLineFeedLayout, so all measuring and wrapping happens there under this type name.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动换行的布局：标签、点赞头像等从左到右排放，排满一行（宽度由 setLayoutWidth 给出）后换行。
 * 排版由 AutoLineFeedLayout 完成。
 */
public class AutoWrapLinearLayout extends AutoLineFeedLayout
{
	public AutoWrapLinearLayout(Context context)
	{
		super(context);
	}

	public AutoWrapLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AutoWrapLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
