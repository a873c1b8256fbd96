/*
 * Runs a search screen. On creation it posts the logged-in user's id to the label endpoint, and
 * when the JSON reply arrives it turns each returned label into a toggleable tag in the flow
 * layout. The shared click listener makes the five time-range text views a single-choice group,
 * while label tags toggle independently of each other. When the find control is clicked,
 * clickButton gathers the typed text, the time code from getSelectResType and the comma-separated
 * label ids from getSelectLabel, and starts SearchNewsResultActivity with them as string extras.
 * Selection state is kept only in the views' selected flags, so both getters read the views
 * directly.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LableInfo;
import com.norvolor.qinqingbao.bean.Setting;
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

/****此界面为搜索历史记录界面*******/

public class SearchHistoryActivity extends Activity {

	/**
	 * Free-text search input, read as-is (possibly empty) when the find control is clicked.
	 */
	private EditText editText_searchhistory;
	private MyFlowLayout flowlayout_searchhistory;

	/**
	 * Time-range options kept mutually exclusive by the click listener and read back by
	 * getSelectResType through isSelected().
	 */
	private TextView text_alltime, text_onemonth, text_threemonth, text_halfyear, text_oneyear;
	/**
	 * Client used for the label request; it must be created before getLableInfo is called in
	 * onCreate.
	 */
	private HttpUtils http;   
	private BitmapUtils bitmapUtil;
	private Gson gson;
	/**
	 * Accumulates every label parsed from label responses; onSuccess adds to it before building
	 * the tag views.
	 */
	private List<LableInfo.Lable> lableList;
	private Setting setting;
	private Context mContext;
	private List<FamilyInfo> familyList;

	

	/**
	 * Base endpoint for the label query; the user id travels as a POST body parameter, not in this
	 * query string.
	 */
	private String getLableUrl = Setting.BASE_URL + "/userLabel/queryAll.action?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchhistory);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(this);
		mContext = this;
		// initViews runs right after setContentView because it looks views up in that layout and
		// attaches the time-range listener.
		initViews();
		gson = new Gson();
		lableList = new ArrayList<LableInfo.Lable>();

		// gson, lableList and http must all exist before the request below is sent, because its
		// success callback uses gson and lableList.
		http = new HttpUtils();

		RequestParams params = new RequestParams();
		// The user id comes from the stored login info; the same lookup is repeated in clickButton
		// for the search extras.
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		/********获取用户个人标签数据********/
		getLableInfo(params, getLableUrl);

