/*
 * Generic base adapter holding a list and a context: count, item and position-as-id come from the
 * list, and getView hands off to createView; a null list counts as empty.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：子类只需实现createView
 */
public abstract class MeBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;

	public MeBaseAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	/**
	 * Called for every row; convertView may be null and should be reused when it is not.
	 */
	public abstract View createView(int position, View convertView, ViewGroup parent);
}
