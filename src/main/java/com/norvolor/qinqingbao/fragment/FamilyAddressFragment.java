/*
 * Shows the current family's saved addresses. getAddress posts the logged-in user id and current
 * family id to the server; on success the JSON reply is parsed into the list and a SUCCESS message
 * goes to the handler, which installs a new adapter and stretches the ListView to its full content
 * height, or shows the empty placeholder. Another screen can set the static refresh flag so the
 * next onResume fetches again.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.AddFamilyAddressActivity;
import com.norvolor.qinqingbao.adapter.FamilyAddressAdapter;
import com.norvolor.qinqingbao.bean.FamilyAddress;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FamilyAddressFragment extends Fragment{
	
	private static  final int SUCCESS = 1;
	private Setting setting;
	private Activity context;
	private HttpHelper helper;
	private List<FamilyAddress> list;
	private Message msg;
	private FamilyAddressAdapter adapter;
	/**
	 * Static so the static setListViewHeight can reach them; they hold the views of the most
	 * recently created fragment view.
	 */
	private static ListView listView;
	private static LinearLayout lly_noaddress;
	private LinearLayout lly_addfamilyaddress;
	private BroadcastReceiver broadcastReceiver;
	public static final String action = "address.action";
	/**
	 * Checked and cleared in onResume; setting it true makes the next resume reload the addresses
	 * once.
	 */
	public static Boolean refresh = false ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.family_address_fragment,container,false);
		listView =(ListView) view.findViewById(R.id.family_address_list);
		lly_noaddress = (LinearLayout) view.findViewById(R.id.lly_noaddress);
		lly_addfamilyaddress = (LinearLayout) view.findViewById(R.id.lly_addfamilyaddress);
		setting = new Setting(getActivity());
		list = new ArrayList<FamilyAddress>();
        initData();	
		return view;
	}
	public void initData(){
		IntentFilter filter = new IntentFilter(action);
		broadcastReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
		// Matched by unregisterReceiver in onDestroyView, which nulls the field so a second
		// teardown does nothing.
		context.registerReceiver(broadcastReceiver, filter );
		getAddress();	
		lly_addfamilyaddress.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddFamilyAddressActivity.class);
				startActivity(intent);				
			}
		});
		
	}
	private void getAddress(){
		helper = new HttpHelper(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("userID",String.valueOf(setting.getLoginInfo().getId()));
        params.addBodyParameter("familyID",String.valueOf(setting.getCurrentFamilyId()));
        helper.findFamilyAddressByFID(params, new HttpHelper.StateListener2() {
			
			@Override
			public void onResponse(int state, String msg) {
				// State 1 carries the address JSON, 0 means the family has no address yet and 2
				// means the query failed; other values are ignored.
				if (state == 1) {
					Log.i("infog", msg);
					try {
						if (list != null) {
							list.removeAll(list);							
						}
						
							// fastjson builds a new FamilyAddress list from the JSON array; if
							// parsing throws, the exception is only printed, no message is sent
							// and the screen keeps its previous content.
							list = JSON.parseArray(msg,FamilyAddress.class);
							FamilyAddressFragment.this.msg = Message.obtain();
							FamilyAddressFragment.this.msg.what = SUCCESS;
							// The result goes through the handler so adapter and view changes run
							// on the thread whose looper the handler bound to when the fragment
							// was created.
							handler.sendMessage(FamilyAddressFragment.this.msg);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}else if (state == 0) {
					lly_noaddress.setVisibility(View.VISIBLE);
					ToastUtil.showToast(context, "您还没有家庭地址");
				}else if (state == 2) {
					ToastUtil.showToast(context, "查询失败");

				}
			}
		});
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				if (list.size()>0) {
					// A fresh adapter is built for each result, then the ListView is resized so it
					// is tall enough to show every row.
					adapter = new FamilyAddressAdapter(getActivity(), list);
	            	listView.setAdapter(adapter);
	            	adapter.notifyDataSetChanged();
	            	setListViewHeight();
	            	lly_noaddress.setVisibility(View.GONE);
					
				}else {
					lly_noaddress.setVisibility(View.VISIBLE);
				}
	        	
				break;

			default:
				break;
			}
		}
	};
	public static  void setListViewHeight() {
		if (listView != null) {
			// Needs an adapter already set on listView, which the handler does before calling
			// this.
			if (listView.getAdapter().getCount() > 0) {

				int totalHeight = 0;
				ListAdapter adapter = listView.getAdapter();
				if (adapter == null) {
					return;
				}
				for (int i = 0; i < adapter.getCount(); i++) {
					// Each row is inflated and measured with unspecified size; e.g. three rows of
					// 80 px with a 2 px divider give 240 + 2 × 2 = 244 px.
					View listItem = adapter.getView(i, null, listView);
					if (listItem != null) {
						listItem.measure(0, 0);
						totalHeight += listItem.getMeasuredHeight();
					}
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight
						+ (listView.getDividerHeight() * (listView.getCount() - 1));
				listView.setLayoutParams(params);
			} else {
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// With no rows the list collapses to zero height and the placeholder is shown
				// instead.
				params.height = 0;
				listView.setLayoutParams(params);
				
				lly_noaddress.setVisibility(View.VISIBLE);
			}

		}

	}	
	
	
	@Override
	public void onDestroyView() {
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (refresh) {
			refresh = false;
			getAddress();
		}
	}

}
