/*
 * Lists the feeds the logged-in user has published. onCreate binds an adapter to a list and, when
 * a network is connected, posts the user id to the feed query endpoint; on success it appends the
 * parsed feeds. Tapping a row opens PublishHistoryDetail for that feed along with its position.
 * When the detail screen returns result code 1 with a delete flag, the row at that position is
 * removed locally without another request.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.PublishHistoryAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AllFamilyUserFeed;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户发布的历史记录
 */
public class PublishHistory extends Activity {
	private ListView listview_Publishhistory;
	private HttpUtils http;
	private PublishHistoryAdapter adapter;
	/**
	 * Backing list of the adapter; rows are looked up by position in it, so its order must match
	 * the ListView's.
	 */
	private List<AllFamilyUserFeed> list;
	private String url = Setting.BASE_URL + "/photo/queryUserFeeds.action";
	private Setting setting;
	private RelativeLayout rl_progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishhistory);
		
		// 将此Activity添加到List中
        MyApplication.getApplication().addActivity(this);
        
        setting = new Setting(this);
		
		http = new HttpUtils();
		list = new ArrayList<AllFamilyUserFeed>();
		listview_Publishhistory = (ListView) findViewById(R.id.listView_publishhistory);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		adapter = new PublishHistoryAdapter(this,list);
		listview_Publishhistory.setAdapter(adapter);

		// With no network nothing is requested and no message is shown; the list stays empty.
		if (CheckNetwork.isNetworkConnected(this)) {
			RequestParams params = new RequestParams();
			// Sent as a form body parameter named userID.
			params.addBodyParameter("userID", setting.getLoginInfo().getId()+"");
			getPublishHistoryJson(params,url);
		}
		
		listview_Publishhistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PublishHistory.this, PublishHistoryDetail.class);
				Bundle bundle = new Bundle();
				// The cast requires AllFamilyUserFeed to be Serializable; the position is passed
				// along so a delete result can find the row again.
				bundle.putSerializable("data", (Serializable) list.get(position));
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			}
		});
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only result code 1 for request 0 is handled. A missing delete flag defaults to false
			// and a missing position to -1, and either leaves the list unchanged; e.g. delete true
			// with position 3 removes the fourth row.
			if (requestCode == 0 && resultCode == 1) {
				boolean delete = data.getBooleanExtra("delete", false);
				int position = data.getIntExtra("position", -1);
				if (delete && position != -1) {
					list.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		public void clickButton(View v) {
			switch (v.getId()) {
			case R.id.imageView_publishhistory_search:
				Intent intent=new Intent(this,SearchHistoryActivity.class);
				startActivity(intent);
				break;
			case R.id.img_publishhistory_back:
				finish();
				break;
			default:
				break;
			}
	}

		/**
		 * Shows the progress overlay while the request runs and hides it on success or failure; a
		 * failure shows nothing else.
		 */
		private void getPublishHistoryJson(RequestParams params,String url) {
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				rl_progress.setVisibility(View.GONE);
			}
			
			@Override
			public void onStart() {
				rl_progress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				// Keeps the overlay visible during progress callbacks as well as after onStart.
				rl_progress.setVisibility(View.VISIBLE);
					}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					rl_progress.setVisibility(View.GONE);
					// An empty or null body is skipped. Otherwise the parsed feeds are appended
					// after any existing rows, and a parse error is only printed.
					if (!TextUtils.isEmpty(responseInfo.result)) {
						try {
							List<AllFamilyUserFeed> temp = JSON.parseArray(
									responseInfo.result,AllFamilyUserFeed.class);
							list.addAll(temp);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		});
	}
}
