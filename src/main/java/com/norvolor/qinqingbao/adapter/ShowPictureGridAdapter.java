/*
 * Backs a multi-select picture grid. Each entry in mDatas is a file name under dirPath, except the
 * name "takephoto", which is drawn as a camera cell without a check box. Cells are sized square
 * from the grid's column width. Check state lives in mSelectMap keyed by file name, so it survives
 * view recycling, and the caller can read or replace that map; setCancel turns off thumbnail
 * loading.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片的网格：第0格"takephoto"是拍照，其余是dirPath下的图片，带勾选框。
 * 勾选状态按文件名记在mSelectMap里，点击由FindPictureActivity处理（它切换勾选框）。
 */
public class ShowPictureGridAdapter extends BaseAdapter {

	private Context context;
	private List<String> mDatas;
	private GridView mGridView;
	private String dirPath;
	/**
	 * Keyed by file name; a missing key means unchecked, so an empty map shows every box cleared.
	 */
	private Map<String, Boolean> mSelectMap = new HashMap<String, Boolean>();
	/**
	 * While true, getView skips image loading, so cells keep whatever they last showed.
	 */
	private boolean isCancel = false;
	private DisplayImageOptions options;

	public ShowPictureGridAdapter(Context context, List<String> mDatas, GridView mGridView, String dirPath) {
		this.context = context;
		this.mDatas = mDatas;
		this.mGridView = mGridView;
		this.dirPath = dirPath;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
				.considerExifParams(true).build();
	}

	public Map<String, Boolean> getmSelectMap() {
		return mSelectMap;
	}

	public void setmSelectMap(Map<String, Boolean> mSelectMap) {
		// The new map is read on the next getView; call notifyDataSetChanged to redraw the visible
		// boxes.
		this.mSelectMap = mSelectMap;
	}

	/**
	 * 为true时不再加载图片
	 */
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pic_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.pic_grid_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.pic_grid_checkbox);
			// 勾选只由格子的点击来切换
			holder.checkBox.setClickable(false);
			// Keeping the box unfocusable lets the grid item itself receive the click.
			holder.checkBox.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 方格
		int width = mGridView.getColumnWidth();
		if (width > 0) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}

		final String name = mDatas.get(position);
		// Detaching the old listener first matters: otherwise setChecked on a recycled view would
		// fire it and write into the previous file name's entry.
		holder.checkBox.setOnCheckedChangeListener(null);
		if ("takephoto".equals(name)) {
			holder.checkBox.setVisibility(View.GONE);
			// Cancels any pending load for this view, so a thumbnail finishing late from its
			// previous use cannot overwrite the camera icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.changecamera);
			return convertView;
		}
		holder.checkBox.setVisibility(View.VISIBLE);
		// Boolean.TRUE.equals treats an absent key (null) as unchecked.
		holder.checkBox.setChecked(Boolean.TRUE.equals(mSelectMap.get(name)));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each listener captures its own final name, so it updates only its own cell's
				// entry.
				mSelectMap.put(name, isChecked);
			}
		});
		if (!isCancel) {
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(dirPath + "/" + name), holder.image, options);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		CheckBox checkBox;
	}
}
