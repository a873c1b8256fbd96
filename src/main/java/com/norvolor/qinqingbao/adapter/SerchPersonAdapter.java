/*
 * Shows person search results, one row per MobileInfo, with a photo, nickname, phone, and either
 * an invite button or a label chosen by isIsfriend. Tapping the invite button calls
 * sendInviteHttp, which gathers the invitee id plus the inviter's id, nickname and current family
 * id from Setting. It hands these to getInviteMethod, which POSTs them to the invite action. The
 * reply body is read as an integer and mapped to a toast, and a failed request shows a failure
 * toast.
 */
package com.norvolor.qinqingbao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.bean.SerchFamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class SerchPersonAdapter extends BaseAdapter {
	private List<MobileInfo> list;
	private LayoutInflater inflater;
	private SerchFamilyInfo mSerchFamilyInfo;
	private Setting setting;
	private HttpUtils invitehttp = null;

	private Context mContext;
	private int screenWidth;
	private boolean used;
	public BitmapUtils bitmapUtils;
	/**
	 * Photo URLs are this prefix, built from Setting.BASE_URL, followed by the stored photo path,
	 * whereas url below is built from HttpHelper.BASE_URL.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	/**
	 * Endpoint used for every invite this adapter sends.
	 */
	final String url = HttpHelper.BASE_URL
			+ "/userFamilyInviteAction/userInvite.action";
	

	private String mApplyJoinURL = null;

	public SerchPersonAdapter(Context context, List<MobileInfo> list) {
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_header_s)
				.showImageForEmptyUri(R.drawable.img_header_s)
				.showImageOnFail(R.drawable.img_header_s)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		mContext = context;
		this.list = list;
		// Setting supplies the logged-in user and the current family id each time an invite is
		// sent.
		setting  = new Setting(context);

	}

	@Override
	public int getCount() {
		// The list must not be null; nothing guards it here.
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

		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.search_person, null);

			holder = new ViewHolder();
			holder.mFamily_photo = (ImageView) convertView
					.findViewById(R.id.search_person_photo);

			holder.mFamily_name = (TextView) convertView
					.findViewById(R.id.search_person_name);

			holder.mFamily_id = (TextView) convertView
					.findViewById(R.id.search_person_phone);

			holder.mApply_join = (Button) convertView
					.findViewById(R.id.search_person_btn);
			holder.unknow = (TextView) convertView
					.findViewById(R.id.search_person_unknow);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Friends see the unknown label in place of the invite button; both visibilities are set
		// on every bind so recycled rows do not keep the previous state.
		used = list.get(position).isIsfriend();
		if (!used) {
			holder.mApply_join.setVisibility(View.VISIBLE);
			holder.unknow.setVisibility(View.GONE);

		} else {
			holder.unknow.setVisibility(View.VISIBLE);
			holder.mApply_join.setVisibility(View.GONE);
		}

		bitmapUtils.display(holder.mFamily_photo,
				head + list.get(position).getPhoto());

		holder.mFamily_name.setText(list.get(position).getNickname());

		holder.mFamily_id.setText(list.get(position).getPhone() + "");
		holder.mApply_join.setText("发邀请");
		holder.unknow.setText(mContext.getResources().getString(R.string.unknow));


		// Rebound in each getView call so the click uses the row's current position.
		holder.mApply_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sendInviteHttp(position);

			}
		});

		return convertView;
	}
	/**
	 * All four values travel as query parameters, with the numeric ids turned into strings by
	 * concatenation.
	 */
	private void sendInviteHttp(int position){
		List<MobileInfo> mlist = new ArrayList<MobileInfo>();
		int id = list.get(position).getId();
		// A new HttpUtils is created for each invite and must be assigned before getInviteMethod
		// runs, since that method sends through this field.
		invitehttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", id + "");
		params.addQueryStringParameter("inviter", setting.getLoginInfo().getId()+"");
		params.addQueryStringParameter("inviterName", setting.getLoginInfo().getNickName());
		params.addQueryStringParameter("familyId", setting.getCurrentFamilyId()+"");
		getInviteMethod(params,url);
	}
	private void getInviteMethod(RequestParams params, String url) {
		 // Sends the POST asynchronously; onStart and onLoading are left empty, so nothing is
		 // shown while the request runs.
		 invitehttp.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
								
								Log.i("我爱我家", responseInfo.result.toString());
								// The body must hold an integer: 1 shows the sent toast, 4 says
								// the friend already exists, and 5 says the friend cannot be
								// invited again. Any other value shows nothing.
								if (Integer.parseInt(responseInfo.result) == 1) {
									Toast.makeText(mContext, "邀请好友已发送，请等待处理",
											Toast.LENGTH_SHORT).show();
								}else if(Integer.parseInt(responseInfo.result) == 4){
									Toast.makeText(mContext, "该好友已存在", Toast.LENGTH_SHORT).show();
								}else if(Integer.parseInt(responseInfo.result) == 5){
									Toast.makeText(mContext, "不能重复邀请该好友", Toast.LENGTH_SHORT).show();
								}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Called when the request itself fails; the body is not read.
							Toast.makeText(mContext, "邀请好友失败",
									Toast.LENGTH_SHORT).show();
						}
					});
	}

	/**
	 * Holds the per-row views found once at inflation and reused through the tag.
	 */
	class ViewHolder {
		TextView mFamily_id;
		Button mApply_join;
		TextView mFamily_name;
		ImageView mFamily_photo;
		ImageView mUser_photo;
		TextView unknow;
	}
}
