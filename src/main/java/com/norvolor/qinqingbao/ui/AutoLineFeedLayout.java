package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out left to right and starts a new row when the next child plus its 10 px gap no
 * longer fits. Row width comes from the screen width minus layoutHMargin, not from the bounds
 * passed to onLayout.
 */
public class AutoLineFeedLayout extends ViewGroup
{
	private int layoutHeight; // 布局高度
	private int layoutHMargin; // 水平方向的布局间距
	private int lines = 0;// 布局中一共有多少行数据
	private int layoutWidth;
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
		int tempLeft = 0;
		int tempTop = 0;
		int hMargin = 10; // 水平方向的间距
		int vMargin = 10; // 垂直方向的间距
		int lineHeight = 0; // 行高
		// Recounted on every layout pass, so getLines reflects the most recent layout only.
		lines = 0; // 内容所在行数重新计算
		List<Integer> linesHeight = new ArrayList<Integer>();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Example: a 1080 px screen with layoutHMargin 40 leaves 1040 px for each row.
		int availableWidth = width - layoutHMargin;// 以一行为单位，记录可用剩余宽度
		layoutWidth = availableWidth;
		int count = this.getChildCount();
		if (count != 0)
			lines = 1; // 如果内容不为0，至少要有一行
		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (child instanceof TextView)
			{
				TextView textView = ((TextView) child);
				// TextViews are placed at their line height plus 20 px, the same height onMeasure
				// passes to them, rather than at their measured height.
				ch = textView.getLineHeight() + 20;
				System.out.println("zhaodaole");
				System.out.println(textView.getText());
				System.out.println(ch);
			}
			if (i == 0)
				lineHeight = ch; // 以第1个TextView的高度作为行高的基准
			if (count == 0)
			{
				linesHeight.add(lineHeight);
			}
			if (ch > lineHeight)
				lineHeight = ch; // 如果该控件确实高（可能文本内容稍微长了点），调整行高，此时可能会有部分控件，需要调整位置
			// The comparison is strict. Example: with 200 px left, a 190 px child needs 200, which
			// is not less than 200, so it goes to the next row.
			if ((cw + hMargin) < availableWidth) // 同一行
			{
				child.layout(tempLeft, tempTop, tempLeft + cw, tempTop + ch);
				tempLeft += (cw + hMargin);
				availableWidth = availableWidth - cw - hMargin;
			}

			// 需要换行
			else
			{
				lines++;
				// 开始新的一行，调整坐标(newLeft, newTop)，同时调整相应参数
				tempLeft = 0;
				// The next row starts below the tallest child of the row just finished, plus a 10
				// px vertical gap.
				tempTop += (lineHeight + vMargin);
				lineHeight += vMargin;

				linesHeight.add(lineHeight);
				lineHeight = child.getMeasuredHeight();
				availableWidth = width - layoutHMargin;
				child.layout(tempLeft, tempTop, tempLeft + cw, tempTop + ch);
				tempLeft += (cw + hMargin);
				availableWidth = availableWidth - cw - hMargin;
			}
		}
		// Height is the sum of the finished rows (each including its 10 px gap) plus the last row.
		// Example: rows of 60, 60 and 50 give 70 + 70 + 50 = 190.
		for (int temp : linesHeight)
		{
			layoutHeight += temp;
		}
		layoutHeight += lineHeight; // 该结果就是该Layout的高度
		System.out.println("layoutHeight=" + layoutHeight);

	}

	// 若有自定义子控件，必须重写onMeasure方法，设置mesureDimension保存该控件的宽度和高度；否则setMeasuredDimension会抛出java.lang.IllegalStateException异常
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = this.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = this.getChildAt(i);
			if (child instanceof TextView)
			{
				TextView textView = ((TextView) child);
				child.measure(child.getMeasuredWidth(), textView.getLineHeight() + 20);
			}
			else
			{
				child.measure(child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}

		// 设置自己的高度
		setMeasuredDimension(resolveSize(layoutWidth, widthMeasureSpec), resolveSize(layoutHeight, heightMeasureSpec));
	}

	/**
	 * Called by draw to draw the child views. This may be overridden by
	 * derived classes to gain control just before its children are drawn (but
	 * after its own view has been drawn).
	 * 
	 * @param canvas
	 *            the canvas on which to draw the view
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		int w, h;
		w = getWidth();
		h = getHeight();

		Paint mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(10);
		mPaint.setAntiAlias(true);
		// Draws a 10 px blue outline before the children, so children paint over it. The stroke is
		// centred on the edge, so only about 5 px falls inside the view.
		Rect mRect = new Rect(0, 0, w, h);
		canvas.drawRect(mRect, mPaint);
		super.dispatchDraw(canvas);
	}
}
