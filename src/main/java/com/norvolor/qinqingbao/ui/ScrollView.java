/*
 * Slide-to-reveal row built on SlideView that fills its holder with a single centred delete icon.
 * The icon gets the id scroll_delete so it can be found within the row. Both constructors run
 * initDelete after super, which relies on the superclass having created a view with id holder.
 */
package com.norvolor.qinqingbao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.utils.SlideView;

/**
 * 提醒列表里可左滑删除的一行，即 SlideView；删除区里放的是删除图标 R.id.scroll_delete。
 */
public class ScrollView extends SlideView {

	/**
	 * 同 SlideView.OnSlideListener：status 0 关闭，1 滑动中，2 打开。
	 */
	public interface OnSlideListener extends SlideView.OnSlideListener {
	}

	public ScrollView(Context context) {
		super(context);
		initDelete();
	}

	public ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDelete();
	}

	private void initDelete() {
		ViewGroup holder = (ViewGroup) findViewById(R.id.holder);
		// Emptied first so the icon is the holder's only child.
		holder.removeAllViews();
		ImageView delete = new ImageView(getContext());
		delete.setId(R.id.scroll_delete);
		delete.setImageResource(R.drawable.delete);
		delete.setScaleType(ImageView.ScaleType.CENTER);
		holder.addView(delete, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContentLayout(RelativeLayout layout) {
		setContentView(layout);
	}
}
