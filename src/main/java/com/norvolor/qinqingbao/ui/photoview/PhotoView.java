/*
 * Adds nothing to ImageView: each of its three constructors passes its arguments straight to the
 * matching super constructor, so the view can be built in code or inflated from XML with a style.
 */
package com.norvolor.qinqingbao.ui.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 看大图用的图片控件。缩放、拖动与点击由调用方挂上的 PhotoViewAttacher 处理。
 */
public class PhotoView extends ImageView
{
	public PhotoView(Context context)
	{
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
