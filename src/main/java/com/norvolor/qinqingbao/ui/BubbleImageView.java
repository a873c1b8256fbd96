/*
 * Draws the view's image clipped to a speech-bubble outline instead of letting ImageView draw it.
 * The constructor reads the sizes once from attributes, onSizeChanged rebuilds the outline path
 * for the current size, and onDraw fills that path with a center-cropped bitmap shader. The path
 * and shader matrix are fields reused across frames, so drawing relies on onSizeChanged having
 * built the path for the current size.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;

/**
 * 聊天气泡形状的图片：图片居中裁剪铺满控件，只画在圆角矩形加一侧小箭头的气泡里。
 * 属性（R.styleable.BubbleImageView）：bubble_angle 圆角半径；bubble_arrowWidth 箭头伸出的宽度；
 * bubble_arrowHeight 箭头底边的长度；bubble_arrowTop 箭头底边上端离顶部的距离；
 * bubble_arrowOffset 箭头尖相对底边中点的上下偏移；bubble_arrowLocation 箭头在左(0)还是右(1)。
 * setColorFilter 设的滤镜同样作用于气泡。
 */
public class BubbleImageView extends ImageView
{
	private static final int LOCATION_LEFT = 0;

	private int mAngle;
	private int mArrowWidth;
	private int mArrowHeight;
	private int mArrowTop;
	private int mArrowOffset;
	private int mArrowLocation;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Path mPath = new Path();
	private final Matrix mShaderMatrix = new Matrix();

	public BubbleImageView(Context context)
	{
		this(context, null);
	}

	public BubbleImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleImageView, defStyle, 0);
		// Defaults scale with density: at density 2 the radius is 12 px, the arrow sticks out 16
		// px, its base is 24 px long and begins 24 px from the top.
		mAngle = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_angle, (int) (6 * density));
		mArrowWidth = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowWidth, (int) (8 * density));
		mArrowHeight = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowHeight, (int) (12 * density));
		mArrowTop = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowTop, (int) (12 * density));
		mArrowOffset = a.getDimensionPixelSize(R.styleable.BubbleImageView_bubble_arrowOffset, 0);
		// The drawing code treats every value other than 0 as the right side.
		mArrowLocation = a.getInt(R.styleable.BubbleImageView_bubble_arrowLocation, LOCATION_LEFT);
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// 气泡轮廓：圆角矩形让出箭头的宽度，箭头的底边贴在矩形侧边上，尖指向控件边缘
		boolean left = mArrowLocation == LOCATION_LEFT;
		float bodyLeft = left ? mArrowWidth : 0;
		float bodyRight = left ? w : w - mArrowWidth;
		mPath.reset();
		mPath.addRoundRect(new RectF(bodyLeft, 0, bodyRight, h), mAngle, mAngle, Path.Direction.CW);
		// Example with the density-2 defaults, w=200, h=100, arrow on the left: the rounded body
		// spans x 16 to 200, the arrow base runs from (16,24) to (16,48) and the tip sits at
		// (0,36); the triangle is part of the same path, so both are filled together.
		float baseX = left ? bodyLeft : bodyRight;
		mPath.moveTo(baseX, mArrowTop);
		mPath.lineTo(left ? 0 : w, mArrowTop + mArrowHeight / 2f + mArrowOffset);
		mPath.lineTo(baseX, mArrowTop + mArrowHeight);
		mPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// super.onDraw is not called, so ImageView's own image drawing is replaced; with no usable
		// bitmap no image appears.
		Bitmap bitmap = getBitmap();
		if (bitmap == null)
			return;
		int w = getWidth();
		int h = getHeight();
		// Center crop: the larger ratio makes the bitmap cover both sides. A 100x50 bitmap in a
		// 200x200 view gives scale max(2, 4) = 4, size 400x200, shifted by (-100, 0) so its middle
		// shows.
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		mPaint.setColorFilter(getColorFilter());
		canvas.drawPath(mPath, mPaint);
	}

	/** 当前图片的位图；不是位图的 Drawable 画到一张位图上 */
	private Bitmap getBitmap()
	{
		Drawable drawable = getDrawable();
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size are rendered at the view's size; if that is still zero
		// nothing is drawn. Such a bitmap is created anew on every call.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