		bitmapUtil = new BitmapUtils(this);
		familyList = new ArrayList<FamilyInfo>();

	}

	private void initViews() {
		editText_searchhistory = (EditText) findViewById(R.id.editText_searchhistory);
		flowlayout_searchhistory = (MyFlowLayout) findViewById(R.id.flowlayout_searchhistory);

		text_alltime = (TextView) findViewById(R.id.text_alltime);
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
	 * Dispatches by view id: the back image closes the screen, and the find text builds the search
	 * request; other ids are ignored.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.img_searchhistory_back:
			finish();
			break;
		case R.id.txt_searchhistory_find:
			Intent intent = new Intent(mContext, SearchNewsResultActivity.class);
			Bundle bundle = new Bundle();
			String userId = String.valueOf(setting.getLoginInfo().getId());
			String content = editText_searchhistory.getText().toString();
			// An empty string here covers both "all time" and no option selected, so the result
			// screen receives the same value either way.
			String timelimit = getSelectResType();
			// Ids of every selected label tag joined with commas, or an empty string when none is
			// selected.
			String labelId = getSelectLabel();
			bundle.putString("userId", userId);
			bundle.putString("content", content);
			bundle.putString("timelimit", timelimit);
			bundle.putString("labelId", labelId);
			intent.putExtras(bundle);
			// All four values are passed as strings under fixed keys that the result screen is
			// expected to read.
			startActivity(intent);
			break;
		}
	}

	/*****************添加个人常用标签***************/
	public void getLableInfo(RequestParams params, String hostUrl) {
		// The request is asynchronous, so the tags appear only after the reply arrives, and a
		// failure leaves the flow layout empty apart from showing a toast.
		http.send(HttpRequest.HttpMethod.POST, hostUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(SearchHistoryActivity.this, "网络异常！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply body is parsed into LableInfo, whose label list holds the entries
				// shown as tags.
				LableInfo lableInfo = gson.fromJson(responseInfo.result, LableInfo.class);
				lableList.addAll(lableInfo.label);
				// Builds one tag view per entry in the accumulated list, in list order, so the
				// flow layout shows them in the order the server returned them.
				for (int i = 0; i < lableList.size(); i++) {
					addLable(lableList.get(i));
				}
			}
		});
	}
	/************标签的点击监听********************/

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every case follows one pattern: if the clicked option is already selected, all five
			// are cleared; otherwise the clicked one is selected and highlighted and the other
			// four are cleared. After any click, at most one option is selected.
			switch (v.getId()) {
			case R.id.text_alltime:
				// Clicking the active option again clears the whole group. getSelectResType then
				// returns the empty string, the same value that selecting "all time" gives.
				if (text_alltime.isSelected()) {
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));

				} else {
					// The highlight is only the selected flag plus the red text color. The
					// background is reset to the same selector drawable on every view, so any
					// visual change from the background follows the selected state.
					text_alltime.setSelected(true);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(Color.parseColor("#ff0037"));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case R.id.text_onemonth:
				if (text_onemonth.isSelected()) {
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));

				} else {
					// Re-selecting this case's option leaves the others white and unselected, so
					// exactly one option ends up highlighted.
					text_alltime.setSelected(false);
					text_onemonth.setSelected(true);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(Color.parseColor("#ff0037"));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case R.id.text_threemonth:
				if (text_threemonth.isSelected()) {
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));

				} else {
					// Same single-choice step for the three-month option, which getSelectResType
					// maps to code 2.
					text_threemonth.setSelected(true);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(Color.parseColor("#ff0037"));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case R.id.text_halfyear:
				if (text_halfyear.isSelected()) {
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));

				} else {
					// Same single-choice step for the half-year option, which getSelectResType
					// maps to code 3.
					text_halfyear.setSelected(true);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(Color.parseColor("#ff0037"));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));
				}
				break;
			case R.id.text_oneyear:
				if (text_oneyear.isSelected()) {
					text_oneyear.setSelected(false);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(getResources().getColor(R.color.white));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));

				} else {
					// Same single-choice step for the one-year option, which getSelectResType maps
					// to code 4.
					text_oneyear.setSelected(true);
					text_oneyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_oneyear.setTextColor(Color.parseColor("#ff0037"));
					text_alltime.setSelected(false);
					text_alltime.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_alltime.setTextColor(getResources().getColor(R.color.white));
					text_onemonth.setSelected(false);
					text_onemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_onemonth.setTextColor(getResources().getColor(R.color.white));
					text_threemonth.setSelected(false);
					text_threemonth.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_threemonth.setTextColor(getResources().getColor(R.color.white));
					text_halfyear.setSelected(false);
					text_halfyear.setBackgroundResource(R.drawable.textbg_shape_selector);
					text_halfyear.setTextColor(getResources().getColor(R.color.white));
				}
				break;

			// Only the five time views get this listener, so other ids are not expected here.
			default:
				break;
			}
		}
	};

	/************************时间限定规则****************************/
	public String getSelectResType() {
		// Builds the time code from the selected flags. For example, with one month selected the
		// builder holds "1,", and trimming the last character gives "1".
		StringBuilder sb = new StringBuilder();
		sb.append("");
		// "All time" takes priority: it yields an empty string even if another flag were somehow
		// set.
		if (text_alltime.isSelected()) {
			sb.append("");
		}
		else {
			// The checks run in a fixed order, so if several flags were set the result would list
			// their codes ascending, such as "2,4".
			if(text_onemonth.isSelected()) {
				sb.append("1,");
			}
			if(text_threemonth.isSelected()) {
				sb.append("2,");
			}
			if(text_halfyear.isSelected()) {
				sb.append("3,");
			}
			if(text_oneyear.isSelected()) {
				sb.append("4,");
			}
			// Removes the trailing comma. When nothing is selected the builder is empty, so
			// nothing is trimmed and "" is returned.
			if(sb.length()>1) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	/************************标签选择规则****************************/

	public String getSelectLabel() {
		// Walks the flow layout's children, which addLable fills with one tag view per label.
		int id;
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < flowlayout_searchhistory.getChildCount(); i++) {
			if (flowlayout_searchhistory.getChildAt(i).isSelected()) {
				// Each tag must be a String holding an integer; the cast fails for another tag
				// type and Integer.valueOf throws for non-numeric text. Tags "3" and "7" selected
				// produce "3,7" after trimming.
				id = Integer.valueOf((String) flowlayout_searchhistory.getChildAt(i).getTag());
				sb.append(id + ",");
			}
		}
		// Same trailing-comma trim as the time code: a single selected id "5" becomes "5," and
		// then "5", and with no selection "" is returned.
		if(sb.length()>1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/********添加常用标签*************/
	
	private void addLable(final LableInfo.Lable addLable) {
		// Creates one tag view per label. Its selected flag is the only record of whether the
		// label is chosen for the search.
		final MySelectedTextView text = new MySelectedTextView(this);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margin and padding values are raw pixels, because MarginLayoutParams and setPadding take
		// pixels. The text size of 15 uses the default scaled unit of setTextSize(float).
		lp.setMargins(5, 5, 0, 0);
		text.setText(addLable.labelName);
		// getSelectLabel reads this tag back and parses it as an integer, so it must hold the
		// label's numeric id as a String.
		text.setTag(addLable.lebelID);
		text.setTextSize(15);
		text.setClickable(true);
		text.setTextColor(getResources().getColor(R.color.white));
		text.setBackgroundResource(R.drawable.textbg_shape_selector);
		text.setPadding(8, 3, 8, 3);
		text.setLayoutParams(lp);
		// The view is added before its listener is attached, and both happen on this one call, so
		// each tag is interactive as soon as it appears.
		flowlayout_searchhistory.addView(text);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tag toggles independently of the others, switching between white text when
				// unselected and pink when selected, so any number of labels can be chosen at
				// once.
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

	/********************回退********************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly, the same way the back image in clickButton
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returns false after finishing, so the key event is not reported as handled, but the
			// activity is already closing.
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
