/*
 * Lists the logged-in user's families and lets the user open one, create one or join one by
 * scanning. onActivityCreated binds the views. Each onResume refetches the list by user id from
 * the chatlogs plugin endpoint and rebuilds the adapter. Tapping a row stores that family's id and
 * name as current in Setting and opens FamilyManagerActivity.
 */
package com.norvolor.qinqingbao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.AddFamilyActivity;
import com.norvolor.qinqingbao.activity.FamilyManagerActivity;
import com.norvolor.qinqingbao.adapter.ManageFamilyAdapter;
import com.norvolor.qinqingbao.bean.FamilyInfos;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.zxing.CaptureActivity;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ManageListFragment extends Fragment {

	private View view;
	private TextView btn;
	private TextView mJoin_family;
	private Setting setting;
	private HttpHelper http = null;
	/**
	 * Replaced as a whole by each successful parse. The adapter is built from the same list, so a
	 * row position indexes it directly.
	 */
	private List<FamilyInfos> familylist1;
	private int familyId;
	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	private ManageFamilyAdapter adapter;

	private String type;
	private String familyInfoURL;
	private ListView listview;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The fragment must be created with an arguments Bundle; otherwise getArguments returns
		// null and this line throws.
		type = getArguments().getString("type");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = new Setting(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list starts empty and non-null, so it exists before the first response arrives.
		if (familylist1 == null) {
			familylist1 = new ArrayList<FamilyInfos>();
		}
		RequestParams params = new RequestParams();
		familyInfoURL = Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getuserfamily";

		params.addQueryStringParameter("userId", String.valueOf(setting.getLoginInfo().getId()));

		HttpUtilsRequest.getJsonStringMethod(params, familyInfoURL, new HttpUtilsRequestCallback() {

			@Override
			public void httpUtilsRequestCallback(int status, String result) {
				// Status 0 means success here. An empty body means the user has no families yet.
				if (status == 0) {
					//请求成功，result返回的是一个json数组
					if (result.equals("")) {
						ToastUtil.showToast(getActivity(), "还没创建家庭");
					} else {
						try {
							// If parsing fails, the exception is logged and the previous list and
							// adapter stay in place.
							familylist1 = JSONObject
									.parseArray(result, FamilyInfos.class);
							adapter = new ManageFamilyAdapter(getActivity(), familylist1);
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					//请求失败，显示toast
					ToastUtil.showToast(getActivity(), "无家庭信息");
					return;
				}

			}
		});

		// The listener is reattached on each resume; setting it again replaces the earlier one.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Without a network connection the current family is left unchanged and no screen
				// opens.
				if (!CheckNetwork.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), "亲~您的手机还没有联网，火速去设置吧！",
							Toast.LENGTH_SHORT).show();
				} else {
					setting.setCurrentFamilyId(familylist1.get(position).getId());
					setting.setCurrentFamilyName(familylist1.get(position).getFamilyName());
					Intent intent = new Intent(getActivity(), FamilyManagerActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.manage_family, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are bound here, after onCreateView, so listview exists before onResume sets its
		// adapter and listener.
		initView();
	}

	public void initView() {
		btn = (TextView) getView().findViewById(R.id.manage_create);
		// The string resource must hold a plain integer pixel size; any other text makes parseInt
		// throw NumberFormatException.
		String px = getResources().getString(R.string.famin_manager_button_icon);
		setDrawableLeft(btn, Integer.parseInt(px));
		mJoin_family = (TextView) getView().findViewById(R.id.join_family);
		listview = (ListView) getView().findViewById(android.R.id.list);
		setDrawableLeft(mJoin_family, Integer.parseInt(px));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), AddFamilyActivity.class));

			}
		});
		mJoin_family.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				Bundle bundle = new Bundle();
				// The scanner receives "family" = "1" in its extras.
				bundle.putString("family", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Resizes the TextView's existing left compound drawable to a px-by-px square and sets it
	 * back. The layout must define a left drawable, or getCompoundDrawables()[0] is null.
	 */
	public void setDrawableLeft(TextView tx, int px) {
		Drawable drawable = tx.getCompoundDrawables()[0];
		drawable.setBounds(0, 0, px, px);
		tx.setCompoundDrawables(drawable, null, null, null);
	}

}
