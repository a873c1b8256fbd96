/*
 * Pager adapter over a fixed list of pre-built emoticon page views; a page's view is added when
 * the pager instantiates it, removed when it is destroyed, and the same view object is added again
 * when that page returns.
 */
package com.norvolor.qinqingbao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情翻页：每页一个表情GridView
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> lv;

	public FacePageAdeapter(List<View> lv) {
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return lv.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = lv.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
