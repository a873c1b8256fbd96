/*
 * Single-select counterpart of the picture grid: cells show file names under dirPath, with
 * "takephoto" drawn as a camera cell, all squared to the column width and without check boxes. It
 * keeps no selection state; the grid's click handler decides what a tap means.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 选择单张图片的网格：第0格"takephoto"是拍照，其余是dirPath下的图片，点击由FindSimplePictureActivity处理
 */
public class SimpleGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> mDatas;
	private String dirPath;
	private DisplayImageOptions options;

	public SimpleGridViewAdapter(Context context, List<String> mDatas, String dirPath) {
		this.context = context;
		this.mDatas = mDatas;
		this.dirPath = dirPath;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
				.considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pic_grid_item, null);
			// Hidden once at inflation; recycled views keep it hidden.
			convertView.findViewById(R.id.pic_grid_checkbox).setVisibility(View.GONE);
		}
		// 方格
		int width = ((GridView) parent).getColumnWidth();
		if (width > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.pic_grid_image);
		String name = mDatas.get(position);
		if ("takephoto".equals(name)) {
			// Stops a pending thumbnail load from replacing the camera icon on a recycled view.
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.changecamera);
		} else {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(dirPath + "/" + name), image, options);
		}
		return convertView;
	}
}
