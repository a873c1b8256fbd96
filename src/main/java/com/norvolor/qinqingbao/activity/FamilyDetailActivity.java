/*
 * Shows one family's profile and lets the logged-in user apply to join it. onCreate binds the
 * views, then initDate strips the display prefix from the incoming id and queries the family by id
 * and user id. The JSON reply fills the header fields, the member photo strip and the join button.
 * Member photo URLs are collected into photos before MyHorizontalAdapter is attached, and the
 * adapter reads that list for each row. The static isExist records whether the current user is
 * already a member and decides whether the join button sends an apply request.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyDetail;
import com.norvolor.qinqingbao.bean.Members;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家庭详细信息界面
 */
public class FamilyDetailActivity extends Activity
{
	private ImageView image_back,mFamily_information_picture;
	private TextView mFamilydetail_name, mFamily_information_introductions, mFamily_information_create_date,
			mFamily_information_id;
	private TextView mApply_join;
	private HorizontalListView lv_user_select;
	private ImageView iv;
	private List<Members> mMembers_list;
	private List<FamilyDetail> mFamilyDetail_list;
	/**
	 * This is the download endpoint prefix: each image URL is this plus a server path, with width
	 * and fileType parameters appended at display time.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=";
	private String URL;
	private String mApplyJoinURL;
	private Setting setting;
	private Context mContext;
	public BitmapUtils bitmapUtils;
	/**
	 * Because it is static, it is shared across instances; it is reset to null at the start of
	 * each successful parse, before the members are scanned.
	 */
	public static String isExist;
	private List<String> photos;
	private Bitmap bitmap;
	private int screenWidth;
	private MyHorizontalAdapter myHorizontalAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		/* 将当前activity加入到容器中，便于从一处点击退出就能直接退出应用程序 */
		MyApplication.getApplication().addActivity(FamilyDetailActivity.this);
		setContentView(R.layout.activity_family_detail);
		mContext = FamilyDetailActivity.this;
		initView();
		initDate();
	}

	private void initView()
	{
		image_back = (ImageView) findViewById(R.id.image_back);
		mFamily_information_picture = (ImageView) findViewById(R.id.family_information_picture);
		mFamilydetail_name = (TextView) findViewById(R.id.familydetail_name);
		mFamily_information_introductions = (TextView) findViewById(R.id.family_information_introductions);
		mFamily_information_create_date = (TextView) findViewById(R.id.family_information_create_date);
		mFamily_information_id = (TextView) findViewById(R.id.family_information_id);
		mApply_join = (TextView)findViewById(R.id.apply_join);
		lv_user_select = (HorizontalListView) findViewById(R.id.userphoto_scrolllist);
		// Created here so the list exists before the request callback adds to it and before the
		// adapter's getCount reads it.
		photos = new ArrayList<String>();
	}

	private void initDate()
	{
		setting = new Setting(FamilyDetailActivity.this);
		bitmapUtils = new BitmapUtils(FamilyDetailActivity.this);
		Intent intent = getIntent();
		// The extra is the scanned family QR text, "NorvolorF_<id>"; the prefix is dropped here and
		// added back for display below.
		final String familyId = intent.getStringExtra("familyId").substring("NorvolorF_".length());
		System.out.println(familyId);
		image_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				finish();
			}});
		RequestParams params = new RequestParams();
		URL = Setting.BASE_URL+"/familyAction/queryFamilyById.action?";
		params.addQueryStringParameter("familyId", familyId);
		params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+"");
		HttpUtilsRequest.getJsonStringMethod(params, URL, new HttpUtilsRequestCallback()
		{
			@Override
			public void httpUtilsRequestCallback(int status, String result)
			{
				// Status 0 is treated as success; any other status only shows the query-failed
				// toast and leaves the screen open with empty fields.
				if (status == 0)
				{
					// The literal text -1 marks an unknown id, and the screen closes right after
					// the toast.
					if(result.equals("-1")){
						Toast.makeText(mContext, "没有此Id的家庭信息", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						try
						{
							JSONObject jsonObject = new JSONObject(result.toString());
							List<FamilyDetail> familyDetail_list = new ArrayList<FamilyDetail>();
							List<Members> mMembers_list = new ArrayList<Members>();
							String familyID = jsonObject.getString("familyID");
							String pictureURL = jsonObject.getString("pictureURL");
							String familyName = jsonObject.getString("familyName");
							String createDate = jsonObject.getString("createDate");
							// Keeps the first ten characters, the yyyy-MM-dd part of a timestamp;
							// a shorter value throws StringIndexOutOfBoundsException, which the
							// JSONException catch does not handle.
							String dateTime = createDate.substring(0, 10);
							String familyMemberCount = jsonObject.getString("familyMemberCount");
							String descriptionInfo = jsonObject.getString("descriptionInfo");
							String members = jsonObject.getString("members");
							/* 解析familymenbers数组中的数据 */
							mMembers_list = JSON.parseArray(members, Members.class);
							DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.build();
							// The family picture is cached in memory and on disk, honours EXIF
							// orientation, and is requested at width family_value_m.
							ImageLoader.getInstance().displayImage(head+pictureURL+"&width="+Setting.family_value_m+"&fileType=image", mFamily_information_picture,options);
							isExist = null;
							mFamilydetail_name.setText(familyName);
							mFamily_information_introductions.setText(descriptionInfo);
							mFamily_information_create_date.setText(dateTime);
							mFamily_information_id.setText("NorvolorF_"+familyID);
							LayoutInflater inflater = LayoutInflater.from(mContext);
							View userphotoView = inflater.inflate(R.layout.family_detail_userphoto, null);
							if (mMembers_list != null)
							{
								for (int i = 0; i < mMembers_list.size(); i++)
								{
									// Example: members flagged F, T, F give F, then T, and T then
									// stays, because once the value is T no later member replaces
									// it. So the result is T if any member is T, otherwise the
									// last member's flag.
									if(isExist == null){
										isExist = mMembers_list.get(i).getIsExist();
									}else if(!isExist.equals("T")){
										isExist = mMembers_list.get(i).getIsExist();
									}
									// The path is stored without a width; getView appends
									// person_value_s when it displays the photo.
									photos.add(head+mMembers_list.get(i).getPhoto());
								}
								myHorizontalAdapter = new MyHorizontalAdapter();
								lv_user_select.setAdapter(myHorizontalAdapter);
								// Putting the constant first avoids a NullPointerException when
								// the member list was empty and isExist stayed null; in that case
								// neither branch runs and the button keeps its layout defaults.
								if("T".equals(isExist)){
									mApply_join.setText("已是家庭成员");
									mApply_join.setClickable(false);
								}else if("F".equals(isExist)){
									mApply_join.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v)
										{
											RequestParams params = new RequestParams();
											mApplyJoinURL = Setting.BASE_URL+"/userFamilyApplyAction/userApply.action";
											params.addQueryStringParameter("userId", setting.getLoginInfo().getId()+"");
											params.addBodyParameter("familyId", familyId);
											params.addBodyParameter("applyDetail", null+"");
											HttpUtilsRequest.getJsonStringMethod(params, mApplyJoinURL,new HttpUtilsRequestCallback(){
												@Override
												public void httpUtilsRequestCallback(int status, String result)
												{
													if(status==0){
														// The reply must parse as an integer: 1 means the
														// application was recorded, and any other number is
														// reported as a duplicate; non-numeric text throws
														// NumberFormatException.
														if(Integer.parseInt(result)==1){
															Toast.makeText(mContext, "已发送申请，请等待处理!", Toast.LENGTH_SHORT).show();
														}else{
															Toast.makeText(mContext, "不能重复申请！", Toast.LENGTH_SHORT).show();
														}
													}else{
														Toast.makeText(mContext, "申请失败！", Toast.LENGTH_SHORT).show();
													}
												}});
										}});
									}
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
				}
				}else
				{
					Toast.makeText(mContext, "查询失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Feeds the horizontal member strip from photos; rows are identified only by position, so
	 * getItem and getItemId return fixed values.
	 */
	class MyHorizontalAdapter extends BaseAdapter{
		@Override
		public int getCount()
		{
			return photos.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;
			// Reuses a recycled row when one is given and inflates item_image only for new rows,
			// then rebinds the image for this position.
			if(convertView == null){
				convertView = View.inflate(FamilyDetailActivity.this, R.layout.item_image , null);
			}
			imageView = (ImageView) convertView.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(photos.get(position)+"&width="+ Setting.person_value_s+"&fileType=image" , imageView);
			return convertView;
		}
		
	}
}
