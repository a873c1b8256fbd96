/*
 * Lets the user pick family members from a server list, with a horizontal strip of the chosen
 * avatars, and hands the picks back to the caller. onCreate takes any preselected members from the
 * "selectedUserList" extra, posts the login user's id to the server, parses the reply into
 * friendsList, checks the entries whose id matches a preselected one, and binds the list. Tapping
 * a row flips its check box, the entry's checked flag and its place in selectList, then refreshes
 * the strip adapter, which reads selectList directly. Typing in the search box installs a filtered
 * adapter over the same FriendInfo objects, with its own click handler. When the "isSingle" extra
 * is "T", checking a row first clears the other selections, and Confirm returns selectList under
 * "selectedList" with result code 202.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemindActivity extends Activity implements View.OnClickListener {

	
	private EditText et_search;
	private ListView lv;
	/**
	 * Full member list from the server. It stays null until a non-empty reply parses, and the
	 * search watcher checks for that before filtering.
	 */
	private List<FriendInfo> friendsList;
	private MyAdapter adapter;
	private InputMethodManager imm;
	private ImageView btn_back;
	private TextView confirm;
	private Setting setting;
	private TextView tv_title;
	private RelativeLayout remindSearchLayout;// 搜索框布局
    /**在icon下显示的对象*/
    private List<FriendInfo> selectList;
    /**
     * Strip adapter that reads selectList live and holds no copy, so it must be notified after
     * each change to selectList.
     */
    private MyHorizontalAdapter myHorizontalAdapter;
    private HorizontalListView lv_user_select;
    
	/**
	 * Holds one row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView tv_family;
		public ImageView iv_photo;
		public CheckBox cb_check;
	}
	
	private DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		MyApplication.getApplication().addActivity(this);
		
		setting = new Setting(this);
		
		// The caller's list becomes the selection list itself. A missing extra gives an empty
		// list, so selectList is never null.
		List<FriendInfo> list = (List<FriendInfo>)getIntent().getSerializableExtra("selectedUserList");
		if(list != null){
			selectList = list;
		}else{
			selectList = new ArrayList<FriendInfo>();
		}
		
		remindSearchLayout = (RelativeLayout)findViewById(R.id.remind_search_layout);
		// The search box is hidden only when "from" is "AddRemindActivity". With no "from" extra
		// the layout's own visibility stays.
		if(getIntent().getStringExtra("from") != null){
			if(getIntent().getStringExtra("from").equals("AddRemindActivity")){
				remindSearchLayout.setVisibility(View.GONE);
			}else{
				remindSearchLayout.setVisibility(View.VISIBLE);
			}
		}
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		lv = (ListView)findViewById(R.id.lv);
		lv_user_select = (HorizontalListView) findViewById(R.id.lv_user_select);
		
		btn_back = (ImageView)findViewById(R.id.btn_back);
		confirm = (TextView)findViewById(R.id.confirm);
		tv_title = (TextView)findViewById(R.id.tv_title);

		// Focus starts on the title rather than the search field.
		tv_title.setFocusable(true);
		tv_title.setFocusableInTouchMode(true);
		tv_title.requestFocus();
		et_search = (EditText)findViewById(R.id.et_search);
		et_search.addTextChangedListener(new Watcher());
		confirm.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		lv.setTextFilterEnabled(true);
		
		// Shared by both adapters: images are cached in memory and on disk, and EXIF orientation
		// is applied.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true).build();
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", setting.getLoginInfo().getId() + "");
		params.addBodyParameter("isFilter", "T");
		HttpUtils http = new HttpUtils();
		// Asynchronous call, so the row adapter and lv's listeners exist only after a successful
		// reply. Failure is ignored and leaves the list empty.
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getusersinfamily?", params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A reply of "[]", "[null]" or an empty body leaves friendsList null, so search
				// does nothing.
				if(!responseInfo.result.equals("[]") && !responseInfo.result.equals("[null]") && !responseInfo.result.equals("")){
					try{
						friendsList = JSON.parseArray(responseInfo.result, FriendInfo.class);
						// Matches by id because the preselected entries are separate objects from
						// the parsed ones. For example, a preselected id 7 checks every parsed
						// entry with id 7. The cost is selection size times list size.
						if (selectList != null && selectList.size() != 0) {
							for (int i = 0; i < selectList.size(); i++) {
								int id = selectList.get(i).getId();
								for (int j = 0; j < friendsList.size(); j++) {
									if (friendsList.get(j).getId() == id) {
										friendsList.get(j).setChecked(true);
									}
								}
							}
						}
						adapter = new MyAdapter(friendsList);
						lv.setAdapter(adapter);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								CheckBox checkBox = (CheckBox) view
										.findViewById(R.id.cb_check);
								// The loop sets f to the selectList entry with the same id (the
								// last one if several match), which may be a different object from
								// info.
								FriendInfo info = friendsList.get(position);
								FriendInfo f = null;
								for (int i = 0; i < selectList.size(); i++) {
									FriendInfo friendInfo = selectList.get(i);
									if (info.getId() == friendInfo.getId()) {
										f = friendInfo;
									}
								}
								if (checkBox.isChecked()) {
									checkBox.setChecked(false);
									info.setChecked(false);// 当前条目为未选中
									// If no entry matched, f is null and the list is left
									// unchanged.
									selectList.remove(f);
									myHorizontalAdapter
											.notifyDataSetChanged();
								} else {
									// Single mode clears the selection, every checked flag in the
									// adapter's list and each visible row's box, so afterwards
									// only the tapped row is checked.
									if (getIntent().getStringExtra("isSingle") != null && getIntent().getStringExtra("isSingle").equals("T")){
										// Removing a list from itself empties it.
										selectList.removeAll(selectList);
										List<FriendInfo> list = adapter.getList();
										for(FriendInfo fk : list){
											fk.setChecked(false);
										}
										// Only the rows on screen exist as children. Off-screen
										// rows take their state from isChecked when getView binds
										// them again.
										int count = lv.getChildCount();
										for(int z=0; z<count; z++){
											View v = lv.getChildAt(z);
											CheckBox cb_c = (CheckBox) v
													.findViewById(R.id.cb_check);
											cb_c.setChecked(false);
										}
									}
									checkBox.setChecked(true);
									info.setChecked(true);
									selectList.add(info);
									myHorizontalAdapter
											.notifyDataSetChanged();
								}
							}
						});
						// Any change in scroll state hides the soft keyboard opened from the
						// search field.
						lv.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,  //ListView滚动的时候隐藏键盘
									int scrollState) {
								imm.hideSoftInputFromWindow(
										et_search.getWindowToken(), 0);
							}

							@Override
							public void onScroll(AbsListView arg0, int arg1,
									int arg2, int arg3) {
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
		});
		
		// Bound right away with the current selectList, so preselected avatars show before the
		// server replies.
		myHorizontalAdapter = new MyHorizontalAdapter();
		lv_user_select.setAdapter(myHorizontalAdapter);
	}

	/**
	 * Row adapter over a list of FriendInfo. The full list and each search result get separate
	 * instances that share the same objects, so checked flags carry across filtering.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<FriendInfo> list;
		
		
		public List<FriendInfo> getList() {
			return list;
		}

		public void setList(List<FriendInfo> list) {
			this.list = list;
		}

		public MyAdapter(List<FriendInfo> list) {
			this.list = list;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder cvh;
			if (convertView == null) {
				cvh = new ViewHolder();
				convertView = View.inflate(RemindActivity.this,
						R.layout.item_lookable, null);
				cvh.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				cvh.cb_check = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				cvh.tv_family = (TextView) convertView
						.findViewById(R.id.tv_family);
				convertView.setTag(cvh);
			} else {
				cvh = (ViewHolder) convertView.getTag();
			}
			// Resets the default avatar first, so a recycled row does not show the previous
			// person's photo while the new one loads.
			cvh.iv_photo.setImageResource(R.drawable.img_header_b);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					Setting.BASE_DOWNLOAD_URL + "/" + list.get(position).getPhoto(),
					cvh.iv_photo, options);
			cvh.tv_family.setText(list.get(position).getNickname());
			// The check state comes from the model, not the view, so recycled rows show the right
			// state.
			cvh.cb_check.setChecked(list.get(position).isChecked());
			return convertView;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back://返回
			onBackPressed();
			break;
		case R.id.confirm:
			Intent intent = new Intent();
			// selectList is either a new ArrayList or a list read from a Serializable extra, so
			// the cast holds.
			intent.putExtra("selectedList", (Serializable)selectList);
			// The caller tells this result apart by code 202. Back goes through onBackPressed and
			// sends no list.
			setResult(202, intent);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	private class Watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The typed text is compiled with LITERAL, so characters such as '.' or '(' match only
			// themselves. An empty query matches every entry and restores the full list.
			String aa = s.toString();
			/**Pattern对象是一个正则表达式的编译表示*/
			Pattern p = Pattern.compile(aa, Pattern.LITERAL);
			List<FriendInfo> searchList = new ArrayList<FriendInfo>();
			FriendInfo info;
			String username;
			// Before the server list arrives there is nothing to filter.
			if(friendsList == null){
				return;
			}
			for (int i = 0; i < friendsList.size(); i++) {
				info = friendsList.get(i);
				// Phone and nickname are joined, so one match can span both. For example, phone
				// "138" and nickname "Li" give "138Li", which the query "8L" finds.
				username = info.getPhone() + info.getNickname();
				/**Matcher对象是对输入字符序列执行匹配操作的引擎*/
				Matcher m = p.matcher(username);
				if (m.find()) {
					searchList.add(info);
				}
			}
			// Each keystroke replaces lv's adapter and click listener. From then on, taps go
			// through this handler and searchList, not the one set in onCreate.
			final MyAdapter searchAdapter = new MyAdapter(searchList);
			lv.setAdapter(searchAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View view, int position, long arg3) {
							CheckBox checkBox = (CheckBox) view
									.findViewById(R.id.cb_check);
							// info is the same object as in friendsList, so flag changes here show
							// in the full list too.
							FriendInfo info = searchList.get(position);
							if (checkBox.isChecked()) {
								checkBox.setChecked(false);
								info.setChecked(false);// 当前条目为未选中
								// Removal is by id, since the entry in selectList may be a
								// different object from info.
								for (int i = 0; i < selectList.size(); i++) {
									if (selectList.get(i).getId() == info.getId()) {
										selectList.remove(i);
										break;
									}
								}
								myHorizontalAdapter.notifyDataSetChanged();
							} else {
								// Single mode clears flags across the whole friendsList, not just
								// the shown results, so hidden selections are dropped as well.
								if (getIntent().getStringExtra("isSingle") != null && getIntent().getStringExtra("isSingle").equals("T")){
									selectList.removeAll(selectList);
									for(FriendInfo fk : friendsList){
										fk.setChecked(false);
									}
									// Unchecks only the rows now on screen. The rest redraw from
									// their cleared flags.
									for(int z=0; z<lv.getChildCount(); z++){
										View v = lv.getChildAt(z);
										CheckBox cb_c = (CheckBox) v
												.findViewById(R.id.cb_check);
										cb_c.setChecked(false);
									}
								}
								checkBox.setChecked(true);
								info.setChecked(true);
								selectList.add(info);
								myHorizontalAdapter.notifyDataSetChanged();
							}
						}
					});
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
	/**在icon下显示自己人*/
    class MyHorizontalAdapter extends BaseAdapter {

		/**
		 * The count is read from selectList on each call, so notifyDataSetChanged picks up adds
		 * and removals.
		 */
		@Override
		public int getCount() {
			return selectList.size();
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
			// Reuses a recycled row when given one and inflates a new one only when needed.
			if(convertView == null){
				convertView = View.inflate(RemindActivity.this, R.layout.item_image, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					Setting.BASE_DOWNLOAD_URL + "/" + selectList.get(position).getPhoto(),
					imageView, options);
			return convertView;
		}
    	
    }
}
