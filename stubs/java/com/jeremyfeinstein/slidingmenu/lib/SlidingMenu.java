// Stand-in for SlidingMenu 1.3's SlidingMenu: a RelativeLayout holding the activity's content
// and, on top of it at the LEFT or RIGHT edge, the menu ("behind") view, which showMenu()/toggle()
// simply show or hide (no sliding animation, shadow, fade or touch dragging).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	// 内容部分
	private final FrameLayout mAbove;
	// 菜单部分, 盖在内容上面, 隐藏时为 GONE
	private final FrameLayout mBehind;
	private int mMode = LEFT;
	// 菜单宽度为 本控件宽度 - mBehindOffset, 除非 setBehindWidth 给了固定宽度
	private int mBehindOffset = 0;
	private int mBehindWidth = -1;

	public SlidingMenu(Context context) {
		super(context);
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind = new FrameLayout(context);
		// 菜单打开时, 点在菜单上的触摸不落到下面的内容
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mBehind);
		updateBehindLayout();
	}

	/** LEFT 或 RIGHT: 菜单在哪一边 */
	public void setMode(int mode) {
		mMode = mode;
		updateBehindLayout();
	}

	/** 拖动手势不做, 菜单只由代码打开 */
	public void setTouchModeAbove(int mode) {
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		mBehindWidth = -1;
		updateBehindLayout();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		updateBehindLayout();
	}

	/** 阴影不画 */
	public void setShadowWidthRes(int resId) {
	}

	/** 阴影不画 */
	public void setShadowDrawable(Drawable d) {
	}

	/** 没有滑动, 也就没有渐暗 */
	public void setFadeDegree(float f) {
	}

	/** 菜单的布局, 替换原有菜单 */
	public void setMenu(int res) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mBehind, true);
	}

	/**
	 * 把本控件放进 activity 的内容区 (android.R.id.content), 原来的内容视图移到本控件的内容部分。
	 * 只有 SLIDING_CONTENT 一种方式。
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		if (content != null) {
			contentParent.removeView(content);
			mAbove.addView(content);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		mBehind.setVisibility(View.VISIBLE);
	}

	/** 菜单显示时隐藏, 隐藏时显示 */
	public void toggle() {
		mBehind.setVisibility(mBehind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void updateBehindLayout() {
		LayoutParams lp = new LayoutParams(mBehindWidth >= 0 ? mBehindWidth
				: LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(mMode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
		if (mBehindWidth < 0) {
			if (mMode == RIGHT)
				lp.leftMargin = mBehindOffset;
			else
				lp.rightMargin = mBehindOffset;
		}
		mBehind.setLayoutParams(lp);
	}
}
