/*
 * Builds a news search form from a keyword box, a row of five time-range toggles, label chips
 * loaded from one server and a horizontal strip of families loaded from another. onCreate starts
 * both requests. Their callbacks fill lableList and the flow layout, and replace familyList, which
 * FamilyAdapter and the search click then read. Time-range and label choices live in each view's
 * selected flag, while family choices live in each FamilyInfo's checked flag. On search,
 * clickButton turns these into comma-separated strings and passes them, with the user id and
 * keyword, in a Bundle to SearchNewsResultActivity.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LableInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.ui.MyFlowLayout;
import com.norvolor.qinqingbao.ui.MySelectedTextView;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.google.gson.Gson;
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
 * 新闻搜索
 */

public class SearchNewsActivity extends Activity {
	/**
	 * Time-range toggles whose selected flags getSelectResType reads; the click listener keeps at
	 * most one of them selected.
	 */
	private TextView text_alltime, text_onemonth, text_threemonth,
			text_halfyear, text_oneyear;
	private ImageButton show_remind_search;
	private EditText editText_searchnews;
	private TextView txt_searchnews_find;
	private MyFlowLayout flowlayout_searchnews;
	private String getNewsUrl = Setting.BASE_URL
			+ "/information/selectUserFeed.action";
	/**
	 * Label endpoint; its parameters travel in the POST body, not after the trailing question
	 * mark.
	 */
	private String getLableUrl = Setting.BASE_URL
			+ "/userLabel/queryAll.action?";
	private Gson gson;
	/**
	 * Receives every label from the label response, in order; each entry also becomes one chip in
	 * flowlayout_searchnews.
	 */
	private List<LableInfo.Lable> lableList;
	/**
	 * Shared client used by getLableInfo, so it must be created before that call in onCreate.
	 */
	private HttpUtils http;
	private Context mContext;
	private HorizontalListView lv_family;
	/**
	 * Replaced wholesale when the family response arrives; FamilyAdapter and clickButton read this
	 * field on each call, so they see the new list.
	 */
	private List<FamilyInfo> familyList;
	private BitmapUtils bitmapUtil;
	private Setting setting;
	private FamilyAdapter family_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchnews);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(SearchNewsActivity.this);
		mContext = this;
		// Must run before the adapter is attached and before any label response arrives, because
		// both use views found here; the shared click listener is already set because field
		// initializers run before onCreate.
		initViews();
		gson = new Gson();
		lableList = new ArrayList<LableInfo.Lable>();
		http = new HttpUtils();
		// 加载标签列表
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",
				String.valueOf(setting.getLoginInfo().getId()));
		// Asynchronous: chips appear only when the response arrives, so a search made earlier
		// sends an empty label string.
		getLableInfo(params, getLableUrl);

		bitmapUtil = new BitmapUtils(this);
		// Starts empty so that getCount returns 0 and a search reports no family until the family
		// response has been parsed.
		familyList = new ArrayList<FamilyInfo>();
		family_adapter = new FamilyAdapter();
		lv_family.setAdapter(family_adapter);

		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("userId",
				String.valueOf(setting.getLoginInfo().getId()));
		// A local client separate from the http field, used only for the family request.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE
				+ "/plugins/chatlogs/getuserfamily?", params1,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(SearchNewsActivity.this, "网络异常！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// An empty body leaves the current list untouched, so the strip stays
							// empty.
							if (!TextUtils.isEmpty(arg0.result)) {
								// If parsing throws, the assignment never happens and the catch
								// below keeps the previous list.
								familyList = JSON.parseArray(arg0.result,
										FamilyInfo.class);
								// Every family starts checked, so a search made without touching
								// the strip includes all of them.
								for (int i = 0; i < familyList.size(); i++) {
									FamilyInfo family = familyList.get(i);
									family.setChecked(true);
									familyList.set(i, family);
								}
								// Needed because the adapter only redraws on notification, even
								// though it already reads the new list.
								family_adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		lv_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cast relies on the root of search_news_family_item being a RelativeLayout.
				RelativeLayout relativeLayout = (RelativeLayout) arg1;
				CheckBox cb_check = (CheckBox) relativeLayout
						.findViewById(R.id.cb_check);
				// Updates both the visible checkbox and the model flag. clickButton reads the
				// flag, and getView restores the checkbox from it when rows are recycled. An
				// unchecked checkbox is hidden, so a visible check marks a chosen family.
				if (cb_check.isChecked()) {
					cb_check.setChecked(false);
					cb_check.setVisibility(View.GONE);
					familyList.get(arg2).setChecked(false);
				} else {
					familyList.get(arg2).setChecked(true);
					cb_check.setVisibility(View.VISIBLE);
					cb_check.setChecked(true);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		editText_searchnews = (EditText) findViewById(R.id.editText_searchnews);
		txt_searchnews_find = (TextView) findViewById(R.id.txt_searchnews_find);
		flowlayout_searchnews = (MyFlowLayout) findViewById(R.id.flowlayout_searchnews);
		text_alltime = (TextView) findViewById(R.id.text_alltime);
		lv_family = (HorizontalListView)findViewById(R.id.lv_family);
		// All five toggles share the single listener click, which works out which toggle was
		// tapped from the view id.
		text_alltime.setOnClickListener(click);
		text_onemonth = (TextView) findViewById(R.id.text_onemonth);
		text_onemonth.setOnClickListener(click);
		text_threemonth = (TextView) findViewById(R.id.text_threemonth);
		text_threemonth.setOnClickListener(click);
		text_halfyear = (TextView) findViewById(R.id.text_halfyear);
		text_halfyear.setOnClickListener(click);
		text_oneyear = (TextView) findViewById(R.id.text_oneyear);
		text_oneyear.setOnClickListener(click);
	}

	/**
	 * Dispatches on the id of the tapped view: back closes the screen, find starts a search.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.img_searchnews_back:
			finish();
			break;

		case R.id.txt_searchnews_find:// 点击搜索按钮
			// Joins the ids of checked families with commas and no trailing comma. For example,
			// checked ids 3 and 7 give "3,7", and a single checked id 5 gives "5".
			String familyIds_str = "";
			for (int i = 0; i < familyList.size(); i++) {
				if (familyList.get(i).isChecked()) {
					if (familyIds_str.equals("")) {
						familyIds_str = familyList.get(i).getId() + "";
					} else {
						familyIds_str = familyIds_str + ","
								+ familyList.get(i).getId();
					}
				}
			}
			// Empty when no family is checked, or when the family list has not arrived; no search
			// is started in either case.
			if (familyIds_str.equals("")) {
				ToastUtil.showToast(SearchNewsActivity.this, "至少选择一个家庭！");
			} else {
				Intent intent = new Intent(SearchNewsActivity.this,
						SearchNewsResultActivity.class);
				Bundle bundle = new Bundle();
				String userId = String.valueOf(setting.getLoginInfo().getId());
				String content = editText_searchnews.getText().toString();
				// An empty string when all-time or no range is selected, otherwise one code such
				// as "2".
				String timelimit = getSelectResType();
				// An empty string when no chip is selected.
				String labelId = getSelectLabel();
				bundle.putString("userId", userId);
				bundle.putString("content", content);
				bundle.putString("timelimit", timelimit);
				bundle.putString("labelId", labelId);
				// The result screen reads all five values under these exact keys.
				bundle.putString("familyIds", familyIds_str);
				intent.putExtras(bundle);
				startActivity(intent);
			}

			break;
		}
	}

	/**
	 * 获取标签内容
	 * 
	 * @param params
	 *            请求参数
	 * @param hostUrl
	 *            请求地址
	 */
	public void getLableInfo(RequestParams params, String hostUrl) {
		// Posts with the shared http client, and the callback builds one chip per label it
		// receives.
		http.send(HttpRequest.HttpMethod.POST, hostUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtil.showToast(SearchNewsActivity.this, "网络异常！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Expects a JSON object with a label array; a body that Gson cannot parse
						// throws inside the callback, because nothing here catches it.
						LableInfo lableInfo = gson.fromJson(arg0.result,
								LableInfo.class);
						lableList.addAll(lableInfo.label);
						// Iterates the whole lableList after appending, so chips are added in list
						// order.
						for (int i = 0; i < lableList.size(); i++) {
							addLable(lableList.get(i));
						}
					}
				});
	}

	/**
	 * 获取选中的时间范围
	 */
	public String getSelectResType() {
		// Maps the selected toggle to a code: one month is 1, three months 2, half a year 3 and
		// one year 4. All-time and no selection both give an empty string.
		StringBuilder resTypes = new StringBuilder();
		resTypes.append("");
		if (text_alltime.isSelected()) {
			resTypes.append("");
		} else {
			if (text_onemonth.isSelected()) {
				resTypes.append("1,");
			}
			if (text_threemonth.isSelected()) {
				resTypes.append("2,");
			}
			if (text_halfyear.isSelected()) {
				resTypes.append("3,");
			}
			if (text_oneyear.isSelected()) {
				resTypes.append("4,");
			}

			// Strips the trailing comma. For example, three months selected builds "2,", which
			// becomes "2"; an empty builder is left alone.
			if (resTypes.length() > 1) {
				resTypes.deleteCharAt(resTypes.length() - 1);
			}
		}
		return resTypes.toString();
	}

	/**
	 * 获取选中的标签
	 */
	public String getSelectLabel() {
		// Walks the chips in the order they were added, and collects the ids of selected ones from
		// their tags.
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < flowlayout_searchnews.getChildCount(); i++) {
			boolean isSelected = flowlayout_searchnews.getChildAt(i)
					.isSelected();
			if (isSelected) {
				// The tag was set from lebelID in addLable; the cast requires it to be a String
				// and Integer.valueOf requires it to be numeric, otherwise this throws.
				int lableId = Integer
						.valueOf((String) flowlayout_searchnews.getChildAt(i)
								.getTag());
				types.append(lableId + ",");
			}
		}
		// Removes the trailing comma. For example, selected tags "4" and "12" build "4,12," and
		// return "4,12".
		if (types.length() > 1) {
			types.deleteCharAt(types.length() - 1);
		}
		return types.toString();
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// All-time is a choice of its own: selecting it clears the four ranges, so
			// getSelectResType returns an empty string.
			case R.id.text_alltime:
				if (text_alltime.isSelected()) {
					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));

					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					text_alltime.setSelected(true);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(Color.parseColor("#ff0037"));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			// Same rule as all-time. Selecting one month deselects all-time and every other range,
			// leaving only code 1 for getSelectResType.
			case R.id.text_onemonth:
				if (text_onemonth.isSelected()) {
					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));

					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					text_alltime.setSelected(false);
					text_onemonth.setSelected(true);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(Color.parseColor("#ff0037"));
					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			// Same rule, for three months, code 2.
			case R.id.text_threemonth:
				if (text_threemonth.isSelected()) {
					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));

					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					text_threemonth.setSelected(true);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(Color.parseColor("#ff0037"));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));

					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			// Same rule, for half a year, code 3.
			case R.id.text_halfyear:
				if (text_halfyear.isSelected()) {
					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					text_halfyear.setSelected(true);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(Color.parseColor("#ff0037"));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			// Same rule, for one year, code 4.
			case R.id.text_oneyear:
				if (text_oneyear.isSelected()) {
					text_oneyear.setSelected(false);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(
							R.color.white));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					text_oneyear.setSelected(true);
					text_oneyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(Color.parseColor("#ff0037"));

					text_alltime.setSelected(false);
					text_alltime
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(
							R.color.white));

					text_onemonth.setSelected(false);
					text_onemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_threemonth.setSelected(false);
					text_threemonth
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(
							R.color.white));

					text_halfyear.setSelected(false);
					text_halfyear
							.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(
							R.color.white));
				}
				break;
			}
		}
	};

	/**
	 * 动态添加标签
	 */
	private void addLable(LableInfo.Lable addLable) {
		// Builds one selectable chip for a label and appends it to the flow layout; its tag
		// carries the label id for getSelectLabel.
		final MySelectedTextView text = new MySelectedTextView(this);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins and padding here are in pixels, while setTextSize(15) uses the default
		// scaled-pixel unit.
		lp.setMargins(5, 5, 0, 0);
		text.setText(addLable.labelName);
		text.setTag(addLable.lebelID);
		text.setTextSize(15);
		text.setClickable(true);
		text.setTextColor(getResources().getColor(R.color.white));
		text.setBackgroundResource(R.drawable.textbg_shape_selector);
		text.setPadding(8, 3, 8, 3);
		text.setLayoutParams(lp);
		// Chips are added after the flow layout's existing children; getSelectLabel reads every
		// child's selected flag and tag.
		flowlayout_searchnews.addView(text);

		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the chip's selected flag, which getSelectLabel reads, with pink text for
				// selected and white for unselected.
				if (v.isSelected()) {
					v.setSelected(false);
					text.setTextColor(getResources().getColor(R.color.white));
				} else {
					v.setSelected(true);
					text.setTextColor(getResources().getColor(R.color.pink));
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEffected=false;
		// Back closes the screen directly and returns false; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			keyEffected = false;
		} else {
			keyEffected = super.onKeyDown(keyCode, event);
		}
		return keyEffected;
	}
	/**
	 * Feeds the horizontal family strip from familyList. getItem and getItemId return
	 * placeholders, because the item click listener works from the position alone.
	 */
	private class FamilyAdapter extends BaseAdapter {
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
			ViewHolder holder;
			// Inflates a row only when there is no view to reuse, and caches its three child views
			// in a ViewHolder kept in the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SearchNewsActivity.this,
						R.layout.search_news_family_item, null);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.cb_check = (CheckBox) convertView
						.findViewById(R.id.cb_check);
				holder.tv_family = (TextView) convertView
						.findViewById(R.id.tv_family);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Sets the default avatar before starting the remote load, so a reused row does not
			// briefly show the previous family's photo.
			holder.iv_photo.setImageResource(R.drawable.img_header_b);
			bitmapUtil.display(holder.iv_photo, Setting.BASE_DOWNLOAD_URL + "/"
					+ familyList.get(position).getPictureURL() + "&width="
					+ Setting.family_value_m + "&fileType=image");

			// Reapplies check state from the model on every bind, because reused rows still carry
			// the last family's checkbox state.
			if (familyList.get(position).isChecked()) {
				holder.cb_check.setChecked(true);
				holder.cb_check.setVisibility(View.VISIBLE);
			} else {
				holder.cb_check.setChecked(false);
				holder.cb_check.setVisibility(View.GONE);
			}

			// Names of up to six characters are shown in full. Longer names keep their first five
			// characters plus "..", so an eight-character name shows five characters and two dots.
			if (familyList.get(position).getFamilyName().length() <= 6) {
				holder.tv_family.setText(familyList.get(position)
						.getFamilyName());
			} else {
				holder.tv_family.setText(familyList.get(position)
						.getFamilyName().substring(0, 5)
						+ "..");
			}
			return convertView;
		}

		/**
		 * Holds the three child views of one row so that rebinding avoids repeated findViewById
		 * calls.
		 */
		class ViewHolder {
			public ImageView iv_photo;
			public CheckBox cb_check;
			public TextView tv_family;
		}
	}
}
