/*
 * Keeps one timer armed for the user's next pending reminder and, when it fires, vibrates and
 * opens AlertRemindActivity with that reminder as JSON. A start with extra "from" 1 logs in with
 * the stored last user, fetches that user's reminders, sorts them by alarm time, saves them to
 * shared preferences and arms the timer. A start with "from" 2, or an "action.update.reminds"
 * broadcast through update(), re-arms from the saved list instead. The timer field is shared by
 * all these paths: each arming cancels it and creates a new Timer, because a cancelled Timer
 * accepts no more tasks.
 */
package com.norvolor.qinqingbao.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.activity.AlertRemindActivity;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Remind;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.receiver.UpdateReceiver;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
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

public class RemindService extends Service implements UpdateReceiver.UpdateListener{
	
	private HttpHelper helper;
	private RequestParams params;
	private SharedPreferencesUtils spUtils;
	private UpdateReceiver updateReceiver;
	private List<Remind> reminds;
	private Timer timer;
	private TimerTask task;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 1 means log in and fetch, 2 means re-arm from the saved list; anything else, including 0
		// for a restart with a null intent, does nothing.
		switch(from(intent)){
		case 1:
			login();
			break;
		case 2:
			Log.i("info", "提醒界面启动服务");
			reminds = spUtils.getRemindList();
			Log.i("info", "界面启动提醒后，后台提醒列表：" + JSON.toJSONString(reminds));
			alert(reminds);
			break;
		default:
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void init(){
		helper = new HttpHelper(this);
		params = new RequestParams();
		spUtils = new SharedPreferencesUtils(this);
		reminds = new ArrayList<Remind>();
		timer = new Timer();//定时器
		//注册广播接收器
		updateReceiver = new UpdateReceiver();
		// The listener is set before registration so every matching broadcast reaches update();
		// onDestroy unregisters the receiver.
		updateReceiver.setUpdateListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.update.reminds");
		registerReceiver(updateReceiver, filter);
	}
	
	//取Intent数据
	public int from(Intent intent){
		//服务被系统重启时Intent为null
		if(intent == null){
			return 0;
		}
		int from = intent.getIntExtra("from", 0);
		return from;
	}
	
	//获取最近登录信息，并请求登录
	public void login(){
		if(isNetworkConnected()){
			// Without a network or a stored user nothing is sent and no reminders are fetched.
			if(spUtils.getLastUser() != null){
				LoginInfo info = spUtils.getLastUser();
				String phone = info.getPhone();
				String password = info.getPassword();
				// getDataFromService adds userId to this same object, so the reminder request also
				// carries phone and password.
				params = new RequestParams();
				params.addBodyParameter("phone",phone);
				params.addBodyParameter("password",password);
				helper.doLogin(params, loginListener);
			}
		}
	}

	//判断网络是否连接
	@SuppressLint("NewApi")
	public boolean isNetworkConnected(){
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if(info != null){
			return info.isConnectedOrConnecting();
		}
		return false;
	}
	
	//获取服务端返回的登录信息
	public HttpHelper.StateListener2 loginListener = new HttpHelper.StateListener2() {		
		@Override
		public void onResponse(int state, String data) {
			// Only state 1 is handled; a parse failure or empty array stops here without fetching
			// reminders.
			if(state == 1){
				List<LoginInfo> result = new ArrayList<LoginInfo>();
				try {
					result = JSON.parseArray(data, LoginInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result == null || result.isEmpty()) {
					return;
				}
				LoginInfo info = result.get(0);
				int id = info.getId();
				getDataFromService(id);
				
			}
		}
	};
	
	//登录成功后，根据userID获取提醒信息
	public void getDataFromService(int userId){
		params.addBodyParameter("userId",String.valueOf(userId));
		helper.selectRemind(params, selectListener);
	}
	
	//获取服务端返回的提醒信息
	public HttpHelper.StateListener2 selectListener = new HttpHelper.StateListener2() {		
		@Override
		public void onResponse(int state, String data) {
			if(state == 1){
				//判断是否为空，或者[],或者[""]
				if(isResultNull(data)){
					// An empty result cancels any armed reminder and clears the saved list, so
					// later re-arming finds nothing.
					timer.cancel();
					spUtils.cleanRemindData();
					spUtils.putNullSign();
					Setting.isRemindNew = true;//记录更新状态
				}else{
					Log.i("info", "后台获取提醒："+data);
					reminds = JSONArray.parseArray(data, Remind.class);
					sortList(reminds);
					spUtils.cleanRemindData();
					// The sorted order is what gets saved, so later re-arming from preferences can
					// take the first future entry.
					spUtils.putRemindList(JSON.toJSONString(reminds));
					Setting.isRemindNew = true;//记录更新状态
					alert(reminds);
				}
			}
		}
	};
	
	//判断提醒返回是否为空
	public boolean isResultNull(String result){
		boolean isNull;
		// Only these four exact strings count as empty; a variant such as "[ ]" goes to parsing.
		if(result == null || result.equals("") || result.equals("[]") || result.equals("[\"\"]")){
			isNull = true;
		}else{
			isNull = false;
		}
		return isNull;
	}
	
	/**
	 * Bubble sort ascending by alarmTime, which must match the pattern below; since equal times
	 * also swap, entries with the same time do not keep their order. Example: 10:00, 09:00 becomes
	 * 09:00, 10:00.
	 */
	public void sortList(List<Remind> list){
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for(int i = 0; i < list.size() - 1; i++){
			// After pass i the last i + 1 entries are already in place, so the inner loop stops
			// before them.
			for(int j = 0; j < list.size() - 1 - i; j++){
				Date dateBefore = null;
				Date dateAfter = null;
				try {
					dateBefore = df.parse(list.get(j).getAlarmTime());
					dateAfter = df.parse(list.get(j + 1).getAlarmTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar calendarBefore = Calendar.getInstance();
				calendarBefore.setTime(dateBefore);
				Calendar calendarAfter = Calendar.getInstance();
				calendarAfter.setTime(dateAfter);
				// calendarBefore小于calendarAfter返回-1，等于0，大于1
				if(calendarBefore.compareTo(calendarAfter) >= 0){
					//交换位置
					Remind tempRemind = new Remind();
					tempRemind = list.get(j);
					list.set(j, list.get(j + 1));
					list.set(j + 1, tempRemind);
				}
			}
		}
	}
	
	public void alert(List<Remind> reminds){
		Remind currentRemind = null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if(reminds == null || reminds.size() == 0){
			//无提醒时取消定时器
			timer.cancel();
			return;
		}else{
			// With the list sorted ascending, the first entry later than now whose isAlarm is "T"
			// is the earliest pending one; past or disabled entries are skipped.
			for(Remind remind: reminds){
				Date alertDate = null;
				try {
					alertDate = df.parse(remind.getAlarmTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar calendarDate = Calendar.getInstance();
				calendarDate.setTime(alertDate);
				
				Calendar calendarNow = Calendar.getInstance();
				Date time = new Date(System.currentTimeMillis());
				calendarNow.setTime(time);
				//当提醒时间晚于当前时间时，提醒任务
				
				if(calendarDate.compareTo(calendarNow) > 0 && remind.getIsAlarm().equals("T")){
					currentRemind = remind;
					break;
				}
			}
			//提醒任务为空时，返回
			if(currentRemind == null){
				Log.i("info", "无提醒任务");
				return;
			}else{
				final Remind alartRemind = currentRemind;
				Log.i("info", "alartRemind:" + JSON.toJSONString(alartRemind));
				//获取提醒任务，并定时
				task = new TimerTask() {
					@Override
					public void run() {
						//震动
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);  
				        // Starts at once and vibrates three times for 1500 ms with 500 ms pauses;
				        // -1 plays the pattern once.
				        long [] pattern = {0, 1500, 500, 1500, 500, 1500}; //震动序列   
				        vibrator.vibrate(pattern, -1);
						Intent intent = new Intent(RemindService.this,AlertRemindActivity.class);
						intent.putExtra("RemindData", JSON.toJSONString(alartRemind));
						// Starting an activity from a service context needs NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						Log.i("info", "alert_content:" + alartRemind.getMarkDetail());
					}
				};
				// Replacing the timer drops any earlier pending task, so at most one reminder is
				// armed.
				timer.cancel();
				timer = new Timer();
				Date currentDate = null;
				try {
					currentDate = df.parse(currentRemind.getAlarmTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				timer.schedule(task, currentDate);
			}
		}
	}

	@Override
	public void update() {
		Log.i("info", "更新数据");
		// The timer is cancelled first, so a null saved list leaves nothing armed.
		timer.cancel();
		reminds = spUtils.getRemindList();
		Log.i("info", "更新后，后天提醒数据：" + JSON.toJSONString(reminds));
		if(reminds == null){
			Log.i("info", "提醒为空，取消Timer");
		}else{
			timer = new Timer();
			alert(reminds);
			Log.i("info", "后台提醒列表：" + JSON.toJSONString(reminds));
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		unregisterReceiver(updateReceiver);
	}

}
