/*
 * Lists the logged-in user's favorites and lets the user open or delete them. HttpHelper returns
 * results through callbacks, which pass them as Messages to the handler; the handler replaces or
 * edits the collections list and refreshes the adapter. Deleting takes two taps on the same row's
 * icon, the first to arm it and the second to send the request. Tapping a row opens a detail
 * screen chosen by the favorite's type.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.CollectionListAdapter;
import com.norvolor.qinqingbao.bean.CollectionBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class CollectionActivity extends Activity implements View.OnClickListener,HttpHelper.StateListener2, CollectionListAdapter.RemoveCollectionListener, AdapterView.OnItemClickListener {
	
	private ImageView back;
	private ListView listView;
	private CollectionListAdapter adapter = null;
	/**
	 * Stays -1 while no row is armed for deletion; otherwise it is the position whose icon was
	 * tapped once.
	 */
	private int choosePosition = -1;
	/**
	 * Holds the icon showing the armed state, so it can be reset when a different row is armed.
	 */
	private ImageView lastView = null;
	private HttpHelper helper;
	private RequestParams params;
	private Setting setting;
	private List<CollectionBean> collections;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		
		initView();
		initData();
	}

	public void initView(){
		back = (ImageView) findViewById(R.id.collection_activity_back);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.collection_activity_listview);
	}
	
	public void initData(){
		setting = new Setting(this);
		helper = new HttpHelper(this);
		params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		// The favorites are parsed only after the response arrives, so collections and adapter
		// stay null until message 2 is handled.
		helper.queryUserFavorite(params,this);
		listView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection_activity_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so list and
	 * adapter changes run on the UI thread.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// obj is the favorite captured when the delete request was sent.
				collections.remove(msg.obj);
				// The armed position is cleared because positions after the removed row move up by
				// one.
				adapter.setChoosePosition(-1);
				adapter.setCollections(collections);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// The JSON array response is parsed into a new list, and a new adapter is built
				// from it.
				collections = JSONArray.parseArray(String.valueOf(msg.obj), CollectionBean.class);
				adapter = new CollectionListAdapter(CollectionActivity.this, collections);
				adapter.setRemoveCollectionListener(CollectionActivity.this);
				listView.setAdapter(adapter);
				break;
			}
		}
	};
	@Override
	public void doRemove(final int position, ImageView imageView) {
		// Example: tapping row 2 arms it and shows the delete image; tapping row 5 then resets row
		// 2's icon and arms row 5; tapping row 5 again sends the delete request and disarms.
		if(choosePosition == position){
			choosePosition = -1;
			lastView = null;
			doRemoveOperation(position);
			imageView.setImageResource(R.drawable.family_address_delete);
		}else{
			choosePosition = position;
			if(lastView!=null){
				lastView.setImageResource(R.drawable.family_address_delete);
			}
			lastView = imageView;
			imageView.setImageResource(R.drawable.delete);
		}
	}
	
	public void doRemoveOperation(final int position){
		params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		// The bean is captured now so the success message can remove the same object later, even
		// if positions have changed by then.
		final CollectionBean bean = collections.get(position);
		params.addBodyParameter("feedId", String.valueOf(collections.get(position).getFeedId()));
		HttpHelper.StateListener removed = new HttpHelper.StateListener() {
			@Override
			public void onResponse(int flag) {
				// Flag 1 means deleted, 0 means the server refused, and 2 means a network failure;
				// any other value does nothing.
				if(flag ==1){
					Message message = Message.obtain();
					message.what = 1;
					message.obj = bean;
					handler.sendMessage(message);
				}else if(flag == 0){
					ToastUtil.showToast(CollectionActivity.this, "取消收藏失败");
				}else if(flag == 2){
					ToastUtil.showToast(CollectionActivity.this, getString(R.string.network_error));
				}
			}
		};
		// A post goes by its feedId; any other favorite (their feedId is 0) by its own favid.
		if ("N".equals(collections.get(position).getFavoriteType())) {
			helper.delUserFavorite(params, removed);
		} else {
			params.addBodyParameter("favid", String.valueOf(collections.get(position).getFavid()));
			helper.deleteUserFavorite(params, removed);
		}
	}

	@Override
	public void onResponse(int flag, String result) {
		// Any flag other than 1 is reported as a network error.
		if(flag == 1){
			Message message = Message.obtain();
			message.what = 2;
			message.obj = result;
			handler.sendMessage(message);
		}else{
			ToastUtil.showToast(CollectionActivity.this, getString(R.string.network_error));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CollectionBean data = collections.get(position);
		Intent intent=new Intent();  
		// "N" favorites open the post detail for a result, passing the row position and from=1;
		// every other type opens the simple detail screen with only the bean.
		if("N".equals(data.getFavoriteType())){
			intent.setClass(CollectionActivity.this, PublishHistoryDetail.class);
	        Bundle bundle=new Bundle(); 
	        bundle.putSerializable("data", data);
	        bundle.putInt("position", position);
	        bundle.putInt("from", 1);
	        intent.putExtras(bundle); 
	        this.startActivityForResult(intent, 0);
		}else{
			intent.setClass(CollectionActivity.this, CollectionNoNewsDetailActivity.class);
	        Bundle bundle=new Bundle(); 
	        bundle.putSerializable("data", data);
	        intent.putExtras(bundle); 
	        CollectionActivity.this.startActivity(intent);
		}
	}
}
