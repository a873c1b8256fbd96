/*
 * Builds a circular crop window on top of the zoomable crop view: the crop frame is set to the
 * square around a circle, and everything outside the circle is darkened. Each setter stores its
 * value and calls updateFrame, which rebuilds the frame from the stored sizes and radius and
 * repaints. onDraw first lets the parent draw the image, then paints the shade over it, so the
 * shade always sits above the picture.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * 设置家庭头像的图片控件：图片可缩放、拖动（同 ClipZoomImageView），上面盖一层半透明遮罩，
 * 中心留出一个透明的圆形窗口，图片始终盖满该窗口。圆心在 setViewWidth/setViewHeight 给出的尺寸的中点。
 */
public class SuperImageView extends ClipZoomImageView
{
	private float mRadius; // 圆形窗口半径（px）
	private int mViewWidth;
	private int mViewHeight;
	private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mShadePath = new Path();

	public SuperImageView(Context context)
	{
		this(context, null);
	}

	public SuperImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Alpha 0x99 on black darkens the image outside the window without hiding it completely.
		mShadePaint.setColor(0x99000000);
	}

	public void setCircleWindow(float radius)
	{
		mRadius = radius;
		updateFrame();
	}

	public void setViewWidth(int viewWidth)
	{
		mViewWidth = viewWidth;
		updateFrame();
	}

	public void setViewHeight(int viewHeight)
	{
		mViewHeight = viewHeight;
		updateFrame();
	}

	/** 裁剪框取圆形窗口的外接正方形；未设窗口时为整个控件 */
	@Override
	protected void updateFrame()
	{
		// A zero size falls back to the view's own size, so the circle is centred in the widget
		// until explicit sizes arrive. For example, w=1080, h=1920 and radius 300 give a frame of
		// 240,660 to 840,1260.
		float w = mViewWidth > 0 ? mViewWidth : getWidth();
		float h = mViewHeight > 0 ? mViewHeight : getHeight();
		if (mRadius > 0)
			mFrame.set(w / 2 - mRadius, h / 2 - mRadius, w / 2 + mRadius, h / 2 + mRadius);
		else
			mFrame.set(0, 0, w, h);
		// The frame must be set before fitImage so the image is fitted against the new frame, and
		// invalidate makes the shade follow.
		fitImage();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mRadius <= 0)
			return;
		mShadePath.reset();
		// EVEN_ODD turns the circle into a hole in the full-view rectangle, so only the area
		// outside the circle gets painted.
		mShadePath.setFillType(Path.FillType.EVEN_ODD);
		mShadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mShadePath.addCircle(mFrame.centerX(), mFrame.centerY(), mRadius, Path.Direction.CW);
		canvas.drawPath(mShadePath, mShadePaint);
	}
}
