/*
 * Subclass that only forwards each constructor to BubbleImageView, so it reads the same attributes
 * and draws exactly as that class does, under its own type name.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天里位置消息的地图截图气泡；画法与属性同 BubbleImageView。
 */
public class BubbleImageViewMap extends BubbleImageView
{
	public BubbleImageViewMap(Context context)
	{
		super(context);
	}

	public BubbleImageViewMap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BubbleImageViewMap(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
