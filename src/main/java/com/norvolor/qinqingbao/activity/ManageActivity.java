/*
 * Shows the signed-in user's families in a drag-to-reorder list and offers buttons to create a
 * family or join one through the scanner. The list is fetched from the server on start and again
 * on resume when HomeFragment.isFamilyListChanged is set. Tapping a row stores that family as
 * current in Setting and opens FamilyManagerActivity. A drop builds the new comma-separated id
 * order and posts it, and only the success callback applies the same move to the local list
 * through the Handler. HomeFragment.isNotification is shared state that decides whether the
 * reminder dot is shown.
 */
package com.norvolor.qinqingbao.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.ManageFamilyAdapter;
import com.norvolor.qinqingbao.bean.FamilyInfos;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.HomeFragment;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.ui.ListViewInterceptor;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.zxing.CaptureActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭管理界面
 */
public class ManageActivity extends ListActivity {
	private ListViewInterceptor listview;
	private List<FamilyInfos> familylist1;
	private ManageFamilyAdapter adapter;
	private Setting setting;
	private TextView tvCreateFamily;
	private TextView tvJoinFamily;
	private ImageView apply_remind;
	private String type;
	private HttpUtils httpUtils;
	private String familyInfoURL;
	/**
	 * Empty by default, so the equals checks in initData work without a null test; only
	 * "join_family" and "notification" change behavior.
	 */
	private String openType = "";
	private static final int SUCCESS = 0;
	private HttpHelper http = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_family);
		setting = new Setting(this);
		// A missing extra leaves openType as "".
		if (getIntent().getStringExtra("openType") == null) {} else {
			openType = getIntent().getStringExtra("openType");
		}
		initView();
		initData();
	}
	private void initView() {
		listview = (ListViewInterceptor) getListView();
		tvCreateFamily = (TextView) this
				.findViewById(R.id.manage_create);
		// The icon size is parsed as an integer from a string resource and used for both width and
		// height.
		setDrawableLeft(
				tvCreateFamily,
				Integer.parseInt(this.getResources().getString(
						R.string.famin_manager_button_icon)));
		tvJoinFamily = (TextView) this
				.findViewById(R.id.join_family);
		setDrawableLeft(
				tvJoinFamily,
				Integer.parseInt(this.getResources().getString(
						R.string.famin_manager_button_icon)));
		apply_remind = (ImageView) this.findViewById(R.id.apply_remind);
		// The reminder dot follows the static flag; onResume repeats this check.
		if (HomeFragment.isNotification) {
			apply_remind.setVisibility(View.VISIBLE);
		} else {
			apply_remind.setVisibility(View.GONE);
		}
		tvCreateFamily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ManageActivity.this,
						AddFamilyActivity.class));
			}
		});
		tvJoinFamily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the scanner with the same "family" extra that initData sends for the
				// join_family entry.
				Intent intent = new Intent();
				intent.setClass(ManageActivity.this, CaptureActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("family", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void initData() {
		// join_family opens the scanner at once while the list request still runs; notification
		// forces the dot on whatever the flag says.
		if (openType.equals("join_family")) {
			Intent intent = new Intent();
			intent.setClass(this, CaptureActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("family", "1");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (openType.equals("notification")) {
			apply_remind.setVisibility(View.VISIBLE);
		}
		requestFamilyListSet();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a network connection a tap only shows a toast and the current family is
				// left unchanged.
				if (!CheckNetwork.isNetworkConnected(ManageActivity.this)) {
					Toast.makeText(
							ManageActivity.this,
							"亲~您的手机还没有联网，火速去设置吧！",
							Toast.LENGTH_SHORT).show();
				} else {
					// The row position indexes familylist1 directly, which holds because the
					// adapter is built from this list and the Handler reorders the same list.
					setting.setCurrentFamilyId(familylist1.get(position).getId());
					setting.setCurrentFamilyName(familylist1.get(position)
							.getFamilyName());
					Intent intent = new Intent(ManageActivity.this,
							FamilyManagerActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取家庭列表
	 */
	private void requestFamilyListSet() {
		// Starts with an empty list so the field is never null; a successful response replaces it
		// entirely.
		if (familylist1 == null) {
			familylist1 = new ArrayList<FamilyInfos>();
		}
		RequestParams params = new RequestParams();
		familyInfoURL = Setting.BASE_URL_OPENFIRE
				+ "/plugins/chatlogs/getuserfamily";
		params.addQueryStringParameter("userId",
				String.valueOf(setting.getLoginInfo().getId()));
		HttpUtilsRequest.getJsonStringMethod(params, familyInfoURL,
				new HttpUtilsRequestCallback() {
					@Override
					public void httpUtilsRequestCallback(int flag, String result) {
						// Flag 0 is the success path; clearing isFamilyListChanged stops onResume
						// from fetching again, and an empty body means the user has no family yet.
						if (flag == 0) {
							HomeFragment.isFamilyListChanged = false;
							if (result.equals("")) {
								ToastUtil.showToast(ManageActivity.this,
										"还没创建家庭");
							} else {
								try {
									// A new adapter is built for every response, and the drop
									// listener is attached only once rows exist; a parse error is
									// printed and the old list stays.
									familylist1 = JSONObject.parseArray(result,
											FamilyInfos.class);
									adapter = new ManageFamilyAdapter(
											ManageActivity.this, familylist1);
									setListAdapter(adapter);
									listview.setDropListener(onDrop);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							ToastUtil.showToast(ManageActivity.this, "无家庭信息");
						}
					}
				});
	}

	/**
	 * Takes the TextView's existing left drawable (index 0) and gives it square bounds of width by
	 * width; the view must already have a left drawable, since setBounds is called on it.
	 */
	public void setDrawableLeft(TextView tx, int width) {
		Drawable drawable = tx.getCompoundDrawables()[0];
		drawable.setBounds(0, 0, width, width);
		tx.setCompoundDrawables(drawable, null, null, null);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (HomeFragment.isNotification) {
			apply_remind.setVisibility(View.VISIBLE);
		} else {
			apply_remind.setVisibility(View.GONE);
		}
		// Refetches only when another screen has set the changed flag.
		if (HomeFragment.isFamilyListChanged) {
			requestFamilyListSet();
		}
	}

	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.manage_image_back:
			finish();
			break;
		case R.id.im_notifaction:
			// Clearing the static flag keeps the dot hidden on later resumes as well.
			HomeFragment.isNotification = false;
			apply_remind.setVisibility(View.GONE);
			startActivity(new Intent(ManageActivity.this,
					PersonNotificationActivity.class));
			break;
		default:
			break;
		}
	}
	private Message msg;
	/**
	 * Applies a move the server accepted. With [A,B,C,D], from 1 to 3 removes B, giving [A,C,D],
	 * then inserts at to-1=2, giving [A,C,B,D]; from 3 to 1 removes D and inserts at 1, giving
	 * [A,D,B,C].
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				int from = msg.arg1;
				int to = msg.arg2;
				FamilyInfos item = familylist1.get(from);
				familylist1.remove(from);
				// from equal to to never gets here, because drop returns before sending.
				if (from > to) {
					familylist1.add(to, item);
				} else if (from < to) {
					familylist1.add(to - 1, item);
				}
				adapter.familylist1 = familylist1;
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reordering posts to BASE_URL, while the list is read from BASE_URL_OPENFIRE.
	 */
	private String orderUrl = Setting.BASE_URL
			+ "/familyAction/orderFamily.action";
	/**
	 * Builds the id order that the Handler will reproduce locally. fomouseID holds the dragged id;
	 * when from > to the target slot is met before the dragged row, so "#" stands in and is
	 * replaced once the id is known. Ids [10,20,30,40] with from 3 and to 1 give "10,#,20,30,",
	 * which becomes "10,40,20,30,".
	 */
	private ListViewInterceptor.DropListener onDrop = new ListViewInterceptor.DropListener() {
		@Override
		public void drop(final int from, final int to) {
			if (from == to) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			String fomouseID = "";
			// When from < to the loop reaches the dragged row first, so its id is already set
			// before the target slot.
			if (from < to){
				fomouseID="";
			}else{
				fomouseID="#";
			}
			for (int i = 0; i < familylist1.size(); i++) {
				// The dragged row is skipped at its old place and written again at the target
				// slot.
				if (i == from) {
					fomouseID = familylist1.get(i).getId() + "";
				} else {
					if (i == to) {
						sb.append(fomouseID + ",");
					}
					sb.append(familylist1.get(i).getId() + ",");
				}
			}
			// A drop on the last row gives to == size, a slot after every row.
			if (to == familylist1.size()) {
				sb.append(fomouseID + ",");
			}
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", setting.getLoginInfo().getId()
					+ "");
			// The string keeps its trailing comma.
			params.addBodyParameter("familyIds",
					sb.toString().replace("#", fomouseID));
			httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST, orderUrl, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String message) {
							// On failure the local list is left in its old order.
							ToastUtil.showToast(ManageActivity.this, "网络异常！");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// from and to are captured finals, so the Handler repeats on the main
							// thread exactly the move that was posted.
							msg = Message.obtain();
							msg.what = SUCCESS;
							msg.arg1 = from;
							msg.arg2 = to;
							handler.sendMessage(msg);
						}
					});
		}
	};
}
