/*
 * Lets the user pan and pinch an image under a fixed square frame and then cut out what the frame
 * shows. onSizeChanged computes the frame and fitImage places the image at a scale that covers it;
 * touch moves and scale gestures then edit one matrix, and keepFrameCovered shifts it back after
 * each change so no empty area shows inside the frame. clip() renders the whole view and crops the
 * frame area.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 裁剪用的图片控件：双指缩放、单指拖动，图片始终盖满裁剪框（控件正中、左右留边的正方形）。
 * clip() 取出裁剪框下的图像。
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener
{
	private static final float MAX_SCALE_TIMES = 4f; // 最多放大到最小缩放的倍数

	/** 最近一次 clip() 时整个控件的截图 */
	public Bitmap bitmap;
	/** 最近一次 clip() 得到的裁剪框内的图像 */
	public Bitmap clipBitmap;

	/** 裁剪框，控件坐标 */
	protected final RectF mFrame = new RectF();
	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private ScaleGestureDetector mScaleDetector;
	private int mHorizontalPadding; // 裁剪框左右留边
	private float mMinScale; // 图片盖满裁剪框的最小缩放
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipZoomImageView(Context context)
	{
		this(context, null);
	}

	public ClipZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
		mHorizontalPadding = (int) (20 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateFrame();
	}

	/** 按控件大小定出裁剪框，再把图片重新摆好 */
	protected void updateFrame()
	{
		// Example at density 2 (40 px margins) in a 720x1000 view: side = min(640, 1000) = 640, so
		// the frame sits at left 40, top 180.
		int side = Math.min(getWidth() - 2 * mHorizontalPadding, getHeight());
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		mFrame.set(left, top, left + side, top + side);
		fitImage();
	}

	RectF getClipFrame()
	{
		return mFrame;
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitImage();
	}

	/** 图片中心对准裁剪框中心；缩放取“整张可见”与“盖满裁剪框”中较大的一个 */
	protected void fitImage()
	{
		Drawable d = getDrawable();
		// 父类构造时可能已设图片，此时本类字段尚未初始化
		if (mFrame == null)
			return;
		mMinScale = 0; // 为 0 时不响应缩放与拖动
		if (d == null || getWidth() == 0 || mFrame.isEmpty())
			return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0)
			return;
		// Example: a 1000x500 image in that 640 px frame gives mMinScale = max(0.64, 1.28) = 1.28;
		// fitting the whole image in the 720x1000 view would need 0.72, so 1.28 wins and the
		// 1280x640 image is shifted to (-280, 180) to center on the frame.
		mMinScale = Math.max(mFrame.width() / dw, mFrame.height() / dh);
		float scale = Math.max(mMinScale, Math.min((float) getWidth() / dw, (float) getHeight() / dh));
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(mFrame.centerX() - dw * scale / 2, mFrame.centerY() - dh * scale / 2);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		// 拖动按所有手指的中心计算，手指数变化时重新取起点
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++)
		{
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount)
		{
			mLastPointerCount = count;
			mLastX = x;
			mLastY = y;
		}
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			// Moves are ignored until fitImage has found a usable image, but the last point is
			// still updated so a later move does not jump.
			if (mMinScale > 0)
			{
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				keepFrameCovered();
				setImageMatrix(mMatrix);
			}
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting to 0 makes the first event of the next gesture re-seed the start point.
			mLastPointerCount = 0;
			break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		if (mMinScale <= 0)
			return true;
		mMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		// The scale is clamped between mMinScale and four times it, for example 1.28 to 5.12 for
		// the image above, and applied as a ratio around the gesture focus so the point under the
		// fingers stays in place.
		float target = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_SCALE_TIMES));
		mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
		keepFrameCovered();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}

	/** 平移图片，使裁剪框内不露出空白 */
	private void keepFrameCovered()
	{
		Drawable d = getDrawable();
		// Assumes a drawable is set; both callers first check mMinScale > 0. At mMinScale or above
		// the image is at least as large as the frame, so one shift per axis closes any gap.
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		float dx = 0, dy = 0;
		if (mRect.left > mFrame.left)
			dx = mFrame.left - mRect.left;
		else if (mRect.right < mFrame.right)
			dx = mFrame.right - mRect.right;
		if (mRect.top > mFrame.top)
			dy = mFrame.top - mRect.top;
		else if (mRect.bottom < mFrame.bottom)
			dy = mFrame.bottom - mRect.bottom;
		mMatrix.postTranslate(dx, dy);
	}

	/** 截取裁剪框内当前显示的图像 */
	public Bitmap clip()
	{
		// Rendering through draw() captures the image as currently shown through the matrix; both
		// the full capture and the crop stay in the public fields, and each call allocates a new
		// pair.
		bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		clipBitmap = Bitmap.createBitmap(bitmap, Math.round(mFrame.left), Math.round(mFrame.top),
				Math.round(mFrame.width()), Math.round(mFrame.height()));
		return clipBitmap;
	}
}
