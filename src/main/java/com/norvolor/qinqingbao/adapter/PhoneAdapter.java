/*
 * Shows phone contacts grouped under pinyin-initial headers. Each row has an avatar, name and
 * number, plus either a selection checkbox or a fixed text for contacts already flagged as
 * friends. The constructor records where each initial first appears; getView binds a row and
 * decides its header by comparing its sort letter with the previous row's. Checkbox states live in
 * mSelectMap keyed by the MobileInfo object, so they survive view recycling, and callers read the
 * choices through getmSelectMap. isEnabled disables friend rows.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneAdapter extends BaseAdapter {
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private String[] sections;// 存放存在的汉语拼音首字母

	private Context context;

	private LayoutInflater inflater;

	private List<MobileInfo> list;

	/**
	 * This flag and used below are scratch copies of the current row's flags, overwritten on each
	 * bind; they carry nothing between rows.
	 */
	private boolean isZone;

	private boolean used;

	/**
	 * Selection state per contact; a contact missing from the map counts as unchecked.
	 */
	private Map<MobileInfo, Boolean> mSelectMap = new HashMap<MobileInfo, Boolean>();

	public Map<MobileInfo, Boolean> getmSelectMap() {
		return mSelectMap;
	}

	/**
	 * Replacing the map also redirects listeners already attached to rows, because they read this
	 * field each time a box changes.
	 */
	public void setmSelectMap(Map<MobileInfo, Boolean> mSelectMap) {
		this.mSelectMap = mSelectMap;
	}

	// 手机格式正则表达式
	private String telRegex = "[1][358]\\d{9}";

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	/**
	 * With a null context nothing is set up and getCount reports zero rows.
	 */
	public PhoneAdapter(Context con, List<MobileInfo> list) {
		super();
		if (con != null) {
			context = con;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_header_s)
					.showImageForEmptyUri(R.drawable.img_header_s)
					.showImageOnFail(R.drawable.img_header_s).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.resetViewBeforeLoading(true).build();
			inflater = LayoutInflater.from(context);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			// One slot per row. Only rows that start a new initial get a value; the others stay
			// null. Sorts A, A, B give sections [A, null, B] and alphaIndexer {A=0, B=2}.
			sections = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音首字母
				String currentStr = list.get(i).getSort();
				// 上一个汉语拼音首字母，如果不存在为“ ”
				String sort;
				if (i - 1 >= 0) {
					sort = list.get(i - 1).getSort();
				} else {
					// The first row is compared with a space, so a first row whose sort is a
					// letter opens a section.
					sort = " ";
				}
				if (currentStr != null && sort != null
						&& !sort.equals(currentStr)) {

					// 存放存在的汉语拼音首字母和与之对应的列表位置
					String name = list.get(i).getSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return context != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.addfriends_ditail, null);
			holder = new ViewHolder();

			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.iamge = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.radBtn);
			holder.unknow = (TextView) convertView.findViewById(R.id.unKnow);

			holder.unRegist = (TextView) convertView.findViewById(R.id.unRegist);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A nonzero contact id shows the unRegist text; id 0 hides it.
		if(list.get(position).getId() != 0){
			holder.unRegist.setVisibility(View.VISIBLE);
			holder.unRegist.setText("恩纽");
		}else{
			holder.unRegist.setVisibility(View.GONE);
			holder.unRegist.setText("恩纽");
		}
		isZone = list.get(position).isZone();

		if (!isZone) {
			ImageLoader.getInstance().displayImage(
					Setting.BASE_DOWNLOAD_URL + list.get(position).getPhoto() + "&width=" + Setting.person_value_s+"&fileType=image",
					holder.iamge, options);
		} else {
			// Zone contacts use the bundled contact_photo. Cancelling first stops a load started
			// for this recycled view's earlier row from finishing later and replacing the local
			// picture.
			imageLoader.cancelDisplayTask(holder.iamge);
			Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.contact_photo);
			holder.iamge.setImageBitmap(photo);
		}
		used = list.get(position).isIsfriend();

		// Contacts flagged as friends lose the checkbox and show the unknow text; all others can
		// be picked.
		if (!used) {
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.unknow.setVisibility(View.GONE);
		} else {
			holder.unknow.setVisibility(View.VISIBLE);
			holder.mCheckBox.setVisibility(View.GONE);
		}

		if (list.get(position).getNickname() != null)
			holder.name.setText(list.get(position).getNickname());
		else
			holder.name.setText("");
		holder.phone.setText(list.get(position).getPhone());

		// The new listener is attached before setChecked, so any change that setChecked fires is
		// written for this row's contact, not for the contact the recycled view showed before.
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSelectMap.put(list.get(position), isChecked);
			}
		});
		// Restores the saved choice; a missing entry means false.
		holder.mCheckBox.setChecked(mSelectMap.containsKey(list.get(position)) ? mSelectMap.get(list.get(position)) : false);

		holder.unknow.setText(context.getResources().getString(R.string.unknow));
		// 当前汉语拼音首字母
		String currentStr = list.get(position).getSort();
		// 上一个汉语拼音首字母，如果不存在为“ ”
		String previewStr;
		if (position - 1 >= 0) {
			previewStr = list.get(position - 1).getSort();
		} else {
			previewStr = " ";
		}

		// The header shows only when the initial differs from the previous row's; a null on either
		// side hides it. Rows A, A, B show headers on rows 0 and 2.
		if (currentStr != null && previewStr != null) {

			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Friend rows can't be clicked, in line with their hidden checkbox.
		return !list.get(position).isIsfriend();
	}

	public static class ViewHolder {
		public TextView alpha;
		public ImageView iamge;
		public TextView name;
		public TextView phone;
		public TextView unknow;
		public CheckBox mCheckBox;
		public TextView unRegist;
	}
}
