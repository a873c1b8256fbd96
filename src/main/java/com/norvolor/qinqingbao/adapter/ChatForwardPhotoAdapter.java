/*
 * Adapter showing one avatar per ShowImage in the given list, loaded by URL through Universal
 * Image Loader. The list is held by reference, so the caller can change it and call
 * notifyDataSetChanged. The same header drawable fills the cell while loading, for an empty URI
 * and on failure.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 转发界面：已选中的家庭和家人的头像（ShowImage.getPhotoUrl）
 */
public class ChatForwardPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<ShowImage> list;
	private DisplayImageOptions options;

	public ChatForwardPhotoAdapter(Context context, List<ShowImage> list) {
		this.context = context;
		this.list = list;
		// Built once and shared by every cell, so all cells cache and fall back the same way.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_b)
				.showImageForEmptyUri(R.drawable.img_header_b)
				.showImageOnFail(R.drawable.img_header_b)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			// Recycled cells are reused as they are; displayImage runs for the ImageView on every
			// getView, which replaces the previous picture.
			convertView = View.inflate(context, R.layout.item_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(list.get(position).getPhotoUrl(), imageView, options);
		return convertView;
	}
}
