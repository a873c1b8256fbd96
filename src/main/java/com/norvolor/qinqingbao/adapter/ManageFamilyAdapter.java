/*
 * Lists the families a user manages, each row showing the family picture, its name and a
 * member-count label. getView inflates manage_ditail only when no recycled row is offered, caches
 * its three views in a ViewHolder tag, then loads the picture with xUtils BitmapUtils. The picture
 * URL is built from the server download endpoint at the width in Setting.family_value_m. Count,
 * items and rows are all read from familylist1, which holds the caller's list.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.FamilyInfos;
import com.norvolor.qinqingbao.bean.Setting;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class ManageFamilyAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	public List<FamilyInfos> familylist1=null;
	private Context mContext;
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	public BitmapUtils bitmapUtils;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	/**
	 * Stores the caller's list reference, not a copy, so rows reflect whatever that list holds
	 * when they are next bound.
	 */
	public ManageFamilyAdapter(Context context,List<FamilyInfos> familylist) {
		this.mContext=context;
		bitmapUtils = new BitmapUtils(mContext);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.img_header_s)
		.showImageForEmptyUri(R.drawable.img_header_s)
		.showImageOnFail(R.drawable.img_header_s)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.build();
		inflater = LayoutInflater.from(mContext);
		this.familylist1=familylist;
	}

	@Override
	public int getCount() {
		return familylist1.size();
	}

	@Override
	public Object getItem(int position) {
		return familylist1.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an item's id changes if it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manage_ditail, null);
			holder = new ViewHolder();

			holder.mFamily_manage_photo=(ImageView)convertView.findViewById(R.id.family_manage_photo);
			holder.mFamily_manage_name=(TextView)convertView.findViewById(R.id.family_manage_name);
			holder.mFamily_manage_size=(TextView)convertView.findViewById(R.id.family_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// URL is the download endpoint, the family's stored picture path, a width parameter and an
		// image file type; every row asks for the same width.
		bitmapUtils.display(holder.mFamily_manage_photo, head + familylist1.get(position).getPictureUrl() + "&width=" + Setting.family_value_m+"&fileType=image");

		holder.mFamily_manage_name.setText(familylist1.get(position).getFamilyName());
		// The label wraps the member count, e.g. a count of 4 gives 家庭成员4人.
		holder.mFamily_manage_size.setText("家庭成员"+familylist1.get(position).getFamilyMemberCount()+"人");
		return convertView;
	}

	class ViewHolder {
		ImageView mFamily_manage_photo;
		TextView mFamily_manage_name;
		TextView mFamily_manage_size;


	}


}
