/*
 * Wraps a ClipZoomImageView that fills the layout. After the children draw, it paints a
 * translucent shade over everything outside that view's clip frame and a thin white border around
 * the frame. clip() and the getter pass through to the child, which owns the frame and the image
 * position.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 裁剪头像的布局：铺满的 ClipZoomImageView 上画一个正方形裁剪框，框外用半透明黑色遮住。
 */
public class ClipImageLayout extends RelativeLayout
{
	private ClipZoomImageView mZoomImageView;
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mShadePath = new Path();
	private final RectF mFrame = new RectF();

	public ClipImageLayout(Context context)
	{
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mZoomImageView = new ClipZoomImageView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadePaint.setColor(0xAA000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// set copies the child's frame, so shifting it into layout coordinates leaves the child's
		// rectangle unchanged.
		mFrame.set(mZoomImageView.getClipFrame());
		mFrame.offset(mZoomImageView.getLeft(), mZoomImageView.getTop());
		mShadePath.reset();
		// Even-odd filling of the whole area plus the frame leaves the frame itself unfilled, so
		// only the outside is shaded.
		mShadePath.setFillType(Path.FillType.EVEN_ODD);
		mShadePath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		mShadePath.addRect(mFrame, Path.Direction.CW);
		canvas.drawPath(mShadePath, mShadePaint);
		canvas.drawRect(mFrame, mBorderPaint);
	}

	/** 裁剪框内的图像 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

	public ClipZoomImageView getmZoomImageView()
	{
		return mZoomImageView;
	}
}
