/*
 * Shows the signed-in user's reminders in a swipeable list, with today's Gregorian date, lunar
 * date and weekday above it, and lets the user filter, open, add or delete reminders. The static
 * Setting.isRemindNew flag decides whether the list comes from the SharedPreferences cache or from
 * a network request whose callback sorts the result, rewrites the cache and then refreshes or
 * starts RemindService. The fields list, filterList, checked and isFilter are shared by every
 * handler: list is the master data, and filterList holds the subset for the chosen type whenever
 * isFilter is true. A one-second Timer rebinds whichever list is current, so rows are redrawn on
 * each tick.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.ScrollListViewAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Remind;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.RemindService;
import com.norvolor.qinqingbao.ui.ScrollListView;
import com.norvolor.qinqingbao.ui.ScrollView;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.Lunar;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowRemindActivity extends Activity implements ScrollListViewAdapter.OnDeleteListener,ScrollView.OnSlideListener,
												View.OnClickListener,RadioGroup.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	/**
	 * Master list of every reminder. It is replaced wholesale by cache reads and network results,
	 * so any other reference to it can go stale.
	 */
	private List<Remind> list;//网络值
	/**
	 * Subset of list matching the selected type. It is null until a radio button is first handled,
	 * and is only read when isFilter is true.
	 */
	private List<Remind> filterList;//过滤后结果
	private ScrollListView listView;
	private ScrollListViewAdapter adapter;
	private RadioGroup group;
	private RadioButton allRemindButton;//全部提醒
	private RadioButton birthdayRemindButton;//生日提醒
	private RadioButton memorialRemindButton;//纪念日提醒
	private RadioButton waitRemindButton;//代办提醒
	private RelativeLayout titleLayout;//标题布局
	private RelativeLayout searchLayout;//搜索布局
	private TextView cancelTxt;//取消
	private TextView dateText;//date
	private TextView chineseCalendar;//农历
	private TextView weekText;//周
	private ImageView searchImg;//搜索
	private ImageView addImg;//添加
	private HttpHelper helper;
	private Setting setting;
	private SharedPreferencesUtils spUtils;
	private Timer timer;
	private ImageView backImg;
	/**
	 * Row currently swiped open, so at most one row stays open at a time.
	 */
	private ScrollView mLastSlideViewWithStatusOn;
	/**
	 * 0 means all, 1 means birthday ("B"), 2 means memorial ("M"), 3 means to-do ("T"). onResume
	 * and selectListener reuse it to rebuild filterList.
	 */
	private int checked;//用于标记当前选择的是哪个选项
	private boolean isFilter;//用于判断是否过滤数据
	
	/**
	 * Registers with the application's activity list, then builds the views before initData,
	 * because initData binds the adapter to listView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		init();
		initData();
	}

	/**
	 * Cancels the timer so its task stops posting CountDown calls to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Reloads from the cache only when isRemindNew is set, for example after another screen
	 * changed it, and reapplies the current filter. When the cache returns null, both lists are
	 * emptied so the screen shows nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Setting.isRemindNew){
			if(spUtils.getRemindList() != null){
				list = spUtils.getRemindList();
				if(isFilter){
					filterList.clear();
					// Case 0 (all) cannot occur here, because selecting all sets isFilter to
					// false.
					switch(checked){
						case 1:
							for(Remind r : list){
								if(r.getRemindType().equals("B")){
									filterList.add(r);
								}
							}
							adapter.setList(filterList);
							break;
						case 2:
							for(Remind r : list){
								if(r.getRemindType().equals("M")){
									filterList.add(r);
								}
							}
							adapter.setList(filterList);
							break;
						case 3:
							for(Remind r : list){
								if(r.getRemindType().equals("T")){
									filterList.add(r);
								}
							}
							adapter.setList(filterList);
							break;
					}
				}else{
					adapter.setList(list);
				}
				adapter.notifyDataSetChanged();
			}else{
				if(isFilter){
					filterList.clear();
					list.clear();
					adapter.setList(filterList);
				}else{
					if(filterList != null){
						filterList.clear();
					}
					list.clear();
					adapter.setList(list);
				}
				adapter.notifyDataSetChanged();
			}
			
		}
		
	}
	
	/**
	 * Binds the views and click listeners, resizes each tab icon, and fills in the date header.
	 */
	public void init(){
		this.setContentView(R.layout.show_remind_layout);
		listView = (ScrollListView)findViewById(R.id.show_remind_scrolllist);
		group = (RadioGroup)findViewById(R.id.remind_activity_rdg);
		group.setOnCheckedChangeListener(this);
		allRemindButton = (RadioButton)findViewById(R.id.remind_all_remind);
		// The icon size comes from a string resource, which must hold a plain integer or parseInt
		// throws.
		setDrawableTop(allRemindButton,Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		birthdayRemindButton = (RadioButton)findViewById(R.id.remind_birthday_remind);
		setDrawableTop(birthdayRemindButton,Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		memorialRemindButton = (RadioButton)findViewById(R.id.remind_memorial_remind);
		setDrawableTop(memorialRemindButton,Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		waitRemindButton = (RadioButton)findViewById(R.id.remind_wait_remind);
		setDrawableTop(waitRemindButton,Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		titleLayout = (RelativeLayout)findViewById(R.id.remind_title_layout);
		searchLayout = (RelativeLayout)findViewById(R.id.search_remind_layout);
		cancelTxt = (TextView)findViewById(R.id.search_remind_cancel);
		dateText = (TextView)findViewById(R.id.show_remind_date);
		chineseCalendar = (TextView)findViewById(R.id.show_remind_chinese_calendar);
		weekText = (TextView)findViewById(R.id.show_remind_week);
		searchImg = (ImageView)findViewById(R.id.show_remind_search);
		addImg = (ImageView)findViewById(R.id.show_remind_add);
		addImg.setOnClickListener(this);
		searchImg.setOnClickListener(this);
		cancelTxt.setOnClickListener(this);
		backImg = (ImageView)findViewById(R.id.show_remind_back);
		backImg.setOnClickListener(this);
		initTime();
	}
	
	/**
	 * The date is formatted with Chinese year, month and day units, and Lunar converts the same
	 * Calendar for the lunar line.
	 */
	public void initTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		Date date = new Date(System.currentTimeMillis());
		dateText.setText(format.format(date));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Lunar lunar = new Lunar(calendar);
		chineseCalendar.setText(lunar.toString());
		String weekStr = "";
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so case 1 maps to 周日.
		switch(calendar.get(Calendar.DAY_OF_WEEK))
		{
		case 1:
			weekStr = "周日";
			break;
		case 2:
			weekStr = "周一";
			break;
		case 3:
			weekStr = "周二";
			break;
		case 4:
			weekStr = "周三";
			break;
		case 5:
			weekStr = "周四";
			break;
		case 6:
			weekStr = "周五";
			break;
		case 7:
			weekStr = "周六";
			break;
		}
		weekText.setText(weekStr);
	}
	
	/**
	 * Creates the adapter over an empty list first, so the list view is never bound to null while
	 * data loads.
	 */
	public void initData()
	{
		setting = new Setting(this);
		spUtils = new SharedPreferencesUtils(this);
		helper = new HttpHelper(this);		
		list = new ArrayList<Remind>();
		adapter = new ScrollListViewAdapter(this, list,this);
		adapter.setDeleteListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// A set flag means the cache already mirrors the server. Otherwise the data is fetched and
		// selectListener fills the list.
		if(Setting.isRemindNew)
		{
			Log.i("info", "本地获取提醒");
			if(spUtils.getRemindList() != null)
			{
				list = spUtils.getRemindList();
				adapter.setList(spUtils.getRemindList());
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.showToast(this, "您还未添加任何提醒");
			}
		}else{
			getDataFromNetwork();
		}
		timer = new Timer();
		// The first tick runs after one second, then repeats every second until onDestroy.
		timer.schedule(task, 1000, 1000);
	}
	
	/**
	 * Posts the user id from the stored login info. The response arrives in selectListener.
	 */
	public void getDataFromNetwork(){
		Log.i("info", "网络获取提醒");
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",String.valueOf(setting.getLoginInfo().getId()));
		helper.selectRemind(params, selectListener);
	}
	
	/**
	 * Gives the button's top compound drawable square bounds of width by width and reinstalls only
	 * that drawable. The button must already have a top drawable.
	 */
	public void setDrawableTop(RadioButton rb,int width){
        Drawable drawable = rb.getCompoundDrawables()[1];  
        drawable.setBounds(0, 0, width, width);  
        rb.setCompoundDrawables(null, drawable, null, null);
        return;
    }

	
	/**
	 * Collapses the previously opened row when a different row reports a slide. It records the
	 * view only when status is 2, the open state.
	 */
	@Override
	public void onSlide(View view, int status) {
		if(mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view)
		{
			mLastSlideViewWithStatusOn.shrink();
		}
		if(status == 2)//滑开状态
		{
			mLastSlideViewWithStatusOn = (ScrollView)view;
		}
	}

	/**
	 * Search and cancel swap the title bar and the search bar. Add opens the editor with operation
	 * 1 under request code 1003.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.show_remind_back:
			this.finish();
			break;
		case R.id.show_remind_search:
			titleLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.show_remind_add:
			Intent intent = new Intent(this,AddRemindActivity.class);
			intent.putExtra("operation", 1);
			startActivityForResult(intent, 1003);
			break;
		case R.id.search_remind_cancel:
			titleLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Flag 1 means the request succeeded; any other flag shows the network error text.
	 */
	public HttpHelper.StateListener2 selectListener = new HttpHelper.StateListener2(){

		@Override
		public void onResponse(int flag, String result) {
			if(flag == 1){
				if(!isResultNull(result))
				{
					try{
						// Parsing happens before the cache is touched. If it throws, list and the
						// cache keep their previous contents, because the exception is ignored.
						list = JSONArray.parseArray(result, Remind.class);
						sortList(list);
						spUtils.cleanRemindData();//在加载提醒数据之前，先将本地的提醒数据全部清除掉，再进行添加。防止重复添加
						spUtils.putRemindList(JSON.toJSONString(list));//缓存至本地
						// Marks the cache as current, so later onResume calls read from it instead
						// of the network.
						Setting.isRemindNew = true;
						if(isFilter){//如果已经过滤过数据，则必须重新过滤赋值才能收到改变
							filterList.clear();
							if(checked == 1)
							{
								for(Remind r : list){
									if(r.getRemindType().equals("B")){
										filterList.add(r);
									}
								}
								adapter.setList(filterList);
							}else if(checked == 2)
							{
								for(Remind r : list){
									if(r.getRemindType().equals("M")){
										filterList.add(r);
									}
								}
								adapter.setList(filterList);
							}else if(checked == 3)
							{
								for(Remind r : list){
									if(r.getRemindType().equals("T")){
										filterList.add(r);
									}
								}
								adapter.setList(filterList);
							}
						}else{
							adapter.setList(list);
						}
						adapter.notifyDataSetChanged();
						//判断服务是否还在执行  主要用来再次更新缓存的提醒数据
						boolean isServiceWork = isServiceWork(ShowRemindActivity.this, "com.norvolor.qinqingbao.service.RemindService");
						if(isServiceWork){
							Log.i("info", "服务正在运行");
							Intent updateIntent = new Intent("action.update.reminds");
							sendBroadcast(updateIntent);
						}else{
							Log.i("info", "服务没有运行");
							Intent service = new Intent(ShowRemindActivity.this,RemindService.class);
							service.putExtra("from", 2);
							startService(service);
						}
					}catch(JSONException e){
						
					}
				}else{
					//数据库无数据，或者之前添加过提醒，但是删除掉了
					spUtils.cleanRemindData();//在加载提醒数据之前，先将本地的提醒数据全部清除掉，再进行添加。防止重复添加
					// An empty server result is stored as a null marker rather than an empty list.
					spUtils.putNullSign();//缓存空标识,表示本地数据库已经无任何数据
					Setting.isRemindNew = true;
					ToastUtil.showToast(ShowRemindActivity.this, "您还未添加任何提醒");
				}
				
			}else {
				ToastUtil.showToast(ShowRemindActivity.this, getString(R.string.network_error));
			}
		}
		
	};

	/**
	 * Does nothing while list is empty, so checked and isFilter keep their old values. Otherwise
	 * it builds a new filterList on each change by matching getRemindType against B, M or T.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(list != null && list.size() != 0){
			Log.i("info", "list非空" );
			filterList = new ArrayList<Remind>();
			switch(checkedId)
			{
			case R.id.remind_all_remind:
				checked = 0;
				isFilter = false;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;
			case R.id.remind_birthday_remind:
				checked = 1;
				isFilter = true;
				for(Remind r : list){
					if(r.getRemindType().equals("B")){
						filterList.add(r);
					}
				}
				adapter.setList(filterList);
				adapter.notifyDataSetChanged();
				break;
			case R.id.remind_memorial_remind:
				checked = 2;
				isFilter = true;
				for(Remind r : list){
					if(r.getRemindType().equals("M")){
						filterList.add(r);
					}
				}
				adapter.setList(filterList);
				adapter.notifyDataSetChanged();
				break;
			case R.id.remind_wait_remind:
				checked = 3;
				isFilter = true;
				for(Remind r : list){
					if(r.getRemindType().equals("T")){
						filterList.add(r);
					}
				}
				adapter.setList(filterList);
				adapter.notifyDataSetChanged();
				break;
			}
		}else{
			Log.i("info", "list为空");
		}
		
	}

	
	/**
	 * Treats null, "", "[]" and [""] as no data. For example, "[]" returns true, and any longer
	 * JSON array returns false.
	 */
	public boolean isResultNull(String result){
		boolean isNull = false;
		if(result == null || result.equals("") || result.equals("[]") || result.equals("[\"\"]")){
			isNull = true;
		}else{
			isNull = false;
		}
		return isNull;
	}
	
	/*
	 * 排序--按提醒时间升序排序列表
	 * */
	public void sortList(List<Remind> reminds){
		// The bubble sort parses each alarmTime with this pattern. Because it swaps when the
		// earlier item is greater than or equal to the next, equal times change places. For
		// example, 10:00, 09:00, 11:00 becomes 09:00, 10:00, 11:00 after the first pass.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		for(int i = 0; i < reminds.size()-1; i++)
    	{
    		for(int j = 0; j<reminds.size() - 1 - i; j++)
    		{
    			Date dateBefore = null,dateAfter = null;
    			try {
					dateBefore = df.parse(reminds.get(j).getAlarmTime());
					dateAfter = df.parse(reminds.get(j+1).getAlarmTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
    			Calendar calendarBefore = Calendar.getInstance();
    			calendarBefore.setTime(dateBefore);
    			Calendar calendarAfter = Calendar.getInstance();
    			calendarAfter.setTime(dateAfter);
    			if(calendarBefore.compareTo(calendarAfter) >= 0)
    			{
    				Remind tempRemind = new Remind();
    				tempRemind = reminds.get(j);
    				reminds.set(j, reminds.get(j+1));
    				reminds.set(j+1,tempRemind);
    			}
    		}
    	}
	}
	
	/*
	 * 判断服务是否在运行
	 * */
	public boolean isServiceWork(Context mContext,String serviceName){
		// Looks through at most 40 running services for a fully qualified class name equal to
		// serviceName.
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
		if(myList.size() > 0){
			for(int i = 0; i < myList.size(); i++){
				String mName = myList.get(i).service.getClassName().toString();
				if(mName.equals(serviceName)){
					isWork = true;
					break;
				}
			}
		}else{
			return false;
		}
		return isWork;
	}

	/**
	 * Sends the delete request for the row at pos in the list the adapter passes in, which is
	 * filterList when filtering. position is copied into a final variable for the callback.
	 */
	@Override
	public void doDelete(int pos, final List<Remind> list) {
		final int position = pos;
		RequestParams params = new RequestParams();
		params.addBodyParameter("type","delete");
		params.addBodyParameter("id",String.valueOf(list.get(pos).getId()));
		params.addBodyParameter("userID",String.valueOf(setting.getLoginInfo().getId()));
		helper.delRemind(params, new HttpHelper.StateListener(){

			@Override
			public void onResponse(int flag) {
				if(flag == 1){
					// Child views are indexed by their position among the visible rows, so the
					// first visible position is subtracted. The result is null when the row has
					// scrolled off screen.
					ScrollView scrollView = (ScrollView) listView.getChildAt(position - listView.getFirstVisiblePosition());
            		if(scrollView != null){
            			scrollView.shrink();
            		}
            		// RemoveRemind deletes the item from the master list and updates the cache.
            		// When filtering, the passed list is a separate list, so it must also drop the
            		// item.
            		RemoveRemind(list.get(position).getId());
            		if(isFilter){//过滤过
            			list.remove(position);//过滤后的列表需单独删除该项
            		}
        			adapter.setList(list);
        			adapter.notifyDataSetChanged();
        			//判断服务是否还在执行  主要用来再次更新缓存的提醒数据
					boolean isServiceWork = isServiceWork(ShowRemindActivity.this, "com.norvolor.qinqingbao.service.RemindService");
					if(isServiceWork){
						Log.i("info", "服务正在运行");
						Intent updateIntent = new Intent("action.update.reminds");
						sendBroadcast(updateIntent);
					}else{
						Log.i("info", "服务没有运行");
						Intent service = new Intent(ShowRemindActivity.this,RemindService.class);
						service.putExtra("from", 2);
						startService(service);
					}
            	}else if(flag == 2){
            		ToastUtil.showToast(ShowRemindActivity.this, getString(R.string.network_error));
            	}else if(flag == 0){
            		ToastUtil.showToast(ShowRemindActivity.this, getString(R.string.network_error));
            	}
			}
		
		}); 
	}
	
	/**
	 * Removes matching ids from the master list, then stores either the null marker, when the list
	 * is empty, or the remaining list as JSON.
	 */
	public void RemoveRemind(int id)
	{
		for(int i = 0; i < list.size(); i++)
		{
			if(list.get(i).getId() == id){
				list.remove(i);
			}
		}
		if(list.size() == 0)
		{
			spUtils.putNullSign();	
		}else{
			spUtils.putRemindList(JSON.toJSONString(list));
		}
	}

	/*
	 * 返回数据时，更新
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 1 (added) and 2 (edited) both refetch from the network, whatever the
		// request code. Other codes change nothing.
		Log.i("info", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1){
			Log.i("info", "添加成功后，更新数据");
			getDataFromNetwork();
		}else if(resultCode == 2){
			Log.i("info", "修改成功后，更新数据");
			getDataFromNetwork();
		}
	}
	
	/**
	 * Timer callbacks run on a background thread, so the work is posted to the UI thread before it
	 * touches the adapter.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					CountDown();
				}
			});
		}
	};
	
	/**
	 * Rebinds filterList when filtering and list otherwise, then notifies the adapter so every
	 * visible row is redrawn. It skips a null or empty list.
	 */
	public void CountDown(){
		List<Remind> data = new ArrayList<Remind>();
		if(isFilter){
			data = filterList;
		}else{
			data = list;
		}
		if(data != null && data.size() != 0)
    	{
    		adapter.setList(data);
    		adapter.notifyDataSetChanged();
    	}
		
	}

	/**
	 * The position indexes filterList when filtering, matching what the adapter shows. The editor
	 * opens with operation 2 and the reminder id as a string, under request code 1004.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(ShowRemindActivity.this,AddRemindActivity.class);
		intent.putExtra("operation", 2);
		if(isFilter){
			intent.putExtra("id",String.valueOf(filterList.get(position).getId()));
		}else{
			intent.putExtra("id",String.valueOf(list.get(position).getId()));
		}
		startActivityForResult(intent, 1004);
	}

}
