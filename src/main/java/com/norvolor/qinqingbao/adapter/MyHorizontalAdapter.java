/*
 * Adapter for a horizontal strip showing the avatar of each selected FriendInfo, loaded from the
 * server's download base URL plus the friend's photo path. The caller can swap the selection with
 * setSelectList. Options cache in memory and on disk and set no placeholder images.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 横向列表：已选提醒用户的头像
 */
public class MyHorizontalAdapter extends BaseAdapter {

	private Context context;
	private List<FriendInfo> selectList;
	private DisplayImageOptions options;

	public MyHorizontalAdapter(Context context, List<FriendInfo> selectList) {
		this.context = context;
		this.selectList = selectList;
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	/**
	 * 替换已选用户，之后需调用notifyDataSetChanged
	 */
	public void setSelectList(List<FriendInfo> selectList) {
		this.selectList = selectList;
	}

	@Override
	public int getCount() {
		return selectList.size();
	}

	@Override
	public Object getItem(int position) {
		return selectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		// The URL is the base, a slash and the photo value: "a.jpg" becomes BASE_DOWNLOAD_URL +
		// "/a.jpg".
		ImageLoader.getInstance().displayImage(
				Setting.BASE_DOWNLOAD_URL + "/" + selectList.get(position).getPhoto(),
				imageView, options);
		return convertView;
	}
}
