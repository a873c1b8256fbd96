/*
 * Builds the search form for photos: a keyword box, a single time-range choice, tag-like labels
 * and a horizontal list of families, then hands the choices to SearchPhotoResultActivity. onCreate
 * sends two POST requests, one for labels and one for families; their callbacks fill the flow
 * layout and familyList, and all families start out checked. Selection state lives in the widgets
 * and the model: time ranges and labels use each view's selected flag, label ids ride on view
 * tags, and family choices sit in each FamilyInfo's checked flag. Pressing find reads all of these
 * back, joins the ids with commas and sends them in a Bundle.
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
 * 查找照片
 *
 */
public class SearchPhotoActivity extends Activity {
	private EditText editText_searchnews;
	private TextView txt_searchnews_find,text_alltime,text_onemonth,text_threemonth,text_halfyear,text_oneyear;
	private MyFlowLayout flowlayout_searchnews;
	private HttpUtils http;
	private String getNewsUrl = Setting.BASE_URL
			+ "/information/selectUserFeed.action";
	private String getLableUrl = Setting.BASE_URL
			+ "/userLabel/queryAll.action?";
	private Gson gson;
	private Context mContext;
	private Setting setting;
	private ImageButton show_remind_search;
	/**
	 * Shared by the family request callback (which replaces it), the row click listener and
	 * FamilyAdapter (which both read and flag its entries), and clickButton (which collects
	 * checked ids); it starts empty, so the list shows nothing until the family response arrives.
	 */
	private List<FamilyInfo> familyList;
	private BitmapUtils bitmapUtil;
	private FamilyAdapter family_adapter;
	private HorizontalListView lv_family;
	
