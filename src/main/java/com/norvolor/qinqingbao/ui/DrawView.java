/*
 * Finger-drawing surface over a light grid. During a gesture the stroke collects in a Path, which
 * is committed on lift, and in eraser mode also on moves, to two bitmaps. cacheBitmap starts
 * transparent and is drawn on screen over the grid. rtnBitmap starts white and gets the same
 * strokes, but eraser strokes paint white on it instead of clearing alpha, so getBitmap yields a
 * white-backed copy without the grid. Both bitmaps are sized from the display in the constructor
 * rather than from the view's measured size.
 */
package com.norvolor.qinqingbao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.norvolor.qinqingbao.utils.DensityUtil;

public class DrawView extends View
{
	/**
	 * Last touch point, used as the quadTo control point so each segment curves through the
	 * previous sample.
	 */
	private float preX = 0;
	private float preY = 0;
	public Paint paint = null;
	/**
	 * Used only on cacheBitmap, where its DST_OUT mode cuts pixels back to transparent so the grid
	 * shows through.
	 */
	public Paint eraserPaint = null;
	/**
	 * Counterpart of eraserPaint for rtnBitmap, covering strokes with that bitmap's white
	 * background colour.
	 */
	public Paint whiteEraserPaint = null;
	/**
	 * Shared by the grid lines and the bitmap blit; its colour is reset before every grid line.
	 */
	private Paint bmpPaint = new Paint();
	private int VIEW_WIDTH = 0; // 控件宽度
	private int VIEW_HIEGHT = 0; // 控件高度

	private Bitmap cacheBitmap = null; // 定义一个内存中的图片，该图片将作为缓冲区
	private Bitmap rtnBitmap = null;
	private Canvas cacheCanvas = null;
	private Canvas rtnCanvas = null;
	private Path path;

	public static final int MODE_PAINT = 0;
	public static final int MODE_ERASER = 1;
	private int type = 0;

	public DrawView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getMetrics(dm);
		VIEW_WIDTH = dm.widthPixels;
		// The bitmap height is the screen height less 150 dp, converted to pixels.
		VIEW_HIEGHT = dm.heightPixels - DensityUtil.dip2px(context, 150);
		cacheBitmap = Bitmap.createBitmap(VIEW_WIDTH, VIEW_HIEGHT, Bitmap.Config.ARGB_8888); // 创建一个与该View相同大小的缓存区
		cacheCanvas = new Canvas();
		path = new Path();
		cacheCanvas.setBitmap(cacheBitmap);
		paint = new Paint(Paint.DITHER_FLAG); // 实例化一个画笔
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeJoin(Paint.Join.ROUND); // 定义转角出圆滑
		paint.setStrokeWidth(3); // 设置画笔宽度
		paint.setAntiAlias(true); // 设置抗锯齿
		paint.setDither(true);
		
		rtnBitmap = Bitmap.createBitmap(VIEW_WIDTH, VIEW_HIEGHT, Bitmap.Config.ARGB_8888);
		rtnCanvas = new Canvas();
		rtnCanvas.setBitmap(rtnBitmap);
		// paint is used first as a white fill to whiten rtnBitmap, then switched to the stroke
		// colour and style, so this order matters.
		rtnCanvas.drawRect(0, 0, VIEW_WIDTH, VIEW_HIEGHT, paint);
		
		paint.setColor(Color.parseColor("#FF2C4A"));
		paint.setStyle(Paint.Style.STROKE); // 设置画笔的样式，为描边

		eraserPaint = new Paint();
		eraserPaint.setAntiAlias(true);
		eraserPaint.setDither(true);
		eraserPaint.setColor(Color.BLACK);
		eraserPaint.setStrokeWidth(10f);
		eraserPaint.setStyle(Paint.Style.STROKE);
		eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		eraserPaint.setStrokeCap(Paint.Cap.SQUARE);
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		whiteEraserPaint = new Paint();
		whiteEraserPaint.setAntiAlias(true);
		whiteEraserPaint.setDither(true);
		whiteEraserPaint.setColor(Color.WHITE);
		whiteEraserPaint.setStrokeWidth(10f);
		whiteEraserPaint.setStyle(Paint.Style.STROKE);
		whiteEraserPaint.setStrokeJoin(Paint.Join.ROUND);
		whiteEraserPaint.setStrokeCap(Paint.Cap.SQUARE);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 绘制背景网格
		int cellSize = 20;
		// 水平网格
		for (int i = 1, y = i * cellSize; y < VIEW_HIEGHT; i++, y = i * cellSize)
		{
			bmpPaint.setStrokeWidth(1);
			// Every fifth line, 100 px apart, takes the darker shade; the grid is drawn straight
			// onto the view's canvas, so it never reaches either bitmap.
			if (i % 5 == 0)
			{
				bmpPaint.setColor(Color.parseColor("#EBEBEB"));
				canvas.drawLine(0, y, VIEW_WIDTH, y, bmpPaint);
			}
			else
			{
				bmpPaint.setColor(Color.parseColor("#F4F4F4"));
				canvas.drawLine(0, y, VIEW_WIDTH, y, bmpPaint);

			}
		}
		// 垂直网格
		for (int i = 1, x = i * cellSize; x < VIEW_WIDTH; i++, x = i * cellSize)
		{
			bmpPaint.setStrokeWidth(1);
			if (i % 5 == 0)
			{
				bmpPaint.setColor(Color.parseColor("#EBEBEB"));
				canvas.drawLine(x, 0, x, VIEW_HIEGHT, bmpPaint);
			}
			else
			{
				bmpPaint.setColor(Color.parseColor("#F4F4F4"));
				canvas.drawLine(x, 0, x, VIEW_HIEGHT, bmpPaint);

			}
		}

