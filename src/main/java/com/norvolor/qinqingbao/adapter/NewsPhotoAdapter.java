/*
 * Adapter showing the local pictures picked for a new post, one cell per ShowImage, each loaded
 * from its file path turned into a file URI. A placeholder covers loading, empty URI and failure,
 * and decoded images are cached in memory only.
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
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

/**
 * 发布新鲜事：已选的本地图片（ShowImage.getPhotoPath），点击由发布界面处理
 */
public class NewsPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<ShowImage> list;
	private DisplayImageOptions options;

	public NewsPhotoAdapter(Context context, List<ShowImage> list) {
		this.context = context;
		this.list = list;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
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
			convertView = View.inflate(context, R.layout.item_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		ImageLoader.getInstance().displayImage(
				ImageDownloader.Scheme.FILE.wrap(list.get(position).getPhotoPath()),
				imageView, options);
		return convertView;
	}
}
