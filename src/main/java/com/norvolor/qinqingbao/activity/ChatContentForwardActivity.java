/*
 * Lets the user pick families and individual family members to forward a chat image to, then hands
 * the picks to ChatUtils.ChatContentForward. onCreate loads the saved login and a Setting, builds
 * the views, then initData starts two POST requests whose callbacks fill familyList and
 * familyMemberList and refresh the horizontal family strip and the member grid. Tapping an item in
 * either toggles its checked flag, adds or removes a thumbnail in selected_family_list shown by
 * the top strip, and adds or removes a matching Person in toForwardPersonList, typed "F" for a
 * family or "S" for a member. The send button forwards that list together with the image taken
 * from the launching intent and closes the screen.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.ChatForwardPhotoAdapter;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.utils.ChatUtils;
import com.norvolor.qinqingbao.utils.DensityUtil;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all selection state in instance lists; the two inner adapters read familyList and
 * familyMemberList directly, so a callback that reassigns either field is picked up on the next
 * notifyDataSetChanged.
 */
public class ChatContentForwardActivity extends Activity {
	/**
	 * The image being forwarded, read from the intent extra "image" in onCreate and passed on only
	 * when send is pressed.
	 */
	private ShowImage showImage;

	/**
	 * 本地保存用户值的工具类 LoginInfo
	 */
	private static SharedPreferencesUtils sharePrefrencesUtils ;

	/**
	 * 当前登录用户信息
	 */
	private static LoginInfo info = null;

	/**
	 * 待转发对象的链表
	 */
	private List<Person>  toForwardPersonList;

	/**
	 * 图片加载工具
	 */
	private BitmapUtils bitmapUtil;

	/**
	 * 用于横向展示已经选择的图片资源的横向滚动条
	 */
	private HorizontalListView lv_selected_family_photo;

	/**
	 * 显示已选择图片的值
	 */
	private List<ShowImage> selected_family_list;

	/**
	 * 适配器 用于显示已经选择的家庭圈的缩略图
	 */
	private ChatForwardPhotoAdapter selected_family_photo_adapter;

	/**
	 * 家庭圈列表
	 */
	private List<FamilyInfo> familyList;

	/**
	 * GridView：用于加载所有家庭成员
	 */
	private GridView gridViewFamilyMember;

	/**
	 * GridView：所有家庭成员列表的长度
	 */
	private int gridViewHeight;

	/**
	 * 横向滚动条：用于加载家庭圈的相应信息
	 */
	private HorizontalListView listViewHorizontalFamily ;

	/**
	 * 家庭圈的适配器
	 */
	private FamilyListViewAdapter familyAdapter ;

	/**
	 * 家庭成员列表
	 */
	private List<FriendInfo> familyMemberList;

	/**
	 * gridViewFamilyMember的适配器
	 */
	private FamilyMemberGridViewAdapter familyMemberAdapter;

	/**
	 * 返回按钮
	 */
	private ImageButton backButton;

	/**
	 * 转发确定按钮
	 */
	private TextView forwardConfirmButton;

	/**
	 * 设置信息
	 */
	private Setting setting;

	private static final String TAG = "ChatContentForwardActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting must exist before initData runs, because both requests take the user id from
		// setting.getLoginInfo().
		setting = new Setting(this);
		sharePrefrencesUtils = new SharedPreferencesUtils(this);
		// The last saved user is kept in the static info field and passed to ChatUtils as the
		// third argument when forwarding.
		info = sharePrefrencesUtils.getLastUser();

		// The layout has to be inflated before initView, since findViewById only finds views of
		// the content view already set.
		setContentView(R.layout.activity_chat_content_forward);

		initView();
		// initData only starts the requests; both lists stay empty until the callbacks arrive, so
		// the strip and grid first show no items.
		initData();

		// The image is read after initData; only the send handler uses it, so this order does not
		// affect the requests.
		showImage = (ShowImage)getIntent().getSerializableExtra("image");


