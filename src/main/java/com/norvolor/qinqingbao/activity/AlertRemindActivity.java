/*
 * Shows one due reminder that arrives as JSON in the "RemindData" intent extra, with the user's
 * photo, an icon for its type and a red-highlighted count of days left. Mark and alarm dates are
 * compared by month and day only, and lunar dates are converted to solar before counting. Closing
 * the alert either moves a yearly reminder one year ahead on the server or deletes it. It then
 * fetches the user's full list again, sorts it by alarm time, stores it in shared preferences and
 * notifies or starts RemindService before the activity finishes.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.Remind;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.RemindService;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.Lunar;
import com.norvolor.qinqingbao.utils.LunarCalendar;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlertRemindActivity extends Activity implements View.OnClickListener {
	private ImageView photo;
	private ImageView icon;
	private TextView alertContent;
	private TextView alertDate;
	private TextView alertClose;
	private Setting setting;
	private HttpHelper helper;
	private RequestParams params;
	/**
	 * Holds the last list fetched from the server after sorting, the same data that is written to
	 * shared preferences.
	 */
	private List<Remind> list;
	private Remind remind;
	/**
	 * Shared "yyyy-MM-dd" format that is created in initData, so getAheadDay's lunar branch,
	 * GString2LString and ChangeToNextYear may only run after initData.
	 */
	private SimpleDateFormat simpleDateFormat;
	private SharedPreferencesUtils spUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_remind_layout);
		initView();
		initData();
	}

	public void initView() {
		photo = (ImageView) findViewById(R.id.remind_user_photo);
		icon = (ImageView) findViewById(R.id.remind_type_icon);
		alertContent = (TextView) findViewById(R.id.alert_remind_content);
		alertDate = (TextView) findViewById(R.id.alert_remind_date);
		alertClose = (TextView) findViewById(R.id.alert_remind_close);
		alertClose.setOnClickListener(this);
	}

	public void initData() {
		// The Remind is rebuilt from the JSON string that the caller put in the intent; every
		// later step reads from this object.
		remind = JSONObject.parseObject(getIntent().getStringExtra("RemindData"), Remind.class);
		setting = new Setting(this);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// 设置头像
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The photo path of the logged-in user, not of the reminder's subject, is appended to the
		// download base URL.
		imageLoader.displayImage(Setting.BASE_DOWNLOAD_URL + setting.getLoginInfo().getPhoto(), photo);

		// 设置图标类型
		if (remind.getRemindType().equals("B")) { // 生日提醒
			icon.setImageResource(R.drawable.remind_type_birth_icon);
			setBirthContent(remind.getBirthUserName(), getTime(), alertContent);
		} else if (remind.getRemindType().equals("M")) { // 纪念日提醒
			icon.setImageResource(R.drawable.remind_type_memorial_icon);
			setMemorialContent(setting.getLoginInfo().getNickName(),getTime(),remind.getMarkDetail(),alertContent);
		} else if (remind.getRemindType().equals("T")) { // 待办事宜提醒
			icon.setImageResource(R.drawable.remind_type_wait_icon);
			setWaitContent(remind.getMarkDetail(), alertContent);
		}
		// alarmTime is expected as "date time" separated by one space; only the date part is shown
		// here, and getTime and onClick also read the part after the space.
		String alertDateStr = remind.getAlarmTime().split(" ")[0];
		alertDate.setText(alertDateStr);
		helper = new HttpHelper(this);
		params = new RequestParams();
		spUtils = new SharedPreferencesUtils(this);
	}

	/**
	 * When countDown is "3天", this renders the name, then "3天" in red, then "后生日"; only "今天" drops
	 * the "后" prefix, so an empty countDown gives the name followed by "后生日".
	 */
	public void setBirthContent(String birthUser, String countDown, TextView textView) {
		String content = null;
		if (countDown.equals("今天")) {
			content = birthUser + "<font color='red'>" + countDown + "</font>" + "生日";
		} else {
			content = birthUser + "<font color='red'>" + countDown + "</font>" + "后生日";
		}
		textView.setText(Html.fromHtml(content));
	}

	public void setMemorialContent(String userName, String countDown, String markDetail, TextView textView) {
		String content = null;
		content = userName + "<font color='red'>" + countDown + "</font>" + markDetail;
		textView.setText(Html.fromHtml(content));
	}
	
	public void setWaitContent(String markDetail, TextView textView) {
		String content = null;
		content = markDetail;
		textView.setText(Html.fromHtml(content));
	}

	// 算倒计时 （阳历 农历）统一成阳历
	public String getTime() {
		// Feeds the reminder's mark date and the date part of its alarm time to getAheadDay, so
		// the result is only "3天", "1天", "今天" or "".
		String markDateString = remind.getMarkDate();
		String[] alarmTime = remind.getAlarmTime().split(" ");
		String remindDate = alarmTime[0];// 提醒日期
		String alarmClockTime = alarmTime[1]; // 提醒闹钟的时间
		String markDateType = remind.getMarkDateType(); // G为阳历 L为农历
		String alarmTimeType = remind.getAlarmTimeType();
		// 1. 判断提醒时间 以及 纪念日的类型 根据类型 获取提醒天数
		if (markDateType.equals("G")) {
			// Solar marks are compared as they are.
			remindDate = getAheadDay(remindDate, markDateString, markDateType);
		} else {
			// For lunar marks, both dates are first turned into lunar strings, so that getAheadDay
			// can align years on the lunar calendar and then convert back.
			markDateString = GString2LString(markDateString);
			remindDate = GString2LString(remindDate);
			remindDate = getAheadDay(remindDate, markDateString, markDateType);
		}
		return remindDate;
	}

	/**
	 * Counts the days from the alert date to the mark date by month and day only. Example: mark
	 * 2024-01-02 and alert 2023-12-30 give an alert of 2024-12-30, which is after the mark, so it
	 * moves back to 2023-12-30 and the gap of 3 days yields "3天". Any gap other than 0, 1 or 3
	 * returns an empty string.
	 */
	public String getAheadDay(String alertDateString, String markDateString, String markDateType) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date markDate = null;
		Date alertDate = null;
		try {
			markDate = sdf.parse(markDateString);
			alertDate = sdf.parse(alertDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar markCalendar = Calendar.getInstance();
		markCalendar.setTime(markDate);
		Calendar alertCalendar = Calendar.getInstance();
		alertCalendar.setTime(alertDate);
		// 重新设置提醒的年份 以便进行判断
		int markYear = markCalendar.get(Calendar.YEAR);
		// Only the month and day of the alert date count. Its year is replaced with the mark's
		// year; an alert that then falls after the mark is the year before's (a mark in early
		// January reminded in late December).
		alertCalendar.set(Calendar.YEAR, markYear);
		if (alertCalendar.compareTo(markCalendar) > 0) {
			alertCalendar.add(Calendar.YEAR, -1);
		}

		// In the lunar case the aligned dates are still lunar values, so both are formatted and
		// converted to solar dates before the millisecond difference is taken.
		if (markDateType.equals("L")) {
			// 农历 注意：要把转换Calendar成Date 把比较的时间都转换为阳历
			String tempMark = simpleDateFormat.format(markCalendar.getTime());
			String tempAlert = simpleDateFormat.format(alertCalendar.getTime());

			String gMark = LDateToGDate(tempMark);
			String gAlert = LDateToGDate(tempAlert);
			try {
				markCalendar.setTime(simpleDateFormat.parse(gMark));
				alertCalendar.setTime(simpleDateFormat.parse(gAlert));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Whole days by integer division of the millisecond gap; a gap that is not an exact
		// multiple of a day is truncated toward zero.
		int day = (int) ((markCalendar.getTimeInMillis() - alertCalendar.getTimeInMillis()) / (1000 * 3600 * 24));
		String aheadDay = "";
		if (day == 3) {
			aheadDay = "3天";
		} else if (day == 1) {
			aheadDay = "1天";
		} else if (day == 0) {
			aheadDay = "今天";
		}
		return aheadDay;
	}

	// 格式转换
	public String GString2LString(String gString) {
		// Parses a "yyyy-MM-dd" solar date and hands it to Lunar as a Calendar; it is used for
		// both mark and alarm dates when they must be handled on the lunar calendar.
		String formatInput = gString;
		Date formatDate = null;
		try {
			formatDate = simpleDateFormat.parse(formatInput);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		// Date.getYear counts from 1900 and getMonth is zero-based, which matches the arguments
		// Calendar.set expects, so no month shift is needed.
		int year = formatDate.getYear() + 1900;
		int month = formatDate.getMonth();
		int date = formatDate.getDate();
		calendar.set(year, month, date);
		Lunar lunar = new Lunar(calendar);
		return lunar.toFormatString();
	}

	public String LDateToGDate(String markDate) {
		// Splits a "yyyy-M-d" style lunar date into numbers, converts it with
		// LunarCalendar.lunarToSolar and rebuilds a dash-separated solar string.
		String[] element = markDate.split("-");
		int year = Integer.parseInt(element[0]);
		int month = Integer.parseInt(element[1]);
		int date = Integer.parseInt(element[2]);
		int[] solar = LunarCalendar.lunarToSolar(year, month, date, false);
		// Month and day are padded to two digits separately, so a result of 2024, 2 and 10 becomes
		// "2024-02-10", and 2024, 11 and 5 becomes "2024-11-05".
		return solar[1] < 10 && solar[2] < 10 ? solar[0] + "-" + "0" + solar[1] + "-" + "0" + solar[2]
				: solar[1] < 10 ? solar[0] + "-" + "0" + solar[1] + "-" + solar[2]
						: solar[2] < 10 ? solar[0] + "-" + solar[1] + "-" + "0" + solar[2]
								: solar[0] + "-" + solar[1] + "-" + solar[2];
	}

	// 算日期倒计时
	public String getCountDown(String alertTime) {
		// Returns the time left until a "yyyy-MM-dd HH:mm:ss" alert as at most its two largest
		// nonzero units, "已错过" for a past time, or "" if the text does not parse.
		String countDown = "";
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			long systemDate = System.currentTimeMillis();
			Date alertDate = dfs.parse(alertTime);
			long alert = alertDate.getTime();
			long between = (alert - systemDate) / 1000;// 除以1000是为了转换成秒

			if (between >= 0) {
				// A year is counted as a flat 365 days, so leap days are ignored.
				int year = (int) (between / (60 * 60 * 24 * 365));
				int day = (int) (between % (60 * 60 * 24 * 365) / (60 * 60 * 24));
				int hour = (int) (between % (60 * 60 * 24) / (60 * 60));
				int min = (int) (between % (60 * 60) / 60);
				int second = (int) (between % 60);
				// Example: 90061 seconds left gives day 1, hour 1, min 1 and second 1, so the
				// result is "1天1时" and the smaller units are dropped.
				if (year > 0) {
					if (day > 0) {
						countDown = year + "年" + day + "天";
					} else {
						countDown = year + "年";
					}
				} else {
					if (day > 0) {
						if (hour > 0) {
							countDown = day + "天" + hour + "时";
						} else {
							countDown = day + "天";
						}
					} else {
						if (hour > 0) {
							if (min > 0) {
								countDown = hour + "时" + min + "分";
							} else {
								countDown = hour + "时";
							}
						} else {
							if (min > 0) {
								if (second > 0) {
									countDown = min + "分" + second + "秒";
								} else {
									countDown = min + "分";
								}
							} else {
								if (second >= 0) {
									countDown = second + "秒";
								}
							}
						}
					}
				}
			} else {
				countDown = "已错过";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return countDown;
	}

	// 根据当前时间更新到下一年的对应时间
	public String ChangeToNextYear(String dateStr) {
		// Moves a "yyyy-MM-dd" date forward one calendar year through the deprecated Date year
		// field.
		Date date = null;
		try {
			date = simpleDateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Date normalizes out-of-range days, so 2024-02-29 moved to 2025 is formatted as
		// 2025-03-01.
		int year = date.getYear() + 1;
		date.setYear(year);
		return simpleDateFormat.format(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_remind_close:
			// A new parameter set is built on each click, so fields from an earlier request are
			// not sent again.
			params = new RequestParams();
			// 每年提醒的 自动增加一年 然后更新 /// 否则直接删除数据
			if (remind.getIsAlarmPerYear().equals("T")) {
				params.addBodyParameter("id", String.valueOf(remind.getId()));
				params.addBodyParameter("type", "update");
				params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
				params.addBodyParameter("addTime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
				
				// 对于更新年份后的提醒时间 需要在原来的时间上加一年
				String[] alertDateStr = remind.getAlarmTime().split(" ");
				String alertDate = alertDateStr[0];
				String alertTime = alertDateStr[1];
				// The time-of-day part stays the same; only the date moves one year ahead, for "L" a lunar year.
				params.addBodyParameter("alarmTime", (remind.getAlarmTimeType().equals("L")
						? LDateToGDate(ChangeToNextYear(GString2LString(alertDate))) : ChangeToNextYear(alertDate)) + " " + alertTime);

				// A response of 1 triggers the list refresh. Responses 0 and 2 show a network
				// error, and any other value does nothing.
				helper.updateRemindById(params, new HttpHelper.StateListener() {
					@Override
					public void onResponse(int flag) {
						if (flag == 1) {
							UpdateRemindList();
						} else if (flag == 0) {
							ToastUtil.showToast(AlertRemindActivity.this, getString(R.string.network_error));
						} else if (flag == 2) {
							ToastUtil.showToast(AlertRemindActivity.this, getString(R.string.network_error));
						}
					}
				});
			} else { // 删除
				// Reminds that do not repeat every year are removed on the server rather than
				// moved ahead.
				params.addBodyParameter("type", "delete");
				params.addBodyParameter("id", String.valueOf(remind.getId()));
				params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));

				helper.delRemind(params, new HttpHelper.StateListener() {
					@Override
					public void onResponse(int flag) {
						if (flag == 1) {
							UpdateRemindList();
						} else if (flag == 0) {
							ToastUtil.showToast(AlertRemindActivity.this, getString(R.string.network_error));
						} else if (flag == 2) {
							ToastUtil.showToast(AlertRemindActivity.this, getString(R.string.network_error));
						}
					}
				});
			}
			break;
		}
	}

	/**
	 * Asks the server for all reminders of the logged-in user; selectListener handles the reply.
	 */
	public void UpdateRemindList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(setting.getLoginInfo().getId()));
		helper.selectRemind(params, selectListener);
	}

	/**
	 * Only a response of 1 finishes the activity, whether the list came back empty or not. Any
	 * other response shows a toast and keeps the alert open.
	 */
	public HttpHelper.StateListener2 selectListener = new HttpHelper.StateListener2() {

		@Override
		public void onResponse(int flag, String result) {
			if (flag == 1) {
				if (!(isResultNull(result))) {
					try {
						list = JSONArray.parseArray(result, Remind.class);
						// The list is sorted by alarm time before it is written to preferences and
						// read by the service.
						sortList(list);

						spUtils.cleanRemindData();
						spUtils.putRemindList(JSON.toJSONString(list));
						Setting.isRemindNew = true;

						// A running RemindService is told by broadcast to reload. Otherwise it is
						// started with "from" set to 2.
						boolean result1 = isServiceWork(AlertRemindActivity.this,
								"com.norvolor.qinqingbao.service.RemindService");
						if (result1) {
							Log.i("info", "服务正在运行");
							Intent intent = new Intent("action.update.reminds");
							sendBroadcast(intent);
						} else { // 没有服务 开启
							Log.i("info", "服务没有运行");
							Intent intent = new Intent(AlertRemindActivity.this, RemindService.class);
							intent.putExtra("from", 2);
							startService(intent);
						}
						Log.i("info", "返回之前：数据非空");
					} catch (JSONException e) {
					}
				} else {
					// An empty server result wipes the stored reminders and writes the empty
					// marker in their place.
					spUtils.cleanRemindData();
					spUtils.putNullSign();
					Setting.isRemindNew = true;
					Log.i("info", "返回之前：数据为空");
				}
				finish();
			} else {
				ToastUtil.showToast(AlertRemindActivity.this, getString(R.string.network_error));
			}
		}
	};

	/**
	 * Treats null, "", "[]" and "[\"\"]" as an empty server result.
	 */
	public boolean isResultNull(String result) {
		boolean isNull;
		if ((result == null) || (result.equals("")) || (result.equals("[]")) || (result.equals("[\"\"]"))) {
			isNull = true;
		} else {
			isNull = false;
		}
		return isNull;
	}

	public void sortList(List<Remind> reminds) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Bubble sort by alarm time, ascending, in place on the given list.
		for (int i = 0; i < reminds.size() - 1; i++) {
			for (int j = 0; j < reminds.size() - 1 - i; j++) {
				Date dateBefore = null;
				Date dateAfter = null;
				try {
					dateBefore = df.parse(reminds.get(j).getAlarmTime());
					dateAfter = df.parse(reminds.get(j + 1).getAlarmTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar calendarBefore = Calendar.getInstance();
				calendarBefore.setTime(dateBefore);

				Calendar calendarAfter = Calendar.getInstance();
				calendarAfter.setTime(dateAfter);

				// Equal times are swapped as well, so reminds with the same alarm time can change
				// their relative order.
				if (calendarBefore.compareTo(calendarAfter) >= 0) {
					Remind tempRemind = new Remind();
					tempRemind = reminds.get(j);
					reminds.set(j, reminds.get(j + 1));
					reminds.set(j + 1, tempRemind);
				}
			}
		}
	}

	/**
	 * Reports whether any running service's class name equals serviceName exactly.
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 40 running services are examined, so a match beyond that count is not found.
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
}
