/*
 * Draws one dot per page of an attached ViewPager plus a filled dot for the current page.
 * setViewPager installs this view as the pager's page-change listener and records the page; the
 * scroll callbacks then update the current page and offset, redraw, and forward every event to an
 * optional outer listener. Measuring and drawing read the page count from the pager's adapter each
 * time, counting a missing pager or adapter as zero pages.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.norvolor.qinqingbao.R;

/**
 * ViewPager 的圆点指示器：每页一个圆点，水平居中排开，当前页的圆点填充。
 * 属性（R.styleable.CirclePageIndicator）：radius 半径，fillColor 当前页颜色，pageColor 其他页填充色，
 * strokeColor/strokeWidth 其他页的描边，snap 为 true 时当前点只在翻页完成后跳过去，否则随滑动移动。
 */
public class CirclePageIndicator extends View implements PageIndicator
{
	private float mRadius;
	private boolean mSnap;
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage; // 滑动中左侧的页
	private float mPageOffset; // 滑动的进度 0~1
	private int mSnapPage; // 已选中的页

	public CirclePageIndicator(Context context)
	{
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFF666666));
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0xFFCCCCCC));
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFCCCCCC));
		mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, 0));
		a.recycle();
	}

	@Override
	public void setViewPager(ViewPager view)
	{
		mViewPager = view;
		// This takes the pager's listener slot, so other code that needs page events must register
		// through setOnPageChangeListener here to have them forwarded.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mSnapPage = view.getCurrentItem();
		mPageOffset = 0;
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition)
	{
		// setViewPager has to run first, because setCurrentItem uses the pager directly.
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item)
	{
		// Needs a pager from setViewPager first. Both positions are set right away, so the dot
		// jumps without waiting for the scroll callbacks.
		mViewPager.setCurrentItem(item);
		mCurrentPage = mSnapPage = item;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged()
	{
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position)
	{
		mSnapPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	private int getCount()
	{
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return 0;
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 圆心间距为 3 个半径
		int count = getCount();
		float stroke = mPaintStroke.getStrokeWidth();
		// Example: radius 6, three pages, no stroke or padding gives 3*12 + 2*6 + 0 + 1 = 49 px
		// wide and 13 px high; resolveSize keeps an exact parent size and caps the result at an
		// AT_MOST limit.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + stroke + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0)
			return;
		float distance = 3 * mRadius;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Dots are centered as a group: with the 49 px width above and spacing 18, startX = (49 -
		// 36) / 2 = 6.5, giving centers 6.5, 24.5 and 42.5.
		float startX = getPaddingLeft() + (contentWidth - (count - 1) * distance) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float stroke = mPaintStroke.getStrokeWidth();
		for (int i = 0; i < count; i++)
		{
			float cx = startX + i * distance;
			// Page dots shrink by half the stroke width so the outline stays within the radius; a
			// fully transparent pageColor skips the fill and a zero stroke width skips the
			// outline.
			if (mPaintPageFill.getAlpha() > 0)
				canvas.drawCircle(cx, cy, mRadius - stroke / 2, mPaintPageFill);
			if (stroke > 0)
				canvas.drawCircle(cx, cy, mRadius - stroke / 2, mPaintStroke);
		}
		// In snap mode the dot moves only when onPageSelected fires; otherwise it follows the
		// swipe, so page 1 at offset 0.5 gives x = 6.5 + 1.5*18 = 33.5. It is drawn last at the
		// full radius, over the page dots.
		float page = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
		canvas.drawCircle(startX + page * distance, cy, mRadius, mPaintFill);
	}
}