		Log.i(TAG, "===>path:"+showImage.getPhotoPath());
		Log.i(TAG, "===>url:"+showImage.getPhotoUrl());
		Log.i(TAG, "===>url:"+showImage.getPhotoUrl());
	}

	/**
	 * 初始化控件
	 */
	public void initView(){
		lv_selected_family_photo = (HorizontalListView) findViewById(R.id.chat_lv_selected_family);
		listViewHorizontalFamily = (HorizontalListView) findViewById(R.id.chat_famliy_list_selected_photo);
		gridViewFamilyMember = (GridView)findViewById(R.id.chat_content_forword_grid_family_member);
		forwardConfirmButton = (TextView)findViewById(R.id.chat_content_forward_send);
		backButton = (ImageButton)findViewById(R.id.chat_content_forward_ibtn_back);
		// Both buttons share one listener, which tells them apart by view id.
		forwardConfirmButton.setOnClickListener(click);
		backButton.setOnClickListener(click);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// Backs the thumbnail strip at the top; both item click handlers add entries to it and
		// remove them again by matching photo URL.
		selected_family_list = new ArrayList<ShowImage>();
		selected_family_photo_adapter = new ChatForwardPhotoAdapter(this,selected_family_list);
		selected_family_photo_adapter.notifyDataSetChanged();
		lv_selected_family_photo.setAdapter(selected_family_photo_adapter);

		bitmapUtil = new BitmapUtils(this);

		toForwardPersonList = new ArrayList<Person>();

		familyList = new ArrayList<FamilyInfo>();
		// The adapter starts on the empty familyList, so getCount returns 0 until the request
		// succeeds.
		familyAdapter = new FamilyListViewAdapter();
		listViewHorizontalFamily.setAdapter(familyAdapter);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		Log.i(TAG, "userID:"+String.valueOf(setting.getLoginInfo().getId()));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getuserfamily?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException listerror, String msg) {

				// On failure only a log line is written, so familyList stays empty and the family
				// strip shows nothing.
				Log.i(TAG, "=======>failed");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {

					// An empty body leaves the current familyList and the strip unchanged.
					if (!TextUtils.isEmpty(responseInfo.result)) {
						familyList = JSON.parseArray(responseInfo.result,FamilyInfo.class);
						// Every parsed family starts unchecked, so getView hides all check boxes
						// until the user taps one.
						for(int i=0;i<familyList.size();i++){
							FamilyInfo fi = familyList.get(i);
							fi.setChecked(false);
							familyList.set(i, fi);
						}
						familyAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					// A parse or adapter exception is only printed; familyList keeps whatever was
					// assigned before the throw.
					e.printStackTrace();
				}
			}
		});


		listViewHorizontalFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the row root of publish_family_item being a RelativeLayout.
				RelativeLayout layout = (RelativeLayout) view;
				CheckBox check = (CheckBox) layout.findViewById(R.id.cb_check);

				// The row's check box decides the direction; the model's checked flag is changed
				// to match, so a recycled row is redrawn correctly by getView.
				if (check.isChecked()) {
					//从列表中删除这个对象
					check.setChecked(false);
					check.setVisibility(View.GONE);
					familyList.get(position).setChecked(false);
					// Built exactly as on selection so equals can find the thumbnail: a picture
					// URL "p" gives BASE_DOWNLOAD_URL + "p&width=" + family_value_m +
					// "&fileType=image".
					String path = Setting.BASE_DOWNLOAD_URL + familyList.get(position).getPictureURL()+"&width="+ Setting.family_value_m+"&fileType=image";
					ShowImage tmp = null;
					// The loop keeps the last matching entry, and only that one entry is removed.
					for (int i = 0; i < selected_family_list.size(); i++) {
						ShowImage item = selected_family_list.get(i);
						if (item.getPhotoUrl().equals(path)) {
							tmp = item;
						}
					}
					if (tmp != null) {
						selected_family_list.remove(tmp);
						selected_family_photo_adapter.notifyDataSetChanged();
					}
					//从toForwardPersonList中删除该家庭
					removeFamilyObjFromPersonList(familyList.get(position));
				} else {
					familyList.get(position).setChecked(true);
					check.setVisibility(View.VISIBLE);
					check.setChecked(true);
					// Same URL construction as the removal branch, so a later untap finds this
					// entry.
					String path = Setting.BASE_DOWNLOAD_URL+ familyList.get(position).getPictureURL()+"&width="+ Setting.family_value_m+"&fileType=image";
					Log.i(TAG, "path :" + path);
					ShowImage item = new ShowImage();
					item.setPhotoUrl(path);
					item.setIsSelect(true);
					selected_family_list.add(item);
					selected_family_photo_adapter.notifyDataSetChanged();
					//添加该家庭到toForwardPersonList
					addFamilyObjToPersonList(familyList.get(position));
				}
			}
		});

		familyMemberList = new ArrayList<FriendInfo>();
		familyMemberAdapter = new FamilyMemberGridViewAdapter();
		gridViewFamilyMember.setAdapter(familyMemberAdapter);
		RequestParams paramsRequestFamilyMember = new RequestParams();
		paramsRequestFamilyMember.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		// Only the member request sends isFilter "T"; the family request sends userId alone.
		paramsRequestFamilyMember.addBodyParameter("isFilter", "T");
		Log.i(TAG, "userID:"+String.valueOf(setting.getLoginInfo().getId()));
		HttpUtils httpRequestFamilyMember = new HttpUtils();
		httpRequestFamilyMember.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getusersinfamily?", paramsRequestFamilyMember, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException listerror, String msg) {

				Log.i(TAG, "=======>failed");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (!TextUtils.isEmpty(responseInfo.result)) {
						familyMemberList = JSON.parseArray(responseInfo.result, FriendInfo.class);
						// Each member starts unchecked, so the grid's check boxes are hidden until
						// tapped.
						for(int i=0;i<familyMemberList.size();i++){
							FriendInfo fi = familyMemberList.get(i);
							fi.setChecked(false);
							familyMemberList.set(i, fi);
						}
						familyMemberAdapter.notifyDataSetChanged();
						// Called after the data changes so the grid's height is recomputed from
						// the new item count.
						setGridViewHeight(gridViewFamilyMember);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		gridViewFamilyMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RelativeLayout layout = (RelativeLayout) view;
				CheckBox check = (CheckBox) layout.findViewById(R.id.chat_forward_check);
				// Same toggle as the family strip, but keyed on the member's getPhoto and the grid
				// row's check box id.
				if (check.isChecked()) {
					//从列表中删除这个对象
					check.setChecked(false);
					check.setVisibility(View.GONE);
					familyMemberList.get(position).setChecked(false);
					// The thumbnail URL uses family_value_m as width, matching the add branch, so
					// the equality lookup succeeds.
					String path = Setting.BASE_DOWNLOAD_URL + familyMemberList.get(position).getPhoto()+"&width="+ Setting.family_value_m+"&fileType=image";
					ShowImage tmp = null;
					for (int i = 0; i < selected_family_list.size(); i++) {
						ShowImage item = selected_family_list.get(i);
						if (item.getPhotoUrl().equals(path)) {
							tmp = item;
						}
					}
					if (tmp != null) {
						selected_family_list.remove(tmp);
						selected_family_photo_adapter.notifyDataSetChanged();
					}
					//从toForwardPersonList中删除该成员
					removeFamilyMemberObjFromPersonList(familyMemberList.get(position));
				} else {
					familyMemberList.get(position).setChecked(true);
					check.setVisibility(View.VISIBLE);
					check.setChecked(true);
					String path = Setting.BASE_DOWNLOAD_URL + familyMemberList.get(position).getPhoto()+"&width="+ Setting.family_value_m+"&fileType=image";
					Log.i(TAG, "people photo path :"+path);
					ShowImage item = new ShowImage();
					item.setPhotoUrl(path);
					item.setIsSelect(true);
					selected_family_list.add(item);
					selected_family_photo_adapter.notifyDataSetChanged();
					//添加该成员到toForwardPersonList
					addFamilyMemberObjToPersonList(familyMemberList.get(position));

				}
			}
		});
	}

	/**
	 * 添加对转发的摘要信息
	 * @param familyObj
     */
	private void addFamilyObjToPersonList(FamilyInfo familyObj){
		// Builds a Person summary of a family; group type "F" keeps its removal from matching a
		// member that happens to share the same id.
		Person tmpPerson = new Person();
		tmpPerson.setId(familyObj.getId());
		tmpPerson.setGroupId(familyObj.getGroupId());
		tmpPerson.setName(familyObj.getFamilyName());
		tmpPerson.setGroupType("F");
		tmpPerson.setPhoto(familyObj.getPictureURL());
		toForwardPersonList.add(tmpPerson);
	}

	/**
	 * 删除对转发的摘要信息
	 * @param familyObj
     */
	private void removeFamilyObjFromPersonList(FamilyInfo familyObj){
		for(int i =0;i<toForwardPersonList.size();i++){
			Person tmpPerson = toForwardPersonList.get(i);
			// A family matches only when both the id and the "F" type agree.
			if(tmpPerson.getId() == familyObj.getId() && "F".equals(tmpPerson.getGroupType())){
				toForwardPersonList.remove(tmpPerson);
			}
		}
	}

	private void addFamilyMemberObjToPersonList(FriendInfo familyMemberObj){
		// Member summaries also carry the phone and are typed "S".
		Person tmpPerson = new Person();
		tmpPerson.setId(familyMemberObj.getId());
		tmpPerson.setGroupId(familyMemberObj.getGroupId());
		tmpPerson.setName(familyMemberObj.getNickname());
		tmpPerson.setPhoto(familyMemberObj.getPhoto());
		tmpPerson.setPhone(familyMemberObj.getPhone());
		tmpPerson.setGroupType("S");
		toForwardPersonList.add(tmpPerson);
	}

	/**
	 * 删除对转发的摘要信息
	 * @param familyMemberObj
     */
	private void removeFamilyMemberObjFromPersonList(FriendInfo familyMemberObj){
		for(int i =0;i<toForwardPersonList.size();i++){
			Person tmpPerson = toForwardPersonList.get(i);
			// A member matches only when both the id and the "S" type agree.
			if(tmpPerson.getId() == familyMemberObj.getId() && "S".equals(tmpPerson.getGroupType())){
				toForwardPersonList.remove(tmpPerson);
			}
		}
	}


	/**
	 * 适配器：家庭圈的适配器
	 */
	private class FamilyListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reads the familyList field at call time, so the list assigned in the request
			// callback is counted.
			return familyList.size();
		}
		@Override
		public Object getItem(int position) {
			// Placeholder values; the click handlers index familyList by position instead of going
			// through getItem.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its holder stored in the tag; a recycled row takes its
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ChatContentForwardActivity.this, R.layout.publish_family_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				holder.tv_family = (TextView) convertView.findViewById(R.id.tv_family);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The default header is set first so a recycled row does not show the previous
			// family's picture while bitmapUtil loads the new one.
			holder.iv_photo.setImageResource(R.drawable.img_header_b);
			// Unlike the selection paths, this display URL puts "/" before the picture URL.
			bitmapUtil.display(holder.iv_photo,  Setting.BASE_DOWNLOAD_URL+"/"+ familyList.get(position).getPictureURL()+"&width="+ Setting.family_value_m+"&fileType=image");
			// The check box is driven only by the model flag, which the click handler keeps in
			// step.
			if (familyList.get(position).isChecked()) {
				holder.cb_check.setChecked(true);
				holder.cb_check.setVisibility(View.VISIBLE);
			} else {
				holder.cb_check.setChecked(false);
				holder.cb_check.setVisibility(View.GONE);
			}
			// Names up to 6 characters show whole; longer ones show their first 5 characters plus
			// "..", so an 8-character name shows as 5 characters and "..".
			if (familyList.get(position).getFamilyName().length() <= 6) {
				holder.tv_family.setText(familyList.get(position).getFamilyName());
			}else{
				holder.tv_family.setText(familyList.get(position).getFamilyName().substring(0, 5) + "..");
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView iv_photo;
			public CheckBox cb_check;
			public TextView tv_family;
		}
	}

	/**
	 * 适配器：图片家庭成员的适配器
	 */
	private class FamilyMemberGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Counts the familyMemberList field, which the member callback replaces.
			return familyMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ChatContentForwardActivity.this, R.layout.chat_content_forward_choose_people_item, null);
				holder.ivPeoplePhoto = (ImageView) convertView.findViewById(R.id.chat_forward_people_photo);
				holder.cbCheck = (CheckBox) convertView.findViewById(R.id.chat_forward_check);
				holder.tvFamilyMember = (TextView) convertView.findViewById(R.id.chat_forward_people_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Default header first, for the same reason as in the family adapter.
			holder.ivPeoplePhoto.setImageResource(R.drawable.img_header_b);
			// Member photos load at the person_value_m width rather than the family one.
			bitmapUtil.display(holder.ivPeoplePhoto,  Setting.BASE_DOWNLOAD_URL+"/"+ familyMemberList.get(position).getPhoto()+"&width="+ Setting.person_value_m+"&fileType=image");
			if (familyMemberList.get(position).isChecked()) {
				holder.cbCheck.setChecked(true);
				holder.cbCheck.setVisibility(View.VISIBLE);
			} else {
				holder.cbCheck.setChecked(false);
				holder.cbCheck.setVisibility(View.GONE);
			}
			// A null nickname skips setting the text entirely; other names are trimmed with the
			// same 6-to-5 rule as family names.
			if(familyMemberList.get(position).getNickname()!=null){
				if (familyMemberList.get(position).getNickname().length() <= 6) {
					holder.tvFamilyMember.setText(familyMemberList.get(position).getNickname());
				}else{
					holder.tvFamilyMember.setText(familyMemberList.get(position).getNickname().substring(0, 5) + "..");
				}
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView ivPeoplePhoto;
			public CheckBox cbCheck;
			public TextView tvFamilyMember;
		}
	}

	/**
	 * 设置GridView的高度
	 * @param gridView
     */
	private void setGridViewHeight(GridView gridView){
		ListAdapter gridViewAdapter = gridView.getAdapter();
		// With no adapter there is nothing to measure, so the height is left alone.
		if (gridViewAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int gridViewNum = gridViewAdapter.getCount();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Each row is taken as 100 dp, converted to pixels for this screen.
		int gridItemHeight = DensityUtil.dip2px(this,100f);
		// Rows are the item count divided by columns, rounded up: 7 members in 4 columns give 2
		// rows, so 200 dp.
		totalHeight = gridItemHeight * (int)Math.ceil((double) gridViewNum/gridView.getNumColumns());

		params.height = totalHeight ;//设置高度
		gridView.setLayoutParams(params);
	}


	/**
	 * 设置监听器：回退按钮，转发按钮
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.chat_content_forward_ibtn_back:
					Log.i(TAG, "=====>in forward_back function.");
					finish();
					break;
				case R.id.chat_content_forward_send:
					// The send button is greyed while forwarding and turned back to its light
					// colour only if nothing was selected.
					forwardConfirmButton.setBackgroundColor(0xffcccccc);
					Log.i(TAG, "=====>in forward_send function.");
					// With no family or member selected a toast is shown and the screen stays
					// open.
					if(toForwardPersonList.size() != 0){
						// Forwards every selected family and member with the intent's image and
						// the saved user, then closes the screen.
						ChatUtils.ChatContentForward(toForwardPersonList,  showImage,info);
						finish();
					}else{
						Toast.makeText(ChatContentForwardActivity.this,"至少选择一个家人或家庭",Toast.LENGTH_SHORT).show();
						forwardConfirmButton.setBackgroundColor(0xfff8f8f8);
					}
					break;
				default:
					break;
			}
		}
	};
}
