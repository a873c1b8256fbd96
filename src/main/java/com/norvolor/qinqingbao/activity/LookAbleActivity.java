/*
 * Lets the user choose which of their family groups can see something, starting from a selection
 * passed in under "selectedFamilyList". It POSTs the logged-in user's id to the server, parses the
 * reply into familyList, marks the families whose ids appear in the incoming selection, and shows
 * them as a checkable list. Tapping a row, or the all-family row, flips the checked flags on the
 * FamilyInfo objects themselves. Confirm collects the checked families into the "selectedList"
 * extra with a label text and result code 201. familyList stays null until the request succeeds,
 * so the click handlers leave it alone until then.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LookAbleActivity extends Activity implements View.OnClickListener{
	
	private ListView listview;
	private CheckBox cb_allfamily;
	private TextView tv_confirm;
	private ImageView ibtn_back;
	private RelativeLayout rl_allfamily;
	
	private List<FamilyInfo> familyList;
	private List<FamilyInfo> selectedList;
	private MyAdapter adapter;
	
	private BitmapUtils bitmapUtil;
	private Setting setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = new Setting(this);
		setContentView(R.layout.activity_lookable);
		MyApplication.getApplication().addActivity(this);
		// A missing extra becomes an empty list, so the later size comparison and clear() never
		// meet null.
		List<FamilyInfo> list = (List<FamilyInfo>) getIntent().getSerializableExtra("selectedFamilyList");
		if(list!= null){
			selectedList = list;
		}else{
			selectedList = new ArrayList<FamilyInfo>();
		}
		bitmapUtil = new BitmapUtils(this);
		listview = (ListView)findViewById(R.id.listview);
		ibtn_back = (ImageView)findViewById(R.id.ibtn_back);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rl_allfamily = (RelativeLayout) findViewById(R.id.rl_allfamily);
		cb_allfamily = (CheckBox) findViewById(R.id.cb_allfamily);
		rl_allfamily.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
		
		// 获取家人信息
		RequestParams params = new RequestParams();
		// A logged-in user is expected here, because getId() is called straight on the stored
		// login info.
		params.addBodyParameter("userId", setting.getLoginInfo().getId()+"");
		HttpUtils xuitls = new HttpUtils();
		xuitls.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE+"/plugins/chatlogs/getuserfamily?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(LookAbleActivity.this, "获取家庭信息失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// An empty response body leaves familyList null, and the screen keeps an empty
					// list.
					if(!TextUtils.isEmpty(responseInfo.result)){
						familyList = JSON.parseArray(responseInfo.result, FamilyInfo.class);
						// Only the counts are compared, not the ids. For example, 3 families
						// fetched and 3 passed in starts the all-family box checked.
						if(familyList.size() == selectedList.size()){
							cb_allfamily.setChecked(true);
						}else{
							cb_allfamily.setChecked(false);
						}
						
						// Each incoming id is matched against every fetched family, so any family
						// sharing that id is marked too.
						if (selectedList != null && selectedList.size() != 0) {
							for (int i = 0; i < selectedList.size(); i++) {
								int id = selectedList.get(i).getId();
								for (int j = 0; j < familyList.size(); j++) {
									if(familyList.get(j).getId()==id){
										familyList.get(j).setChecked(true);
									}
								}
							}
						}
						adapter = new MyAdapter();
						listview.setAdapter(adapter);
						
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Both the row's checkbox and the model flag are flipped, so a
								// recycled row redrawn by getView shows the same state.
								CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
								FamilyInfo info = familyList.get(position);
								if(checkBox.isChecked()){
									checkBox.setChecked(false);
									info.setChecked(false);
								}else{
									checkBox.setChecked(true);
									info.setChecked(true);
								}
							}
						});
						
					}
				} catch (Exception e) {
					// Parse or UI errors are only printed, and familyList keeps whatever value it
					// had reached.
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.tv_confirm:
			// If the fetch has not finished, confirm closes the screen without setting a result.
			if(familyList!=null){
				Intent resultIntent = new Intent();
				// The list received from the caller is rebuilt in place from the current checked
				// flags.
				selectedList.clear();
				for (int i = 0; i < familyList.size(); i++) {
					FamilyInfo info = familyList.get(i);
					if(info.isChecked()){
						selectedList.add(info);
					}
				}
				resultIntent.putExtra("selectedList", (Serializable)selectedList);
				// Selecting nothing gets the same label as selecting everything. For example, 0 of
				// 4 checked and 4 of 4 checked both send the first text.
				if(familyList.size() == selectedList.size() || selectedList.size() == 0){
					resultIntent.putExtra("text","全部家庭可见");
				}else{
					resultIntent.putExtra("text","指定家庭可见");
				}
				setResult(201, resultIntent);
			}
			finish();
			break;
		case R.id.rl_allfamily:
			if(familyList!=null){
				// The header checkbox and every family's flag are set to the opposite of the
				// header's current state.
				if(cb_allfamily.isChecked()){
					cb_allfamily.setChecked(false);
					setChecked(false);
				}else{
					cb_allfamily.setChecked(true);
					setChecked(true);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Overwrites the flag on every family and asks the adapter to redraw, if it exists yet.
	 */
	private void setChecked(boolean isChecked){
		for(int i=0;i<familyList.size();i++){
			if(isChecked){
				familyList.get(i).setChecked(true);
			}else{
				familyList.get(i).setChecked(false);
			}
			if(adapter!=null) adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads rows directly from familyList. It is only built after familyList is assigned, so
	 * getCount never sees null.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return familyList.size();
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
			// Reuses RemindActivity's holder type for its iv_photo, cb_check and tv_family fields.
			RemindActivity.ViewHolder holder;
			if(convertView == null){
				holder = new RemindActivity.ViewHolder();
				convertView = View.inflate(LookAbleActivity.this, R.layout.item_lookable, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				holder.tv_family = (TextView) convertView.findViewById(R.id.tv_family);
				convertView.setTag(holder);
			}else{
				holder = (RemindActivity.ViewHolder) convertView.getTag();
			}
			// The default header image is set first, so a recycled row does not keep the previous
			// family's photo while the new one loads.
			holder.iv_photo.setImageResource(R.drawable.img_header_b);
			bitmapUtil.display(holder.iv_photo, Setting.BASE_DOWNLOAD_URL+"/"+familyList.get(position).getPictureURL());
			holder.cb_check.setChecked(familyList.get(position).isChecked());
			holder.tv_family.setText(familyList.get(position).getFamilyName());
			return convertView;
		}
	}
	
}