		// Only paint mode draws the stroke in progress live; an eraser stroke shows only once it
		// has been committed into cacheBitmap.
		if (type == MODE_ERASER)
		{
			canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
		}
		else
		{
			canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
			canvas.drawPath(path, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// These start at 0 on every event, so the distance test in ACTION_MOVE measures from the
		// view's top-left corner; a move to (15, 15) passes neither test and commits nothing.
		float width = 0;
		float height = 0;
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			float ux = event.getX();
			float uy = event.getY();
			// Starts a new contour, so the stroke does not join the previous gesture.
			path.moveTo(x, y);
			preX = x;
			preY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 当触笔移动时调用Path类的quadTo()方法绘制贝塞尔曲线有利于线条的平滑
			// quadTo()需要设置两个端点
			path.quadTo(preX, preY, x, y);
			preX = x;
			preY = y;
			// 如果是橡皮擦,获取坐标
			if (type == MODE_ERASER && (Math.abs(x - width) > 20 || Math.abs(y - height) > 20) )
			{
				if (type == MODE_ERASER)
				{
					cacheCanvas.drawPath(path, eraserPaint);
					rtnCanvas.drawPath(path, whiteEraserPaint);
				}
				else
				{
					cacheCanvas.drawPath(path, paint);
					rtnCanvas.drawPath(path, paint);
				}
				
				// Resetting and moving to the current point stops the committed segment from being
				// drawn again, while the next segment stays continuous.
				path.reset();
				// 移动
				path.moveTo(x, y);
				width = event.getX();
				height = event.getY();

			}

			break;
		case MotionEvent.ACTION_UP:
			// Commits whatever part of the stroke remains to both bitmaps, then clears the path.
			if (type == MODE_ERASER)
			{
				cacheCanvas.drawPath(path, eraserPaint);
				rtnCanvas.drawPath(path, whiteEraserPaint);

			}
			else
			{
				cacheCanvas.drawPath(path, paint);
				rtnCanvas.drawPath(path, paint);

			}
			
			path.reset();
			break;
		}
		// Returning true keeps MOVE and UP events coming after DOWN.
		invalidate();
		return true;
	}

	/**
	 * Returns the live bitmap; clearDraw recycles it, so a reference held across a clear points to
	 * a recycled bitmap.
	 */
	public Bitmap getBitmap()
	{
		return rtnBitmap;
	}

	public void clearDraw()
	{
		cacheBitmap.recycle();
		cacheBitmap = Bitmap.createBitmap(VIEW_WIDTH, VIEW_HIEGHT, Bitmap.Config.ARGB_8888); // 创建一个与该View相同大小的缓存区
		cacheCanvas.setBitmap(cacheBitmap);

		rtnBitmap.recycle();
		rtnBitmap = Bitmap.createBitmap(VIEW_WIDTH, VIEW_HIEGHT, Bitmap.Config.ARGB_8888);
		rtnCanvas.setBitmap(rtnBitmap);
		
		// The colour is saved so paint can briefly fill rtnBitmap white and then restore its
		// stroke colour and style.
		int cl = paint.getColor();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		rtnCanvas.drawRect(0, 0, VIEW_WIDTH, VIEW_HIEGHT, paint);
		paint.setColor(cl);
		paint.setStyle(Paint.Style.STROKE); // 设置画笔的样式，为描边
		
		path.reset();
		invalidate();
	}

	/**
	 * Any value other than MODE_ERASER draws with paint.
	 */
	public void setType(int type)
	{
		this.type = type;
		invalidate();
	}
}
