/*
 * Adapter for one page of the emoticon grid. It always reports NUM+1 cells and maps a cell to face
 * index page*NUM + position. The last cell is the delete key; cells past the end of the face table
 * are drawn empty and disabled.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

/**
 * 聊天表情的一页：第page*NUM起的NUM个表情，第NUM格是删除键
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private int currentPage;
	private Object[] faces;

	public FaceAdapter(Context context, int currentPage) {
		this.context = context;
		this.currentPage = currentPage;
		// LinkedHashMap values come out in insertion order, so array index n holds face number n.
		faces = MyApplication.getApplication().getFaceMap().values().toArray();
	}

	@Override
	public int getCount() {
		// The count stays NUM+1 even on a short last page, keeping the delete key in the same
		// place on every page.
		return MyApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 最后一页表情不满时，后面的空格不能点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// With 107 faces and NUM 20, on page 5 cell 6 maps to 106 and is enabled, cell 7 maps to
		// 107 and is disabled, and cell 20 is the always-enabled delete key.
		return position == MyApplication.NUM
				|| currentPage * MyApplication.NUM + position < faces.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.face_item, null);
		}
		ImageView faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
		int count = currentPage * MyApplication.NUM + position;
		// The delete check comes first, so cell NUM never indexes faces.
		if (position == MyApplication.NUM) {
			faceIv.setImageResource(R.drawable.emotion_del_selector);
		} else if (count < faces.length) {
			faceIv.setImageResource((Integer) faces[count]);
		} else {
			// Clears any face a recycled cell showed before.
			faceIv.setImageDrawable(null);
		}
		return convertView;
	}
}