	/**
	 * Filled only by the label response; each entry gets one view in flowlayout_searchnews.
	 */
	private List<LableInfo.Lable> lableList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchphoto);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(this);
		mContext = this;
		initViews();
		gson = new Gson();
		lableList = new ArrayList<LableInfo.Lable>();
		
		// getLableInfo sends through this field and its callback uses gson and lableList, so all
		// three are set before the call on the next lines.
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		
		getLableInfo(params,getLableUrl);
		
		bitmapUtil = new BitmapUtils(this);
		familyList = new ArrayList<FamilyInfo>();
		// The adapter reads the familyList field on every call, so it can be attached before the
		// family response arrives and still see the list that replaces it.
		family_adapter = new FamilyAdapter();
		
		lv_family.setAdapter(family_adapter);
		
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("userId",String.valueOf(setting.getLoginInfo().getId()));
		
		// A separate local instance, not the field used by getLableInfo; the family request goes
		// to the BASE_URL_OPENFIRE host rather than BASE_URL.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL_OPENFIRE + "/plugins/chatlogs/getuserfamily?", params1, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					if (!TextUtils.isEmpty(responseInfo.result)) {
						
						// Replaces the empty list with a new one; this works only because
						// FamilyAdapter reads the field instead of holding its own reference.
						familyList = JSON.parseArray(responseInfo.result, FamilyInfo.class);
						
						// Every family is marked checked, so by default the search covers all
						// families; set(i, family) writes the same object back.
						for (int i = 0; i < familyList.size(); i++) {
							FamilyInfo family = familyList.get(i);
							
							family.setChecked(true);
							
							familyList.set(i, family);
						}
						
						family_adapter.notifyDataSetChanged();
						
						
					}
					
				} catch (Exception e) {
					// A response that fails to parse leaves familyList as it was and says so.
					e.printStackTrace();
					ToastUtil.showToast(SearchPhotoActivity.this,"获取家庭列表失败！");
				}
			}
			
			// A failed request shows nothing and leaves familyList empty, so a later find ends in
			// the "choose at least one family" toast.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
		// Toggles both the row's checkbox and the model flag, so the next getView call draws the
		// row the same way; an unchecked box is hidden rather than shown empty. The cast relies on
		// each row's root being a RelativeLayout.
		lv_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				RelativeLayout rl_view = (RelativeLayout) view;
				
				CheckBox cb_check = (CheckBox) rl_view.findViewById(R.id.cb_check);
				
				if (cb_check.isChecked()) {
					cb_check.setChecked(false);
					cb_check.setVisibility(View.GONE);
					familyList.get(position).setChecked(false);
				}else
				{
					familyList.get(position).setChecked(true);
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
		// The time-range views all share the click listener; it is a field initializer, so it
		// already exists when onCreate calls this method.
		editText_searchnews = (EditText) findViewById(R.id.editText_searchnews);
		txt_searchnews_find = (TextView) findViewById(R.id.txt_searchnews_find);
		flowlayout_searchnews = (MyFlowLayout) findViewById(R.id.flowlayout_searchnews);
		
		text_alltime = (TextView) findViewById(R.id.text_alltime);
		lv_family = (HorizontalListView) findViewById(R.id.lv_family);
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
	 * Dispatches on the pressed view's id: back closes the screen, find builds the query and opens
	 * the results screen.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.img_searchnews_back:
			finish();
			break;

		case R.id.txt_searchnews_find:
			
			// Joins the ids of checked families with commas, with no trailing comma; e.g. ids 3,
			// 7, 9 with 7 unchecked give "3,9".
			String familyIds_str = "";
			for (int i = 0; i < familyList.size(); i++) {
				if (familyList.get(i).isChecked()) {
					if (familyIds_str.equals("")) {
						familyIds_str = familyList.get(i).getId()+"";
					}else
					{
						familyIds_str = familyIds_str+","+familyList.get(i).getId();
					}
				}
			}
			
			
			// An empty string means no family is checked; the results screen is never started
			// without at least one family id.
			if (familyIds_str.equals("")) {
				ToastUtil.showToast(SearchPhotoActivity.this,"至少选择一个家庭！");
			}else
			{
				Intent intent = new Intent(this, SearchPhotoResultActivity.class);
				Bundle bundle = new Bundle();
				
				// content can be an empty string, and timelimit and labelId come back as "" when
				// no range or no label is chosen; all five values are passed as strings.
				String userId = String.valueOf(setting.getLoginInfo().getId());
				String content = editText_searchnews.getText().toString();
				String timelimit = getSelectResType();
				String labelId = getSelectLabel();

				bundle.putString("userId", userId);
				bundle.putString("content", content);
				bundle.putString("timelimit", timelimit);
				bundle.putString("labelId", labelId);
				bundle.putString("familyId", familyIds_str);
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取标签列表
	 */
	public void getLableInfo(RequestParams params,String hostUrl){
		// The response is parsed with Gson into LableInfo; its label entries are added to
		// lableList and a view is built for each.
		http.send(HttpRequest.HttpMethod.POST, hostUrl,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(SearchPhotoActivity.this,"网络异常！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LableInfo lableInfo = gson.fromJson(responseInfo.result, LableInfo.class);
				lableList.addAll(lableInfo.label);
				// This walks the whole of lableList, not only the new entries; with one request
				// per screen the list starts empty, so each label is added once.
				for(int i = 0; i < lableList.size(); i++){
					//把标签依次添加到标签布局里面
					addLable(lableList.get(i));
				}
		}
		});
	}
	
	/**
	 * Turns the chosen range into a code: "" when all time is selected or nothing is, otherwise 1
	 * for one month, 2 for three months, 3 for half a year and 4 for one year. The click listener
	 * keeps at most one range selected, so the result is a single code; e.g. three months selected
	 * gives "2," and then "2" after the trailing comma is cut.
	 */
	public String getSelectResType(){
		StringBuilder label_ids = new StringBuilder();
		label_ids.append("");
		if(text_alltime.isSelected()){
			label_ids.append("");
		}else {
			if(text_onemonth.isSelected()){
				label_ids.append("1,");
			}
			if(text_threemonth.isSelected()){
				label_ids.append("2,");
			}
			if(text_halfyear.isSelected()){
				label_ids.append("3,");
			}
			if(text_oneyear.isSelected()){
				label_ids.append("4,");
			}
			
			// Every append here adds two characters, so a length above 1 means at least one code
			// was added and the last character is the trailing comma; an empty builder is returned
			// as "".
			if(label_ids.length()>1){
				label_ids.deleteCharAt(label_ids.length() - 1);
			}
		}
		
		return label_ids.toString();
	}
	
	/**
	 * 返回选中标签id
	 */
	public String getSelectLabel() {
		// Collects the tags of selected label views in layout order and joins them with commas;
		// e.g. selected tags "4" and "9" give "4,9". The cast expects each tag to be the String
		// set in addLable, and Integer.valueOf throws NumberFormatException if that text is not a
		// whole number.
		StringBuilder label_ids = new StringBuilder();
		for (int i = 0; i < flowlayout_searchnews.getChildCount(); i++) {
			if (flowlayout_searchnews.getChildAt(i).isSelected()) {
				int id = Integer.valueOf((String) flowlayout_searchnews
						.getChildAt(i).getTag());
				label_ids.append(id + ",");
			}
		}
		if(label_ids.length()>1){
			label_ids.deleteCharAt(label_ids.length() - 1);
		}
		
		return label_ids.toString();
	}
	
	/**
	 * 动态添加标签
	 */
	private void addLable(LableInfo.Lable addLable) {
		// Each label becomes a toggle view whose tag holds the label id that getSelectLabel reads
		// back; its selected flag marks whether it is part of the search.
		final MySelectedTextView text = new MySelectedTextView(this);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixel values, while setTextSize(15) is read as scaled
		// pixels.
		lp.setMargins(5, 5, 0, 0);
		text.setText(addLable.labelName);
		text.setTag(addLable.lebelID);
		text.setTextSize(15);
		text.setClickable(true);
		text.setTextColor(getResources().getColor(R.color.white));
		text.setBackgroundResource(R.drawable.textbg_shape_selector);
		text.setPadding(8, 3, 8, 3);
		text.setLayoutParams(lp);
		flowlayout_searchnews.addView(text);

		// Clicking flips the selected flag and colours the text pink when selected and white when
		// not; labels can be chosen in any number.
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
	
	/**
	 * Makes the five time-range views act as a single choice that can be cleared: clicking a
	 * selected option clears all five, and clicking an unselected one selects it and clears the
	 * other four. getSelectResType depends on this, since it reads only the selected flags. The
	 * chosen option is drawn in #ff0037 and the rest in white; the background is reset to the same
	 * selector each time.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// All time counts as a range too: selecting it clears the specific ranges, and
			// getSelectResType then returns "".
			case R.id.text_alltime:
				if(text_alltime.isSelected()){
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
                    
                }else{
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
				if(text_onemonth.isSelected()){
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
					
				}else{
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
				if(text_threemonth.isSelected()){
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
					
				}else{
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
				if(text_halfyear.isSelected()){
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
					
				}else{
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
				if(text_oneyear.isSelected()){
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
					
				}else{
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

			default:
				break;
			}
		}
	};


	/**
	 * Back closes the screen at once; all other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;

		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Reads familyList directly rather than a copy, so notifyDataSetChanged after the field is
	 * replaced redraws the new list. getItem and getItemId return placeholders; the row click
	 * listener works by position only.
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder when one is given, so the child views are
			// looked up only when a row is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SearchPhotoActivity.this,
						R.layout.search_news_family_item, null);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
				holder.tv_family = (TextView) convertView.findViewById(R.id.tv_family);
						
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The default header image is set first, so a recycled row does not show the previous
			// family's photo while the new one loads.
			holder.iv_photo.setImageResource(R.drawable.img_header_b);
			// The photo URL is built by joining the download base, the family's picture path and a
			// width taken from Setting.family_value_m.
			bitmapUtil
					.display(
							holder.iv_photo,
							Setting.BASE_DOWNLOAD_URL
									+ "/"
									+ familyList.get(position)
											.getPictureURL()
									+ "&width=" + Setting.family_value_m
									+ "&fileType=image");
			
			// Both checked state and visibility are set on every call, since a recycled row would
			// otherwise keep another family's checkbox state.
			if (familyList.get(position).isChecked()) {
				holder.cb_check.setChecked(true);
				holder.cb_check.setVisibility(View.VISIBLE);
			}else
			{
				holder.cb_check.setChecked(false);
				holder.cb_check.setVisibility(View.GONE);
			}
			
			// Names of up to 6 characters are shown in full; longer ones keep their first 5
			// characters plus "..", so a 7-character name shows as 5 characters and "..".
			if (familyList.get(position).getFamilyName().length() <= 6) {
				holder.tv_family.setText(familyList.get(position).getFamilyName());
			}else
			{
				holder.tv_family.setText(familyList.get(position).getFamilyName().substring(0, 5)+"..");
			}
			
			
			return convertView;
		}

		/**
		 * Holds a row's three child views and is stored as the row's tag so getView can fetch them
		 * again.
		 */
		class ViewHolder {
			public ImageView iv_photo;
			public TextView tv_family;
			public CheckBox cb_check;
		};

	}
}
