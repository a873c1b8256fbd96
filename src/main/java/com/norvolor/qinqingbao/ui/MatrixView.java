/*
 * Draws its children scaled about the view's centre and shifted vertically, with both amounts
 * derived from the view's left position in its parent. It works the same way as the few-item
 * variant, but takes its height and horizontal shift from resources and uses a different constant
 * inside the cosine.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norvolor.qinqingbao.R;

public class MatrixView extends LinearLayout {
	private String mtype = Build.MODEL;
	private Context context;

	public MatrixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		canvas.save();// 保存当前画布状态
		int left = getLeft();

		// The scale is 1.15 only for a left strictly between scale_left and scale_right, and 1.0
		// otherwise.
		float sacle = calcuylateScale(left);// 通过left的大小确定的View的比例
		Matrix matrix = canvas.getMatrix();
		matrix.preScale(sacle, sacle, getWidth() / 2, getHeight() / 2);
		// The offset is round_menu_height times cos(round_cos × (left + horizontal_translat) −
		// 1.48). As a pre-translation it is applied before the scale. All three resource strings
		// are parsed on each draw and must be numeric.
		matrix.preTranslate(
				0,
				(float) (Integer.parseInt(context.getResources().getString(R.string.round_menu_height)) * (Math.cos(Float
						.parseFloat(context.getResources().getString(R.string.round_cos))
						* (left + Integer.parseInt(context.getResources().getString(R.string.horizontal_translat))) - 1.48))));
		canvas.setMatrix(matrix);

		super.dispatchDraw(canvas);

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
