/*
 * Flows visible children into rows. onMeasure picks the row width, measures each child against it,
 * then runs placeChildren without placing anything to get the row count, content height and widest
 * row. onLayout runs the same pass again and this time positions the children. Both passes read
 * the shared rowWidth, so onLayout's wrap points match only the width from the latest onMeasure.
 * The lines and layoutHeight fields are rewritten on every pass.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and starts a new row when the next child (its margins plus a
 * 10 px gap) no longer fits. The row width is the one given by setLayoutWidth; without it, the
 * width the parent allows, or the screen width minus layoutHMargin when the parent sets no limit.
 * Children may carry MarginLayoutParams.
 */
public class AutoLineFeedLayout extends ViewGroup
{
	/**
	 * Content height without padding, recomputed by every placeChildren pass, so a value given to
	 * setLayoutHeight lasts only until the next measure or layout.
	 */
	private int layoutHeight; // 布局高度
	/**
	 * Subtracted from the screen width only when layoutWidth is unset and the parent's width spec
	 * is UNSPECIFIED.
	 */
	private int layoutHMargin; // 水平方向的布局间距
	private int lines = 0;// 布局中一共有多少行数据
	/**
	 * A value above 0 overrides the parent's width both for wrapping and for the measured width; 0
	 * or less means unset.
	 */
	private int layoutWidth;
	private int rowWidth; // 本次测量所用的行宽（不含内边距）
	private Context context;

	public int getLayoutHeight()
	{
		return layoutHeight;
	}

	public void setLayoutHeight(int layoutHeight)
	{
		this.layoutHeight = layoutHeight;
	}

	public int getLayoutHMargin()
	{
		return layoutHMargin;
	}

	public void setLayoutHMargin(int layoutHMargin)
	{
		this.layoutHMargin = layoutHMargin;
	}

	public int getLines()
	{
		return lines;
	}

	public void setLines(int lines)
	{
		this.lines = lines;
	}

	/** 设置布局宽度（像素），按此宽度换行 */
	public void setLayoutWidth(int layoutWidth)
	{
		this.layoutWidth = layoutWidth;
		// Forces a new onMeasure so rowWidth is recomputed from the new width.
		requestLayout();
	}

	public AutoLineFeedLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public AutoLineFeedLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AutoLineFeedLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		placeChildren(true);
	}

	/**
	 * 按行宽逐个排放子控件，重新计算 lines 与 layoutHeight，返回最宽一行的宽度；place 为 true 时同时摆放子控件。
	 */
	private int placeChildren(boolean place)
	{
		int hMargin = 10; // 水平方向的间距
		int vMargin = 10; // 垂直方向的间距
		int tempLeft = 0; // 当前行已占用的宽度
		int tempTop = 0; // 当前行的顶部
		int lineHeight = 0; // 行高：当前行最高的控件
		int maxWidth = 0;
		lines = 0; // 内容所在行数重新计算
		int count = this.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The first visible child always opens row 1 at tempLeft 0 with no gap and never
			// wraps, even when it is wider than rowWidth.
			if (lines == 0)
			{
				lines = 1; // 如果内容不为0，至少要有一行
			}
			else if (tempLeft + hMargin + cw > rowWidth)
			{
				// 需要换行：新行从上一行最高控件之下再隔 vMargin 开始
				lines++;
				// Example: a row whose tallest child is 40 px high at top 0 puts the next row's
				// top at 50.
				tempTop += lineHeight + vMargin;
				tempLeft = 0;
				lineHeight = 0;
			}
			else
			{
				// The gap goes only between children on the same row. Example with rowWidth 200
				// and children 90 wide: the first sits at 0 (tempLeft 90), the second fits since
				// 90+10+90=190 and sits at 100, the third needs 290 and wraps.
				tempLeft += hMargin; // 同一行
			}
			if (place)
			{
				// The slot includes the child's margins, so the view itself is offset by its left
				// and top margin plus this layout's padding.
				int left = getPaddingLeft() + tempLeft + lp.leftMargin;
				int top = getPaddingTop() + tempTop + lp.topMargin;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			// Advances past the right margin too, so the next gap is measured from the margin
			// edge.
			tempLeft += cw;
			// Excludes padding; onMeasure adds hPadding back.
			maxWidth = Math.max(maxWidth, tempLeft);
			lineHeight = Math.max(lineHeight, ch);
		}
		// With no visible children, lines stays 0 and the height is 0.
		layoutHeight = tempTop + lineHeight; // 该结果就是该Layout的高度
		return maxWidth;
	}

	// 先按行宽测量子控件，再排一遍得出行数与高度，设置mesureDimension保存该控件的宽度和高度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = layoutWidth;
		if (width <= 0)
		{
			if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
				width = MeasureSpec.getSize(widthMeasureSpec);
			else
				width = getResources().getDisplayMetrics().widthPixels - layoutHMargin;
		}
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();
		// Clamped so padding wider than the available width cannot yield a negative spec size.
		rowWidth = Math.max(0, width - hPadding);
		// AT_MOST lets match_parent children fill a row and caps wrap_content children at the row
		// width; getChildMeasureSpec then subtracts each child's horizontal margins.
		int rowSpec = MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.AT_MOST);
		int count = this.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			child.measure(getChildMeasureSpec(rowSpec, lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, vPadding + lp.topMargin + lp.bottomMargin, lp.height));
		}
		// A dry run that only fills lines and layoutHeight, which setMeasuredDimension needs.
		int contentWidth = placeChildren(false);

		// 设置自己的宽度和高度
		int measuredWidth = layoutWidth > 0 ? layoutWidth : contentWidth + hPadding;
		// Without layoutWidth, the width wraps the widest row plus padding, then resolveSize fits
		// it to the parent's spec. Example: widest row 190 and padding 20 give 210, which an
		// EXACTLY 300 spec turns into 300.
		setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec), resolveSize(layoutHeight + vPadding, heightMeasureSpec));
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	/**
	 * Rejecting other params makes the ViewGroup convert them through generateLayoutParams(p), so
	 * the MarginLayoutParams casts in measuring and placing hold.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p)
	{
		return p instanceof MarginLayoutParams;
	}
}
