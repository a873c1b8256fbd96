/*
 * Searches families and people by a typed keyword and shows the results in two lists. The search
 * button refuses a keyword equal to the login user's nickname. Otherwise it sends the keyword with
 * the user id and current family id, and getHttpFamily parses the reply's "users" and "familys"
 * fields and rebuilds both adapters. A press that no view handles hides the keyboard.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.SerchFamilyAdapter;
import com.norvolor.qinqingbao.adapter.SerchPersonAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.bean.SerchFamilyInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**搜索添加家庭*/
public class SerchFamilyActivity extends Activity {
	
	private Context mContext;
	private Button mApply_join;
	private EditText mFamilyname_serch;
	private ImageView btn;
	private ImageView mSerch_btn;
	private ListView mFamily_list;
	private ListView mPerson_list;
	private SerchFamilyAdapter mSerchFamilyAdapter;
	private SerchPersonAdapter mSerchPersonAdapter;
	
	/**
	 * Static, so it outlives this activity and other classes can read it. Each initView and each
	 * parsed reply replaces it.
	 */
	public static List<SerchFamilyInfo> list =null;
	private List<MobileInfo> listPerson = null;
	private Setting setting ;
	private InputMethodManager manager; // 关闭输入法
	private HttpUtils httpFamily;
	private String mApplyJoinURL = null;
	private String keywords = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serch_family);
		MyApplication.getApplication().addActivity(this);
		mContext = this;
		
		setting = new Setting(this); 
		
		initView();
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		mPerson_list = (ListView) findViewById(R.id.family_person_list); // 家庭成员
		mFamily_list = (ListView) findViewById(R.id.family_list); // 家庭
		
		list = new ArrayList<SerchFamilyInfo>();
		listPerson = new ArrayList<MobileInfo>();

		mFamilyname_serch = (EditText) findViewById(R.id.familyname_serch); // 家庭名称
		mApply_join = (Button) findViewById(R.id.apply_join);	// 加入家庭请求
		btn = (ImageView) findViewById(R.id.back_btn);
		// Read once during setup. The search click reads the field's text again.
		keywords = mFamilyname_serch.getText().toString().trim();
		mSerch_btn = (ImageView) findViewById(R.id.serch_btn);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SerchFamilyActivity.this.finish();
			}
		});
		
		mSerch_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the trimmed text with the login nickname. An exact match only shows a
				// toast and sends nothing.
				if (mFamilyname_serch.getText().toString().trim().equals(setting.getLoginInfo().getNickName())) {
					Toast.makeText(mContext, "不能输入自己名称", Toast.LENGTH_SHORT).show();
				} else {
				
					// getHttpFamily sends through this field, so it must be set before that call.
					httpFamily = new HttpUtils();
					RequestParams params = new RequestParams();
					// The keyword goes in the POST body, while the user and family ids go in the
					// query string.
					params.addBodyParameter("keywords", mFamilyname_serch.getText().toString().trim());
					params.addQueryStringParameter("userID", setting.getLoginInfo().getId() + "");
					params.addQueryStringParameter("familyId", setting.getCurrentFamilyId() + "");
					getHttpFamily(params);
				}
			}
		});
		
	}
	
	private void getHttpFamily(RequestParams params) {
		httpFamily.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL + "/familyAction/queryFamilyAndUsers.action", params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// On an empty body the earlier lists are bound again; if the JSON parse
					// fails empty lists are bound.
					if (!TextUtils.isEmpty(responseInfo.result)){
						JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
						// getString throws JSONException if "users" or "familys" is missing. The
						// adapters below are still rebuilt.
						String users = jsonObject.getString("users");
						String familys = jsonObject.getString("familys");
						// fastjson turns each field's JSON text into a list of beans.
						listPerson = JSON.parseArray(users, MobileInfo.class);
						list = JSON.parseArray(familys, SerchFamilyInfo.class);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					listPerson = new ArrayList<MobileInfo>();
					list = new ArrayList<SerchFamilyInfo>();
					Toast.makeText(mContext, "查无此家庭或人，请确认后重新输入后查找", Toast.LENGTH_SHORT).show();
				}
				// Runs after both a parsed reply and a parse failure, so the lists always show the
				// latest values, possibly empty.
				mSerchPersonAdapter = new SerchPersonAdapter(mContext, listPerson);
				mPerson_list.setAdapter(mSerchPersonAdapter);
				mSerchFamilyAdapter = new SerchFamilyAdapter(mContext, list);
				mFamily_list.setAdapter(mSerchFamilyAdapter);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the same message as an empty result and leaves the lists
				// as they were.
				Toast.makeText(mContext, "查无此家庭或人，请确认后重新输入后查找", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches no child view consumed reach here. On a press down with a focused view, the
		// keyboard is hidden.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
