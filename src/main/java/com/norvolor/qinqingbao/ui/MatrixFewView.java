/*
 * Draws its children scaled about the view's centre and shifted vertically, with both amounts
 * derived from the view's left position in its parent. dispatchDraw parses numbers from string
 * resources on every draw, so those strings must hold valid numbers or drawing throws.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norvolor.qinqingbao.R;

public class MatrixFewView extends LinearLayout {
	private String mtype = Build.MODEL;
	private Context context;
	public MatrixFewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		canvas.save();// 保存当前画布状态
		int left = getLeft();

		// calcuylateScale returns 1.15 only when left lies strictly between the scale_left and
		// scale_right values; at either bound or outside them children draw at normal size.
		float sacle = calcuylateScale(left);// 通过left的大小确定的View的比例
		Matrix matrix = canvas.getMatrix();
		matrix.preScale(sacle, sacle, getWidth() / 2, getHeight() / 2);
		// The vertical offset is round_menu_few_height times cos(round_cos × (left + 120) − 1.42),
		// so it changes as the view moves sideways. Because it is a pre-translation, it applies
		// before the scale, in unscaled coordinates.
		matrix.preTranslate(0, (float) (Integer.parseInt(context.getResources().getString(R.string.round_menu_few_height)) * (Math.cos(Float.parseFloat(context.getResources().getString(R.string.round_cos)) * (left+120) - 1.42))));
		canvas.setMatrix(matrix);

		super.dispatchDraw(canvas);

		// The restore pairs with the save above, so the changed matrix is not carried into later
		// drawing on this canvas.
		canvas.restore();// 恢复画布状态
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 该方法用于确定View的比例 判断语句是用来进行适配不同手机
	 * 
	 * @param left
	 *            距离父布局left的位置
	 */
	private float calcuylateScale(int left) {
		if (left > Integer.parseInt(context.getResources().getString(R.string.scale_left))
				&& left < Integer.parseInt(context.getResources().getString(R.string.scale_right))) {
			return 1.15f;
		} else {
			return 1.0f;
		}

	}
}
