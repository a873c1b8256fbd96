/*
 * Shows family search results, one row per SerchFamilyInfo, with a photo, name, id, the avatars of
 * the family's users, and either a join button or a label chosen by isUsed. The family photo loads
 * through xUtils BitmapUtils and the avatars through Universal Image Loader, using the placeholder
 * options built in the constructor. Both take their URL from head followed by the stored path.
 * Tapping the join button sends an apply request through HttpUtilsRequest with the logged-in
 * user's id from Setting, then shows a toast chosen by the result.
 */
package com.norvolor.qinqingbao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.SerchFamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserList;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.AutoWrapLinearLayout;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class SerchFamilyAdapter extends BaseAdapter {
	private List<SerchFamilyInfo> list;
	private LayoutInflater inflater;
	private SerchFamilyInfo mSerchFamilyInfo;

	private Context mContext;
	private int screenWidth;
	private boolean used;
	public BitmapUtils bitmapUtils;
	/**
	 * Image URLs are this prefix followed by the path stored on the item.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private List<UserList> userList;

	private Setting setting;

	/**
	 * Looked up again on every bind rather than kept in the ViewHolder, so it always points at the
	 * row currently being filled.
	 */
	private AutoWrapLinearLayout mUser_list;// 多余用户头像显示

	private String mApplyJoinURL = null;

	/**
	 * The context must be an Activity, because getView casts it to get the inflater for the avatar
	 * views.
	 */
	public SerchFamilyAdapter(Context context, List<SerchFamilyInfo> list) {
		setting = new Setting(context);
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		mContext = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		// The list must not be null; unlike the count in the reminder adapter, nothing guards it
		// here.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		this.userList = list.get(position).getUserList();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_serch, null);
			holder = new ViewHolder();
			holder.mFamily_photo = (ImageView) convertView
					.findViewById(R.id.family_photo);

			holder.mFamily_name = (TextView) convertView
					.findViewById(R.id.family_name);

			holder.mFamily_id = (TextView) convertView
					.findViewById(R.id.family_id);
			mUser_list = (AutoWrapLinearLayout) convertView
					.findViewById(R.id.user_list);

			holder.mApply_join = (Button) convertView
					.findViewById(R.id.apply_join);
			holder.mFamily_unknow = (TextView) convertView
					.findViewById(R.id.apply_unkonw);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			mUser_list = (AutoWrapLinearLayout) convertView
					.findViewById(R.id.user_list);
		}

		// Used items hide the join button and show the unknown label, others do the reverse; both
		// visibilities are set each time so recycled rows do not keep the previous state.
		used = list.get(position).isUsed();
		if (!used) {
			holder.mApply_join.setVisibility(View.VISIBLE);
			holder.mFamily_unknow.setVisibility(View.GONE);

		} else {
			holder.mFamily_unknow.setVisibility(View.VISIBLE);
			holder.mApply_join.setVisibility(View.GONE);
		}

		bitmapUtils.display(holder.mFamily_photo,
				head + list.get(position).getPictureURL());

		holder.mFamily_name.setText(list.get(position).getFamilyName());

		holder.mFamily_id.setText(list.get(position).getFamilyID() + "");
		holder.mApply_join.setText("申请加入");
		holder.mFamily_unknow.setText(mContext.getResources().getString(
				R.string.unknow));

		// Sets the wrap width from a fixed value less 20 dp, converted to pixels by DensityUtil.
		mUser_list.setLayoutWidth(720 - DensityUtil.dip2px(mContext, 20));
		// Clearing first stops avatars from a recycled row piling up alongside the new ones.
		mUser_list.removeAllViews();

		ArrayList<String> imgArray = new ArrayList<String>();
		List<UserList> userList = list.get(position).getUserList();
		if (userList != null) {

			for (int i = 0; i < userList.size(); i++) {

				// Inflated without attaching and then added explicitly, so each user gets one
				// image view loaded from head plus that user's photo path.
				ImageView iv = (ImageView) ((Activity) mContext)
						.getLayoutInflater().inflate(R.layout.user_photo,
								mUser_list, false);

				imageLoader.displayImage(head + userList.get(i).getPhoto(), iv,
						options);
				mUser_list.addView(iv);
				System.out.println(userList.size());
			}
		}

		holder.mApply_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				RequestParams params = new RequestParams();

				// The user id goes in the query string, while familyId and applyDetail go in the
				// body; null + "" makes applyDetail the four-letter string "null".
				mApplyJoinURL = Setting.BASE_URL
						+ "/userFamilyApplyAction/userApply.action";
				params.addQueryStringParameter("userId",
						setting.getLoginInfo().getId() + "");
				params.addBodyParameter("familyId", list.get(position)
						.getFamilyID() + "");
				params.addBodyParameter("applyDetail", null + "");

				HttpUtilsRequest.getJsonStringMethod(params, mApplyJoinURL,
						new HttpUtilsRequestCallback() {

							@Override
							public void httpUtilsRequestCallback(int code,
									String json) {
								// Only code 0 counts as success, and the json is then parsed as an
								// integer. 1 and 5 show the sent and already-sent toasts; 4 also
								// relabels the button and stops it taking clicks. Any other value
								// shows nothing.
								if (code == 0) {
									if (Integer.parseInt(json) == 1) {
										Toast.makeText(mContext, "已发送申请，请等待处理",
												Toast.LENGTH_SHORT).show();
									} else if (Integer.parseInt(json) == 5) {
										Toast.makeText(mContext, "已发送申请，请不要重复发送",
												Toast.LENGTH_SHORT).show();
									} else if (Integer.parseInt(json) == 4) {
										Toast.makeText(mContext, "您已是该家庭的用户",
												Toast.LENGTH_SHORT).show();
										holder.mApply_join.setText("您已加入该家庭");
										holder.mApply_join.setClickable(false);
									}
								} else {
									// Any non-zero callback code shows the failure toast.
									Toast.makeText(mContext, "申请失败",
											Toast.LENGTH_SHORT).show();}
							}
						});

			}
		});

		return convertView;
	}

	/**
	 * Holds the per-row views found once at inflation; the avatar container is not among them.
	 */
	class ViewHolder {
		TextView mFamily_id;
		Button mApply_join;
		TextView mFamily_name;
		ImageView mFamily_photo;
		ImageView mUser_photo;
		TextView mFamily_unknow;
	}
}
