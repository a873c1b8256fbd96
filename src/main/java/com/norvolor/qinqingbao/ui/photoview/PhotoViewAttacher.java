/*
 * Shows an image at adjustable zoom and pan by driving the ImageView's image matrix. Touches go
 * from onTouch to two detectors: an android.view.GestureDetector for taps, double taps and long
 * presses, and ScaleDragDetector, which reports pinch, drag and fling back through onScale, onDrag
 * and onFling. The drawn matrix is mBaseMatrix, which fits the drawable by scale type and is
 * rebuilt by update when sizes change, followed by mSuppMatrix, which holds the user's zoom and
 * pan. Every change to mSuppMatrix ends in applyMatrix, which clamps the pan before setting the
 * matrix. Horizontal drags that reach an image edge let the parent intercept touches again.
 */
package com.norvolor.qinqingbao.ui.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

/**
 * 让一个 ImageView 可以看大图：双指缩放、双击放大（1 → 1.75 → 3 → 1 倍）、拖动与惯性滑动，
 * 单击图片回调 OnPhotoTapListener，长按回调 OnLongClickListener。图片通过 ImageView 的矩阵显示：
 * 基础矩阵按 ScaleType 把图片放进控件，再叠加用户的缩放与拖动。控件或图片尺寸变化时重新摆放。
 * 图片拖到左右边缘（或没有放大）时把手势交还外层的 ViewPager（HackyViewPager），以便翻页。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener
{
	private static final String TAG = "PhotoViewAttacher";
	/**
	 * Zoom limits are factors of mSuppMatrix, so 1 means the base fit from the scale type.
	 * Pinching is clamped to the range 1 to 3, and a double tap steps through 1.75 and 3 before
	 * returning to 1.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3f;

	/** 单击图片时回调，x、y 为点击处在图片中的相对位置（0~1） */
	public interface OnPhotoTapListener
	{
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	/**
	 * Typed as the GestureDetector interface that ScaleDragDetector implements. This is not
	 * android.view.GestureDetector, which is used for taps on the next line.
	 */
	private final GestureDetector mScaleDragDetector;
	private final android.view.GestureDetector mTapDetector;
	private final Logger mLogger = new AndroidLogger();

	/**
	 * Fit of the drawable inside the view, set only in update. User zoom and pan go into
	 * mSuppMatrix instead, which update resets.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch product of base then supplementary matrix. Both getDisplayRect and applyMatrix
	 * overwrite it.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * getDisplayRect returns this same instance every time, so a caller must read it before the
	 * next call replaces its values.
	 */
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	/**
	 * Besides choosing the base fit, this decides how fixOffset aligns an image smaller than the
	 * view.
	 */
	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	private OnPhotoTapListener mPhotoTapListener;
	private View.OnLongClickListener mLongClickListener;
	/**
	 * ACTION_DOWN and each new fling replace or clear this field. A queued animation frame stops
	 * as soon as the field no longer holds its own scroller.
	 */
	private OverScroller mFlingScroller; // 正在进行的惯性滑动
	/**
	 * Sizes used by the last update. onGlobalLayout compares against them, so user zoom, which
	 * update resets, survives layouts that change nothing.
	 */
	private int mLastWidth, mLastHeight, mLastDrawableWidth, mLastDrawableHeight;

	public PhotoViewAttacher(ImageView imageView)
	{
		mImageView = imageView;
		Context context = imageView.getContext();
		// ImageView applies setImageMatrix only in MATRIX scale type, which is why setScaleType
		// later refuses to switch to it.
		imageView.setScaleType(ScaleType.MATRIX);
		// From now on onTouch sees every touch on the view and consumes it whenever a drawable is
		// set.
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
		{
			@Override
			public void onViewAttachedToWindow(View v)
			{
				// Removing before adding means a detach and reattach never leaves this listener
				// registered twice on the observer.
				v.getViewTreeObserver().removeOnGlobalLayoutListener(PhotoViewAttacher.this);
				v.getViewTreeObserver().addOnGlobalLayoutListener(PhotoViewAttacher.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v)
			{
				v.getViewTreeObserver().removeOnGlobalLayoutListener(PhotoViewAttacher.this);
			}
		});
		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				// getDisplayRect is null without a drawable. Taps outside the drawn image, for
				// example in letterbox bars, are ignored.
				RectF rect = getDisplayRect();
				if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY()))
				{
					// Coordinates are relative to the drawn image. Example: rect left 100, width
					// 400, tap at x 300 gives x = (300 - 100) / 400 = 0.5.
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				float scale = getScale();
				// Chooses the next zoom in the cycle. 1 goes to 1.75, 1.75 goes to 3, and 3 goes
				// back to 1. A pinched value such as 2 goes up to 3.
				float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
				// Scaling by the ratio around the tap point keeps the tapped spot under the
				// finger. Example: from 1.75 to 3 the ratio is 3 / 1.75 ≈ 1.714.
				mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				if (mLongClickListener != null)
					mLongClickListener.onLongClick(mImageView);
			}
		});
		// Before layout the view size is 0, so the base matrix stays identity. onGlobalLayout
		// redoes the fit once real sizes arrive.
		update();
	}

	/** 有图片时即可缩放 */
	public boolean canZoom()
	{
		return mImageView.getDrawable() != null;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener)
	{
		mLongClickListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener)
	{
		mPhotoTapListener = listener;
	}

	/** 图片在未放大时的摆放方式；MATRIX 由本类自己使用，不能设 */
	public void setScaleType(ScaleType scaleType)
	{
		if (scaleType == ScaleType.MATRIX)
		{
			// The current scale type, layout and zoom are all left as they were.
			mLogger.w(TAG, "ScaleType.MATRIX is not supported, keeping " + mScaleType);
			return;
		}
		mScaleType = scaleType;
		// Rebuilds the base fit and resets the user's zoom and pan.
		update();
	}

	@Override
	public void onGlobalLayout()
	{
		Drawable d = mImageView.getDrawable();
		int dw = d == null ? 0 : d.getIntrinsicWidth();
		int dh = d == null ? 0 : d.getIntrinsicHeight();
		// A new drawable with the same intrinsic size as the old one does not trigger update, so
		// the current zoom is kept.
		if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight
				|| dw != mLastDrawableWidth || dh != mLastDrawableHeight)
			update();
	}

	/** 按 ScaleType 重新摆放图片，清除用户的缩放与拖动 */
	private void update()
	{
		Drawable d = mImageView.getDrawable();
		// The chained assignments record the sizes that onGlobalLayout compares against later.
		float vw = mLastWidth = mImageView.getWidth();
		float vh = mLastHeight = mImageView.getHeight();
		float dw = mLastDrawableWidth = d == null ? 0 : d.getIntrinsicWidth();
		float dh = mLastDrawableHeight = d == null ? 0 : d.getIntrinsicHeight();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// If any size is zero, both matrices stay identity. This also keeps the divisions below
		// away from zero.
		if (vw > 0 && vh > 0 && dw > 0 && dh > 0)
		{
			float scale;
			switch (mScaleType)
			{
			case CENTER:
				// No scaling here. Example: a 600 px wide drawable in a 400 px view is shifted by
				// -100, so it overflows evenly on both sides.
				mBaseMatrix.postTranslate((vw - dw) / 2, (vh - dh) / 2);
				break;
			case CENTER_CROP:
				// Covers the whole view. Example: a 200x200 drawable in a 400x800 view scales by
				// max(2, 4) = 4 to 800x800, then shifts by (-200, 0).
				scale = Math.max(vw / dw, vh / dh);
				mBaseMatrix.postScale(scale, scale);
				mBaseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
				break;
			case CENTER_INSIDE:
				// Never enlarges. Example: a 200x200 drawable in a 400x800 view keeps scale min(1,
				// 2) = 1 and is shifted by (100, 300).
				scale = Math.min(1f, Math.min(vw / dw, vh / dh));
				mBaseMatrix.postScale(scale, scale);
				mBaseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
				break;
			default:
				// FIT_CENTER and any other remaining type map to ScaleToFit.CENTER. FIT_XY maps to
				// FILL, which may stretch the axes unequally.
				Matrix.ScaleToFit fit = mScaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
						: mScaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
						: mScaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
				mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
				break;
			}
		}
		applyMatrix();
	}

	/** 用户的缩放倍数（相对基础摆放） */
	private float getScale()
	{
		mSuppMatrix.getValues(mValues);
		// Reading only MSCALE_X works because mSuppMatrix only ever receives equal x/y scales and
		// translations.
		return mValues[Matrix.MSCALE_X];
	}

	/** 图片当前在控件中的位置，没有图片时为 null */
	private RectF getDisplayRect()
	{
		Drawable d = mImageView.getDrawable();
		if (d == null)
			return null;
		mDrawMatrix.set(mBaseMatrix);
		// Post-concatenation applies the base fit first and the user's zoom and pan after it.
		mDrawMatrix.postConcat(mSuppMatrix);
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** 修正拖动范围后把矩阵交给 ImageView */
	private void applyMatrix()
	{
		RectF rect = getDisplayRect();
		if (rect != null)
		{
			// The corrections are computed from the uncorrected rect and then posted to
			// mSuppMatrix, so the stored pan itself stays within bounds.
			float dx = fixOffset(rect.left, rect.right, mImageView.getWidth());
			float dy = fixOffset(rect.top, rect.bottom, mImageView.getHeight());
			mSuppMatrix.postTranslate(dx, dy);
		}
		// The product must be rebuilt here because the one made inside getDisplayRect predates the
		// correction.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * 一个方向上需要的平移：图片比控件小时按 ScaleType 对齐（START 靠前，END 靠后，其余居中），
	 * 比控件大时不许露出边缘的空白。
	 */
	private float fixOffset(float start, float end, float viewSize)
	{
		float size = end - start;
		// Example for a smaller image: size 300 in a 400 view with start 20 gives (400 - 300) / 2
		// - 20 = 30, which moves start to 50.
		if (size <= viewSize)
		{
			if (mScaleType == ScaleType.FIT_START)
				return -start;
			if (mScaleType == ScaleType.FIT_END)
				return viewSize - end;
			return (viewSize - size) / 2 - start;
		}
		// Example for a larger image: size 600 in a 400 view with start -250 and end 350. start is
		// not above 0, so viewSize - end = 50 pulls the right edge flush with the view.
		if (start > 0)
			return -start;
		if (end < viewSize)
			return viewSize - end;
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev)
	{
		if (mImageView.getDrawable() == null)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			// 先由图片处理手势，拖到边缘时再交还给外层
			ViewParent parent = v.getParent();
			// Claims the gesture from the start. onDrag hands it back once a horizontal edge is
			// reached.
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			// A new finger stops any running fling immediately.
			if (mFlingScroller != null)
				mFlingScroller.forceFinished(true);
			mFlingScroller = null;
		}
		// Both detectors receive every event, so one gesture can produce both tap and drag
		// callbacks.
		mTapDetector.onTouchEvent(ev);
		mScaleDragDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY)
	{
		float scale = getScale();
		// Example: at 2.8 a factor of 1.2 gives 3.36, which is clamped to 3, so postScale uses 3 /
		// 2.8.
		float target = Math.max(MIN_SCALE, Math.min(scale * scaleFactor, MAX_SCALE));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	@Override
	public void onDrag(float dx, float dy)
	{
		// Moves first, then lets applyMatrix clamp, so part or all of dx and dy can be cancelled
		// at the edges.
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
		RectF rect = getDisplayRect();
		ViewParent parent = mImageView.getParent();
		if (parent != null && rect != null && !mScaleDragDetector.isScaling())
		{
			// atLeft means the image's left edge is at or inside the view, so a rightward finger
			// move (dx > 0) cannot pan any further. An unzoomed image that fits is at both edges,
			// so any horizontal drag releases the parent.
			boolean atLeft = rect.left >= 0;
			boolean atRight = rect.right <= mImageView.getWidth();
			if ((dx > 0 && atLeft) || (dx < 0 && atRight))
				parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY)
	{
		RectF rect = getDisplayRect();
		if (rect == null)
			return;
		// 滚动量是图片左上角的位置，可滑动范围是图片超出控件的部分
		final int startLeft = Math.round(rect.left);
		final int startTop = Math.round(rect.top);
		// The fling range is image positions that keep the view covered. Example: view 400, rect
		// left -100, width 800 gives minX = -400 and maxX = 0. A 300 wide image at left 50 gets
		// minX = maxX = 50, so it cannot move.
		int minX = Math.min(startLeft, Math.round(mImageView.getWidth() - rect.width()));
		int minY = Math.min(startTop, Math.round(mImageView.getHeight() - rect.height()));
		final OverScroller scroller = new OverScroller(mImageView.getContext());
		scroller.fling(startLeft, startTop, Math.round(velocityX), Math.round(velocityY),
				minX, Math.max(startLeft, 0), minY, Math.max(startTop, 0));
		mFlingScroller = scroller;
		mImageView.postOnAnimation(new Runnable()
		{
			private int mLastX = startLeft, mLastY = startTop;

			@Override
			public void run()
			{
				// Stops when a later fling or ACTION_DOWN replaced mFlingScroller, or when the
				// scroller has finished.
				if (mFlingScroller != scroller || !scroller.computeScrollOffset())
					return;
				// Applies only the change since the last frame as a pan. applyMatrix then clamps
				// it like a drag.
				mSuppMatrix.postTranslate(scroller.getCurrX() - mLastX, scroller.getCurrY() - mLastY);
				mLastX = scroller.getCurrX();
				mLastY = scroller.getCurrY();
				applyMatrix();
				mImageView.postOnAnimation(this);
			}
		});
	}

	/** 把触摸事件变成缩放、拖动与惯性滑动，回调 OnGestureListener */
	private static class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener
	{
		/**
		 * Reports pinch through onScale and drag and fling through mListener, using the averaged
		 * position of the fingers still down.
		 */
		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		private final float mMinFlingVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mDragging;
		/**
		 * Last averaged finger position that drag deltas are measured from.
		 */
		private float mLastX, mLastY;

		ScaleDragDetector(Context context)
		{
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlop = configuration.getScaledTouchSlop();
			mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			mScaleDetector = new ScaleGestureDetector(context, this);
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener)
		{
			mListener = listener;
		}

		@Override
		public boolean isScaling()
		{
			return mScaleDetector.isInProgress();
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float factor = detector.getScaleFactor();
			// Non-finite factors are dropped without reaching the listener.
			if (Float.isNaN(factor) || Float.isInfinite(factor))
				return false;
			mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			// Returning true accepts every pinch, so ScaleGestureDetector goes on to call onScale.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector)
		{
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev)
		{
			// The scale detector sees the event first, so isScaling is already current when onDrag
			// checks it during this same event.
			mScaleDetector.onTouchEvent(ev);
			// 拖动按手指的中心计算；抬起的那根手指不算
			int action = ev.getActionMasked();
			// On POINTER_UP the lifting finger is still in the event. Skipping it keeps the
			// average on the remaining fingers. Example: fingers at x 100 and 300, and the second
			// lifts: the average is 100, not 200.
			int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
			float x = 0, y = 0;
			int count = 0;
			for (int i = 0; i < ev.getPointerCount(); i++)
			{
				if (i == skip)
					continue;
				x += ev.getX(i);
				y += ev.getY(i);
				count++;
			}
			x /= count;
			y /= count;
			switch (action)
			{
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mDragging = false;
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			// Resetting the last point whenever the finger count changes keeps the jump in average
			// position from being reported as a drag.
			case MotionEvent.ACTION_POINTER_UP:
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - mLastX;
				float dy = y - mLastY;
				// Until the slop is crossed the last point stays at the down position, so the
				// distance is measured from where the touch began. Example: slop 8, moves of 5
				// then 10 from the start: dragging begins at 10, and the first onDrag gets the
				// full 10.
				if (!mDragging)
					mDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				if (mDragging)
				{
					mListener.onDrag(dx, dy);
					mLastX = x;
					mLastY = y;
				}
				if (mVelocityTracker != null)
					mVelocityTracker.addMovement(ev);
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging && mVelocityTracker != null)
				{
					mVelocityTracker.addMovement(ev);
					// Velocity is in pixels per second. A fling is reported only after a real
					// drag, when either axis reaches the system minimum.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity();
					float vy = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinFlingVelocity)
						mListener.onFling(mLastX, mLastY, vx, vy);
				}
				// 继续回收 VelocityTracker
			case MotionEvent.ACTION_CANCEL:
				if (mVelocityTracker != null)
				{
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			// Every event is reported as consumed.
			return true;
		}
	}

	/** 经 android.util.Log 输出 */
	private static class AndroidLogger implements Logger
	{
		/**
		 * Each method passes its arguments to the android.util.Log method of the same letter and
		 * returns its result.
		 */
		public int v(String tag, String msg) { return Log.v(tag, msg); }
		public int v(String tag, String msg, Throwable tr) { return Log.v(tag, msg, tr); }
		public int d(String tag, String msg) { return Log.d(tag, msg); }
		public int d(String tag, String msg, Throwable tr) { return Log.d(tag, msg, tr); }
		public int i(String tag, String msg) { return Log.i(tag, msg); }
		public int i(String tag, String msg, Throwable tr) { return Log.i(tag, msg, tr); }
		public int w(String tag, String msg) { return Log.w(tag, msg); }
		public int w(String tag, String msg, Throwable tr) { return Log.w(tag, msg, tr); }
		public int e(String tag, String msg) { return Log.e(tag, msg); }
		public int e(String tag, String msg, Throwable tr) { return Log.e(tag, msg, tr); }
	}
}
