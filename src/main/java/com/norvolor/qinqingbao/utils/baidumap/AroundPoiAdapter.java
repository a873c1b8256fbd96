/*
 * Backs a ListView of place names: each row is a reused simple_list_item_1 TextView showing
 * PoiInfo.name, the row at selectedIndex gets a grey background and the rest stay transparent, and
 * setNewList swaps list and selection and redraws.
 */
package com.norvolor.qinqingbao.utils.baidumap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 周边地点列表，每行显示地点名，选中的一行高亮
 */
public class AroundPoiAdapter extends BaseAdapter {

	private static final int SELECTED_COLOR = 0xFFE0E0E0;

	private Context context;
	private List<PoiInfo> list;
	/** 选中的行，-1 表示不选中 */
	private int selectedIndex = -1;

	public AroundPoiAdapter(Context context, List<PoiInfo> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 换成新的地点列表并刷新
	 * 
	 * @param index 选中的行，-1 代表不选中任何 item
	 */
	public void setNewList(List<PoiInfo> list, int index) {
		this.list = list;
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setNewList may take null without breaking the ListView.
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
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		textView.setText(list.get(position).name);
		// The background is set on every bind, also to transparent, because a recycled view can
		// still carry the grey of a previously selected row.
		textView.setBackgroundColor(position == selectedIndex ? SELECTED_COLOR : Color.TRANSPARENT);
		return textView;
	}
}
