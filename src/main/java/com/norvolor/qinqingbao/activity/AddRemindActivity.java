/*
 * Creates or edits one of three reminder kinds (birthday, memorial day or to-do), each on its own
 * stacked panel, and posts the result through HttpHelper. onCreate builds the views, wires one
 * shared click listener, then reads the "operation" extra. With 1 the form starts empty; with 2
 * the stored reminder is fetched by id and selectListener fills the matching panel. Field addType,
 * switched by the top radio group, decides which panel checkIsNull, addRemind and updateRemind
 * read and which panel the calendar-type and remind-date popups write into. Lunar ("L") dates are
 * converted to solar before sending, and an alarm date is derived from the mark date and a
 * days-ahead label, which editing turns back into a label.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.adapter.MyHorizontalAdapter;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.AlarmUser;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.Remind;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.ui.MyControlButton;
import com.norvolor.qinqingbao.ui.datepicker.PopUtil;
import com.norvolor.qinqingbao.ui.datepicker.PopUtilTime;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.Lunar;
import com.norvolor.qinqingbao.utils.LunarCalendar;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

//添加提醒
public class AddRemindActivity extends Activity {
	// 根布局
	private RelativeLayout rootLayout;
	/**
	 * Set by checkedChangeListener and selectListener. It is the single switch that routes
	 * validation, the save request and the picker callbacks to one panel, so every new
	 * panel-specific path must branch on it too.
	 */
	private int addType = 1;// 添加提醒类型（1-生日，2-纪念日，3-待办事项）
	private InputMethodManager imm;
	private PopUtil pop;
	private PopUtilTime popTime;
	private LayoutInflater inflater;
	/**
	 * Stays empty until a friend is picked through request 1001 or a stored birthday is loaded;
	 * checkIsNull refuses to save a birthday while it is empty.
	 */
	private String birthUser = "";// 寿星用户ID（生日）
	private PopupWindow chooseRemindWindow;
	private View popupWindowView;
	/**
	 * Becomes true only after layoutChangeListener has shown the memorial title editor for a
	 * keyboard opening, so a later keyboard collapse hides the editor exactly once;
	 * doHideKeyBoardChange resets it.
	 */
	private boolean isShowed;
	private Setting setting;
	/**
	 * These hold "G" or "L" per panel. dateTypeChangeListener always sets a panel's mark and alarm
	 * flags together. The save methods send the flag values as they are, after converting "L"
	 * dates with LDateToGDate.
	 */
	private String birthAlarmTimeType = "G";
	private String birthMarkDateType = "G";
	private String memorialAlarmTimeType = "G";
	private String memorialMarkDateType = "G";
	private String waitAlarmTimeType = "G";
	/**
	 * Comma-separated user id lists sent as alarmUser. Each starts with the logged-in user's id,
	 * and chosen friends are appended as ",id".
	 */
	private String birthRemindUser;
	private String memorialRemindUsers;
	private String waitRemindUsers;
	private HttpHelper helper;
	/**
	 * Copied from the "operation" extra in initData: 1 makes save call addRemind, 2 makes it call
	 * updateRemind.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(this);
		// On edit, selectListener appends loaded friend ids to these seeds, so the seeds must be
		// set before initData starts the fetch.
		birthRemindUser = String.valueOf(setting.getLoginInfo().getId());
		memorialRemindUsers = String.valueOf(setting.getLoginInfo().getId());
		waitRemindUsers = String.valueOf(setting.getLoginInfo().getId());
		// init looks up every view that bindListener attaches to and that initData may fill, so
		// the three calls must keep this order.
		init();
		bindListener();
		initData();
	}

	private FrameLayout frameLayout;
	private LinearLayout birthdayLayout;
	private LinearLayout memorialLayout;
	private LinearLayout waitLayout;
	private RadioGroup group;
	private RadioButton birthdayButton;
	private RadioButton memorialButton;
	private RadioButton waitButton;
	// 生日布局组件
	private RelativeLayout birthdayUserLayout;
	private RelativeLayout birthdayDateLayout;
	private RelativeLayout birthdayRemindDateLayout;
	private RelativeLayout birthdayRemindTimeLayout;
	private TextView birtydayDateView;
	private TextView birthdayRemindDateView;
	private TextView birthdayRemindTimeView;
	private MyControlButton birthdayIsAlarmButton;
	private MyControlButton birthdayIsRepeatEveryYearButton;
	private Button birthdayUserButton;
	// 纪念日布局组件
	private RelativeLayout memorialTitleLayout;
	private RelativeLayout memorialDateLayout;
	private RelativeLayout memorialRemindDateLayout;
	private RelativeLayout memorialRemindTimeLayout;
	private TextView memorialTitleView;
	private TextView updateMemorialSure;
	private TextView updateMemorialCancel;
	private TextView memorialDateView;
	private TextView memorialRemindDateView;
	private TextView memorialRemindTimeView;
	private EditText updateMemorialTitleEdt;
	private MyControlButton memorialIsAlarmButton;
	private MyControlButton memorialIsRepeatEveryYearButton;
	private RelativeLayout updateMemorialTitleLayout;
	private HorizontalListView remindMemorialUserList;
	private ImageView addMemorialRemindUserImg;
	private List<FriendInfo> memorialUserList;
	private MyHorizontalAdapter memorialAdapter;
	// 待办事项布局组件
	private RelativeLayout waitRemindDateLayout;
	private RelativeLayout waitRemindTimeLayout;
	private EditText waitInputEdittext;
	private TextView waitRemindDateView;
	private TextView waitRemindTimeView;
	private ImageView addWaitRemindUserImg;
	private MyControlButton waitIsAlarmButton;
	private HorizontalListView remindWaitUserList;
	private List<FriendInfo> waitUserList;
	private MyHorizontalAdapter waitAdapter;

	/**
	 * A shared yyyy-MM-dd format created in init. Most date helpers below use it, so none of them
	 * may run before init.
	 */
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Built in init and handed to every date picker, so the calendar type chosen in any picker
	 * reaches the flags of the active panel.
	 */
	private PopUtil.DateTypeChangeListener dateTypeChangeListener;
	/**
	 * The radio group inside the remind-date popup; the popup's sure button reads its checked id.
	 */
	private RadioGroup remindDateGroup;// 提醒日期选择

	/**
	 * Must run first: it sets the content view and fills every view field, the remind-date popup
	 * and simpleDateFormat, all of which later methods rely on.
	 */
	public void init() {
		setContentView(R.layout.add_remind_layout);
		rootLayout = (RelativeLayout) findViewById(R.id.add_remind_root_layout);
		backImage = (ImageView) findViewById(R.id.add_remind_back);
		addRemindTitle = (TextView) findViewById(R.id.add_remind_title);
		addRemindSave = (TextView) findViewById(R.id.add_remind_save);
		group = (RadioGroup) findViewById(R.id.add_remind_activity_rdg);
		updateMemorialTitleLayout = (RelativeLayout) findViewById(R.id.update_memorial_title_layout);
		birthdayButton = (RadioButton) findViewById(R.id.add_remind_birthday_remind);
		// The icon size comes from a string resource, so that string must hold an integer or
		// parseInt throws. The same size is used for the three tab icons and the birthday user
		// button.
		setDrawableTop(birthdayButton, Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		memorialButton = (RadioButton) findViewById(R.id.add_remind_memorial_remind);
		setDrawableTop(memorialButton, Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		waitButton = (RadioButton) findViewById(R.id.add_remind_wait_remind);
		setDrawableTop(waitButton, Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// initPopupwindow attaches clickListener. The listener is already non-null here because
		// field initializers run when the activity object is constructed, before onCreate.
		initPopupwindow();
		helper = new HttpHelper(this);
		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
		birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
		memorialLayout = (LinearLayout) findViewById(R.id.memorial_layout);
		waitLayout = (LinearLayout) findViewById(R.id.wait_layout);
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The picker reports the chosen calendar type, and anything other than "G" is stored as
		// "L". Because addType picks the target, the type lands on whichever panel opened the
		// picker. The to-do panel has no mark date, so only its alarm type changes.
		dateTypeChangeListener = new PopUtil.DateTypeChangeListener() {
			@Override
			public void typeChange(String type) {
				switch (addType) {
				case 1:
					if (type.equals("G")) {
						birthAlarmTimeType = "G";
						birthMarkDateType = "G";
					} else {
						birthAlarmTimeType = "L";
						birthMarkDateType = "L";
					}
					break;
				case 2:
					if (type.equals("G")) {
						memorialAlarmTimeType = "G";
						memorialMarkDateType = "G";
					} else {
						memorialAlarmTimeType = "L";
						memorialMarkDateType = "L";
					}
					break;
				case 3:
					if (type.equals("G")) {
						waitAlarmTimeType = "G";
					} else {
						waitAlarmTimeType = "L";
					}
					break;
				}
			}
		};
		// 寿星选择
		birthdayUserLayout = (RelativeLayout) findViewById(R.id.birthday_user_layout);
		// 出生日期
		birthdayDateLayout = (RelativeLayout) findViewById(R.id.birthday_date_layout);
		// 提醒日期
		birthdayRemindDateLayout = (RelativeLayout) findViewById(R.id.birthday_remind_date_layout);
		// 提醒时间
		birthdayRemindTimeLayout = (RelativeLayout) findViewById(R.id.birthday_remind_time_layout);
		// 出生日期文本显示
		birtydayDateView = (TextView) findViewById(R.id.birtyday_date_view);
		// 提醒日期文本显示
		birthdayRemindDateView = (TextView) findViewById(R.id.birthday_remind_date_view);
		// 提醒时间文本显示
		birthdayRemindTimeView = (TextView) findViewById(R.id.birthday_remind_time_view);
		// 是否提醒
		birthdayIsAlarmButton = (MyControlButton) findViewById(R.id.birthday_is_alarm_button);
		// 是否每年都提醒
		birthdayIsRepeatEveryYearButton = (MyControlButton) findViewById(R.id.birthday_is_repeat_every_year_button);
		// The yearly-repeat switch starts disabled and is only enabled by doButtonOpenChange once
		// the birthday alarm switch is opened.
		birthdayIsRepeatEveryYearButton.setEnable(false);
		// 寿星图标显示
		birthdayUserButton = (Button) findViewById(R.id.birthday_user_button);
		setButtonDrawableTop(birthdayUserButton, Integer.parseInt(getString(R.string.show_remind_activity_radiobutton)));
		// 纪念日主题
		memorialTitleLayout = (RelativeLayout) findViewById(R.id.memorial_title_layout);
		// 纪念日日期
		memorialDateLayout = (RelativeLayout) findViewById(R.id.memorial_date_layout);
		// 提醒日期
		memorialRemindDateLayout = (RelativeLayout) findViewById(R.id.memorial_remind_date_layout);
		// 提醒时间
		memorialRemindTimeLayout = (RelativeLayout) findViewById(R.id.memorial_remind_time_layout);
		// 纪念日主题显示
		memorialTitleView = (TextView) findViewById(R.id.memorial_title_view);
		// 修改纪念日主题确定
		updateMemorialSure = (TextView) findViewById(R.id.update_memorial_title_sure);
		// 修改纪念日主题取消
		updateMemorialCancel = (TextView) findViewById(R.id.update_memorial_title_cancel);
		// 纪念日日期显示
		memorialDateView = (TextView) findViewById(R.id.memorial_date_view);
		// 提醒日期
		memorialRemindDateView = (TextView) findViewById(R.id.memorial_remind_date_view);
		// 提醒时间
		memorialRemindTimeView = (TextView) findViewById(R.id.memorial_remind_time_view);
		// 是否定时提醒按钮
		memorialIsAlarmButton = (MyControlButton) findViewById(R.id.memorial_is_alarm_button);
		// 是否每年都提醒
		memorialIsRepeatEveryYearButton = (MyControlButton) findViewById(R.id.memorial_is_repeat_every_year_button);
		// Locked like the birthday repeat switch until the memorial alarm switch opens.
		memorialIsRepeatEveryYearButton.setEnable(false);
		// 纪念日主题输入框
		updateMemorialTitleEdt = (EditText) findViewById(R.id.update_memorial_title_input);
		// 添加提醒用户
		addMemorialRemindUserImg = (ImageView) findViewById(R.id.memorial_add_remind_image);
		// Both recipient lists are handed to their adapters empty. Chosen friends arrive later
		// through setSelectList, from onActivityResult or from doInitMemorial and doInitWait.
		memorialUserList = new ArrayList<FriendInfo>();
		memorialAdapter = new MyHorizontalAdapter(this, memorialUserList);
		remindMemorialUserList = (HorizontalListView) findViewById(R.id.memorial_remind_user_select);
		remindMemorialUserList.setAdapter(memorialAdapter);

		waitRemindDateLayout = (RelativeLayout) findViewById(R.id.wait_remind_date_layout);
		waitRemindTimeLayout = (RelativeLayout) findViewById(R.id.wait_remind_time_layout);
		waitInputEdittext = (EditText) findViewById(R.id.wait_input_edittext);
		waitRemindDateView = (TextView) findViewById(R.id.wait_remind_date_view);
		waitRemindTimeView = (TextView) findViewById(R.id.wait_remind_time_view);
		waitIsAlarmButton = (MyControlButton) findViewById(R.id.wait_is_alarm_button);
		addWaitRemindUserImg = (ImageView) findViewById(R.id.wait_add_remind_image);
		waitUserList = new ArrayList<FriendInfo>();
		waitAdapter = new MyHorizontalAdapter(this, waitUserList);
		remindWaitUserList = (HorizontalListView) findViewById(R.id.wait_remind_user_select);
		remindWaitUserList.setAdapter(waitAdapter);
	}

	/**
	 * One clickListener serves every clickable row and switches on view id, so a new row needs
	 * both a binding here and a case in clickListener. All three alarm switches share
	 * checkChangeListener.
	 */
	public void bindListener() {
		backImage.setOnClickListener(clickListener);
		addRemindSave.setOnClickListener(clickListener);
		group.setOnCheckedChangeListener(checkedChangeListener);
		birthdayUserLayout.setOnClickListener(clickListener);
		birthdayDateLayout.setOnClickListener(clickListener);
		birthdayRemindDateLayout.setOnClickListener(clickListener);
		birthdayRemindTimeLayout.setOnClickListener(clickListener);
		birthdayIsAlarmButton.setCheckChangeListener(checkChangeListener);
		birthdayIsRepeatEveryYearButton
				.setCheckChangeListener(checkChangeListener);
		memorialTitleLayout.setOnClickListener(clickListener);
		memorialDateLayout.setOnClickListener(clickListener);
		memorialRemindDateLayout.setOnClickListener(clickListener);
		memorialRemindTimeLayout.setOnClickListener(clickListener);
		updateMemorialSure.setOnClickListener(clickListener);
		updateMemorialCancel.setOnClickListener(clickListener);
		addMemorialRemindUserImg.setOnClickListener(clickListener);
		memorialIsAlarmButton.setCheckChangeListener(checkChangeListener);
		memorialIsRepeatEveryYearButton
				.setCheckChangeListener(checkChangeListener);
		waitRemindDateLayout.setOnClickListener(clickListener);
		waitRemindTimeLayout.setOnClickListener(clickListener);
		addWaitRemindUserImg.setOnClickListener(clickListener);
		waitIsAlarmButton.setCheckChangeListener(checkChangeListener);
	}

	public void initData() {
		// A missing extra yields 0, which runs neither setup path and leaves the title text as
		// laid out.
		type = getIntent().getIntExtra("operation", 0);
		if (type == 1) {
			addRemindInit();
		} else if (type == 2) {
			updateRemindInit();
		}
	}

	public void addRemindInit() {
		addRemindTitle.setText(getResources().getString(R.string.add));
		// bringChildToFront raises the birthday panel to the top of the FrameLayout stack; the
		// other panels stay beneath it.
		frameLayout.bringChildToFront(birthdayLayout);
	}

	public void updateRemindInit() {
		addRemindTitle.setText(getResources().getString(R.string.edit));
		frameLayout.bringChildToFront(birthdayLayout);
		RequestParams params = new RequestParams();
		// The reminder id arrives as a string extra and updateRemind sends it again. The form is
		// filled later, asynchronously, by selectListener.
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		helper.selectRemindById(params, selectListener);
	}

	/**
	 * Recovers the days-ahead label from a stored alarm date and mark date, both parsed as
	 * yyyy-MM-dd. The mark is moved into the alarm's year, or the next year if the alarm falls
	 * after it. For example ("G"), alert 2024-06-12 and mark 1990-06-15 give mark 2024-06-15, 3
	 * days apart, so "提前三天". Only differences of 3, 1 and 0 have a label; any other yields "" and
	 * leaves the remind-date view blank.
	 */
	public String getAheadDay(String alertDateString, String markDateString,
			String markDateType) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date markDate = null;
		Date alertDate = null;
		try {
			markDate = sdf.parse(markDateString);
			alertDate = sdf.parse(alertDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar markCal = Calendar.getInstance();
		markCal.setTime(markDate);
		Calendar alertCal = Calendar.getInstance();
		alertCal.setTime(alertDate);
		int alertYear = alertCal.get(Calendar.YEAR);
		markCal.set(Calendar.YEAR, alertYear);
		// Both calendars hold midnight of their date. A mark earlier than the alert in the same
		// year therefore belongs to the next year, while an equal date stays and later gives 0,
		// "当天".
		if (alertCal.compareTo(markCal) > 0) {
			markCal.set(Calendar.YEAR, markCal.get(Calendar.YEAR) + 1);
		}
		// For "L" the inputs are lunar strings. After the years are aligned, both dates are
		// converted to solar so the count below is taken between real calendar days.
		if (markDateType.equals("L")) {
			String tempMark = simpleDateFormat.format(markCal.getTime());
			String tempAlert = simpleDateFormat.format(alertCal.getTime());
			String gMark = LDateToGDate(tempMark);
			String gAlert = LDateToGDate(tempAlert);
			try {
				markCal.setTime(simpleDateFormat.parse(gMark));
				alertCal.setTime(simpleDateFormat.parse(gAlert));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The millisecond difference is divided by 86,400,000 and truncated to whole days.
		int day = (int) ((markCal.getTimeInMillis() - alertCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
		Log.i("info", "day:" + day);
		String aheadDay = "";
		if (day == 3) {
			aheadDay = "提前三天";
		} else if (day == 1) {
			aheadDay = "提前一天";
		} else if (day == 0) {
			aheadDay = "当天";
		}
		return aheadDay;
	}

	// 初始化自定义popupwindow
	public void initPopupwindow() {
		// Built once and reused by both the birthday and memorial remind-date rows. Its sure
		// handler in clickListener decides by addType which view gets the chosen label.
		inflater = getLayoutInflater();
		popupWindowView = inflater.inflate(R.layout.choose_remind_date_layout,
				null);
		chooseRemindWindow = new PopupWindow(popupWindowView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		chooseRemindWindow.setBackgroundDrawable(new BitmapDrawable());
		chooseRemindWindow.setOutsideTouchable(true);
		chooseRemindWindow.setFocusable(true);

		TextView cancelText = (TextView) popupWindowView
				.findViewById(R.id.choose_remind_date_cancel);
		TextView sureText = (TextView) popupWindowView
				.findViewById(R.id.choose_remind_date_sure);
		cancelText.setOnClickListener(clickListener);
		sureText.setOnClickListener(clickListener);
		remindDateGroup = (RadioGroup) popupWindowView
				.findViewById(R.id.choose_remind_date_rdg);
	}

	/**
	 * Index 1 of getCompoundDrawables is the top drawable, so the button must declare one in its
	 * layout. It is resized to a drawableSize square and set back as the only compound drawable,
	 * dropping any left, right or bottom ones.
	 */
	public void setDrawableTop(RadioButton rb, int drawableSize) {
		Drawable drawable = rb.getCompoundDrawables()[1];
		drawable.setBounds(0, 0, drawableSize, drawableSize);
		rb.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Same resize as setDrawableTop, for a plain Button; used for the birthday user button.
	 */
	public void setButtonDrawableTop(Button rb, int drawableSize) {
		Drawable drawable = rb.getCompoundDrawables()[1];
		drawable.setBounds(0, 0, drawableSize, drawableSize);
		rb.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Joins the to-do date and time as "yyyy-MM-dd HH:mm", converting a lunar date to solar first.
	 * The alarm counts as past if it falls less than 5 seconds after now. For example, at 10:00:00
	 * an alarm set for 10:00 today gives true and one for 10:01 gives false.
	 */
	public boolean isOutOfDate() {
		String alertDate = waitRemindDateView.getText().toString().trim();
		if (waitAlarmTimeType.equals("L")) {
			alertDate = LDateToGDate(alertDate);
		}
		String remindTime = waitRemindTimeView.getText().toString().trim();
		String alertTime = alertDate + " " + remindTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date setAlertDate = null;
		try {
			setAlertDate = sdf.parse(alertTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return (setAlertDate.getTime() - 5000) < System.currentTimeMillis();
	}

	/**
	 * Returns true when saving must stop. Fields are checked top to bottom and only the first
	 * missing one is toasted. Only the to-do panel checks for a past time, and only once its text,
	 * date and time are all present, because isOutOfDate parses them.
	 */
	public boolean checkIsNull() {
		boolean isNull = false;
		switch (addType) {
		case 1:
			// Without a chosen person the birthday fields are not checked, so the user first sees
			// the prompt to pick one.
			if (TextUtils.isEmpty(birthUser)) {
				isNull = true;
				ToastUtil.showToast(this, "请选择寿星");
			} else {
				if (TextUtils.isEmpty(birtydayDateView.getText().toString()
						.trim())) {
					isNull = true;
					ToastUtil.showToast(this, "请选择生辰");
				} else if (TextUtils.isEmpty(birthdayRemindDateView.getText()
						.toString().trim())) {
					isNull = true;
					ToastUtil.showToast(this, "请选择提醒日期");
				} else if (TextUtils.isEmpty(birthdayRemindTimeView.getText()
						.toString().trim())) {
					isNull = true;
					ToastUtil.showToast(this, "请选择提醒时间");
				}
			}
			break;
		case 2:
			if (TextUtils
					.isEmpty(memorialTitleView.getText().toString().trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请输入纪念日主题");
			} else if (TextUtils.isEmpty(memorialDateView.getText().toString()
					.trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请选择纪念日期");
			} else if (TextUtils.isEmpty(memorialRemindDateView.getText()
					.toString().trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请选择提醒日期");
			} else if (TextUtils.isEmpty(memorialRemindTimeView.getText()
					.toString().trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请选择提醒时间");
			}
			break;
		case 3:
			if (TextUtils.isEmpty(waitInputEdittext.getText().toString().trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请输入待办内容");
			} else if (TextUtils.isEmpty(waitRemindDateView.getText().toString()
					.trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请选择提醒日期");
			} else if (TextUtils.isEmpty(waitRemindTimeView.getText()
					.toString().trim())) {
				isNull = true;
				ToastUtil.showToast(this, "请选择提醒时间");
			} else {
				if (isOutOfDate()) {
					isNull = true;
					ToastUtil.showToast(this, "不能设置过去时间");
				}
			}
			break;
		}
		return isNull;
	}

	/**
	 * Returns the next occurrence of a mark date, as a solar yyyy-MM-dd, at the given time of day.
	 * The mark date takes the current year. For "L" that string is read as lunar and converted to
	 * solar. If its alarm (the days ahead before it) is already past, the year is bumped; for "L" the
	 * bump goes through the lunar calendar so the next occurrence follows the lunar date. Example
	 * ("G"): mark 1990-06-15 checked on 2024-07-01 gives 2024-06-15, which is past, so 2025-06-15;
	 * mark 1990-07-02 with "提前三天" gives 2025-07-02 too. The result is not yet shifted by the
	 * ahead-of-time choice.
	 */
	public String MarkToAlert(String markDateString, String alertTime,
			String markDateType, String ahead) {
		// 判断今年的日期是否已过，如果已过，则重新设置提醒日期为第二年
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date alertDate = null;
		try {
			// The mark is read with the date-only format; sdf is used later, once the time of day
			// is appended.
			alertDate = simpleDateFormat.parse(markDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar current = Calendar.getInstance();
		// the alarm comes the days ahead before the mark: the mark is to come after now plus those days
		current.add(Calendar.DATE, ahead.equals("提前三天") ? 3 : ahead.equals("提前一天") ? 1 : 0);
		Date currentDate = current.getTime();
		// Date.getYear and setYear both count years since 1900, so only the year is swapped and
		// the month and day are kept. The year comes from now plus the lead days, so on 2024-12-30
		// with "提前三天" it is 2025.
		int currentYear = currentDate.getYear();
		alertDate.setYear(currentYear);
		String alertDateStr = simpleDateFormat.format(alertDate);
		if (markDateType.equals("L")) {
			alertDateStr = LDateToGDate(alertDateStr);
			try {
				alertDate = simpleDateFormat.parse(alertDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Log.i("info", "替换当前年份：" + alertDateStr);
		try {
			// The time of day is appended so that a mark on the shifted date still counts as past
			// once its time has gone by.
			alertDate = sdf.parse(alertDateStr + " " + alertTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The comparison uses the shifted now from above, not the plain clock.
		long isOverTime = alertDate.getTime() - currentDate.getTime();
		if (isOverTime < 0) {
			if (markDateType.equals("L")) {
				alertDateStr = GString2LString(alertDateStr);
				alertDateStr = ChangeToNextYear(alertDateStr);
				alertDateStr = LDateToGDate(alertDateStr);
			} else {
				alertDateStr = ChangeToNextYear(alertDateStr);
			}
		}
		return alertDateStr;
	}

	/**
	 * Adds one year through the lenient Date setter, so month and day overflow roll forward:
	 * 2024-02-29 becomes 2025-03-01.
	 */
	public String ChangeToNextYear(String dateStr) {
		Date date = null;
		try {
			date = simpleDateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int year = date.getYear() + 1;
		date.setYear(year);
		String tempDate = simpleDateFormat.format(date);
		return tempDate;
	}

	/**
	 * Builds the form body from the panel chosen by addType. For birthday and memorial,
	 * MarkToAlert gets the mark exactly as shown, lunar or solar, since it converts "L" itself;
	 * only afterwards is markDate converted for sending. For example, next occurrence 2025-06-15
	 * with "提前三天" and time 08:30 sends alarmTime "2025-06-12 08:30".
	 */
	public void addRemind() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "add");
		params.addBodyParameter("userID",
				String.valueOf(setting.getLoginInfo().getId()));
		// addTime stamps the moment of submission in device-local time.
		params.addBodyParameter(
				"addTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
						System.currentTimeMillis())));
		if (addType == 1) {
			params.addBodyParameter("remindType", "B");
			params.addBodyParameter("birthUser", birthUser);
			params.addBodyParameter("isAlarm",
					birthdayIsAlarmButton.isOpen ? "T" : "F");
			params.addBodyParameter("isAlarmPerYear",
					birthdayIsRepeatEveryYearButton.isOpen ? "T" : "F");
			params.addBodyParameter("alarmUser", birthRemindUser);
			String markDate = birtydayDateView.getText().toString().trim();
			String remindTime = birthdayRemindTimeView.getText().toString()
					.trim();
			String alertDate = birthdayRemindDateView.getText().toString()
					.trim();
			String tempAlertDate = MarkToAlert(markDate, remindTime,
					birthMarkDateType, alertDate);
			// markDateType and alarmTimeType are always sent equal, following the single flag the
			// picker set for this panel.
			if (birthMarkDateType.equals("G")) {
				params.addBodyParameter("markDateType", "G");
				params.addBodyParameter("alarmTimeType", "G");
			} else {
				params.addBodyParameter("markDateType", "L");
				params.addBodyParameter("alarmTimeType", "L");
				markDate = LDateToGDate(markDate);
			}
			// The popup and getAheadDay write only these three labels or an empty string, and
			// checkIsNull rejects the empty string before this runs.
			String newAlertDate = "";
			if (alertDate.equals("提前三天")) {
				newAlertDate = changeDate(tempAlertDate, -3);
			} else if (alertDate.equals("提前一天")) {
				newAlertDate = changeDate(tempAlertDate, -1);
			} else if (alertDate.equals("当天")) {
				newAlertDate = changeDate(tempAlertDate, 0);
			}
			params.addBodyParameter("markDate", markDate);
			params.addBodyParameter("alarmTime", newAlertDate + " " + remindTime);
		} else if (addType == 2) {
			params.addBodyParameter("remindType", "M");
			params.addBodyParameter("markDetail", memorialTitleView.getText()
					.toString().trim());
			params.addBodyParameter("isAlarm",
					memorialIsAlarmButton.isOpen ? "T" : "F");
			params.addBodyParameter("isAlarmPerYear",
					memorialIsRepeatEveryYearButton.isOpen ? "T" : "F");
			params.addBodyParameter("alarmUser", memorialRemindUsers);
			String markDate = memorialDateView.getText().toString().trim();
			String remindTime = memorialRemindTimeView.getText().toString()
					.trim();
			String alertDate = memorialRemindDateView.getText().toString()
					.trim();
			String tempAlertDate = MarkToAlert(markDate, remindTime,
					memorialMarkDateType, alertDate);
			if (memorialMarkDateType.equals("G")) {
				params.addBodyParameter("markDateType", "G");
				params.addBodyParameter("alarmTimeType", "G");
			} else {
				params.addBodyParameter("markDateType", "L");
				params.addBodyParameter("alarmTimeType", "L");
				markDate = LDateToGDate(markDate);
			}
			String newAlertDate = "";
			if (alertDate.equals("提前三天")) {
				newAlertDate = changeDate(tempAlertDate, -3);
			} else if (alertDate.equals("提前一天")) {
				newAlertDate = changeDate(tempAlertDate, -1);
			} else if (alertDate.equals("当天")) {
				newAlertDate = changeDate(tempAlertDate, 0);
			}
			params.addBodyParameter("markDate", markDate);
			params.addBodyParameter("alarmTime", newAlertDate + " " + remindTime);
		} else if (addType == 3) {
			params.addBodyParameter("remindType", "T");
			params.addBodyParameter("markDetail", waitInputEdittext.getText()
					.toString().trim());
			params.addBodyParameter("isAlarm",
					waitIsAlarmButton.isOpen ? "T" : "F");
			params.addBodyParameter("alarmUser", waitRemindUsers);
			// A to-do sends no markDate; its alarm date is the picked date itself, converted to
			// solar when the flag is "L".
			String alertDate = waitRemindDateView.getText().toString().trim();
			if (waitAlarmTimeType.equals("G")) {
				params.addBodyParameter("markDateType", "G");
				params.addBodyParameter("alarmTimeType", "G");
			} else {
				params.addBodyParameter("markDateType", "L");
				params.addBodyParameter("alarmTimeType", "L");
				alertDate = LDateToGDate(alertDate);
			}
			String remindTime = waitRemindTimeView.getText().toString().trim();
			params.addBodyParameter("alarmTime", alertDate + " " + remindTime);
		}
		// The callback re-enables the save button that clickListener disabled before sending. Flag
		// 1 returns result code 1, so the caller can tell an add from an edit (code 2). Flag 0
		// means the server rejected the request and 2 means it could not be reached. Any other
		// flag only re-enables the button.
		helper.addRemind(params, new HttpHelper.StateListener() {
			@Override
			public void onResponse(int flag) {
				addRemindSave.setEnabled(true);
				if (flag == 1) {
					ToastUtil.showToast(AddRemindActivity.this, "添加成功");
					setResult(1);
					finish();
				} else if (flag == 0) {
					ToastUtil.showToast(AddRemindActivity.this, "添加失败");
				} else if (flag == 2) {
					ToastUtil.showToast(AddRemindActivity.this, "访问服务器失败");
				}
			}
		});
	}

	/**
	 * Splits a "yyyy-MM-dd" lunar string into three numbers, converts them with
	 * LunarCalendar.lunarToSolar, and zero-pads month and day back to the same shape; for instance
	 * {2025, 2, 9} gives "2025-02-09". A string without three numeric parts throws.
	 */
	public String LDateToGDate(String markDate) {
		String[] dateElement = markDate.split("-");
		int year = Integer.parseInt(dateElement[0]);
		int month = Integer.parseInt(dateElement[1]);
		int date = Integer.parseInt(dateElement[2]);
		int[] solar = LunarCalendar.lunarToSolar(year, month, date, false);
		if (solar[1] < 10 && solar[2] < 10) {
			return solar[0] + "-0" + solar[1] + "-0" + solar[2];
		}
		if (solar[1] < 10) {
			return solar[0] + "-0" + solar[1] + "-" + solar[2];
		}
		if (solar[2] < 10) {
			return solar[0] + "-" + solar[1] + "-0" + solar[2];
		}
		return solar[0] + "-" + solar[1] + "-" + solar[2];
	}

	/**
	 * Mirrors addRemind field by field, adding the stored id and type "update", and posts through
	 * updateRemindById. Any change to the body built here needs the same change in addRemind.
	 */
	public void updateRemind() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", getIntent().getStringExtra("id"));
		params.addBodyParameter("type", "update");
		params.addBodyParameter("userID",
				String.valueOf(setting.getLoginInfo().getId()));
		// addTime is resent as the current moment on every edit.
		params.addBodyParameter(
				"addTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
						System.currentTimeMillis())));
		if (addType == 1) {
			params.addBodyParameter("remindType", "B");
			params.addBodyParameter("birthUser", birthUser);
			params.addBodyParameter("isAlarm",
					birthdayIsAlarmButton.isOpen ? "T" : "F");
			params.addBodyParameter("isAlarmPerYear",
					birthdayIsRepeatEveryYearButton.isOpen ? "T" : "F");
			params.addBodyParameter("alarmUser", birthRemindUser);
			String markDate = birtydayDateView.getText().toString().trim();
			String remindTime = birthdayRemindTimeView.getText().toString()
					.trim();
			String alertDate = birthdayRemindDateView.getText().toString()
					.trim();
			String tempAlertDate = MarkToAlert(markDate, remindTime,
					birthMarkDateType, alertDate);
			if (birthMarkDateType.equals("G")) {
				params.addBodyParameter("markDateType", "G");
				params.addBodyParameter("alarmTimeType", "G");
			} else {
				params.addBodyParameter("markDateType", "L");
				params.addBodyParameter("alarmTimeType", "L");
				markDate = LDateToGDate(markDate);
			}
			String newAlertDate = "";
			if (alertDate.equals("提前三天")) {
				newAlertDate = changeDate(tempAlertDate, -3);
			} else if (alertDate.equals("提前一天")) {
				newAlertDate = changeDate(tempAlertDate, -1);
			} else if (alertDate.equals("当天")) {
				newAlertDate = changeDate(tempAlertDate, 0);
			}
			params.addBodyParameter("markDate", markDate);
			params.addBodyParameter("alarmTime", newAlertDate + " " + remindTime);
		} else if (addType == 2) {
			params.addBodyParameter("remindType", "M");
			params.addBodyParameter("markDetail", memorialTitleView.getText()
					.toString().trim());
			params.addBodyParameter("isAlarm",
					memorialIsAlarmButton.isOpen ? "T" : "F");
			params.addBodyParameter("isAlarmPerYear",
					memorialIsRepeatEveryYearButton.isOpen ? "T" : "F");
			params.addBodyParameter("alarmUser", memorialRemindUsers);
			String markDate = memorialDateView.getText().toString().trim();
			String remindTime = memorialRemindTimeView.getText().toString()
					.trim();
			String alertDate = memorialRemindDateView.getText().toString()
					.trim();
			String tempAlertDate = MarkToAlert(markDate, remindTime,
					memorialMarkDateType, alertDate);
			if (memorialMarkDateType.equals("G")) {
				params.addBodyParameter("markDateType", "G");
				params.addBodyParameter("alarmTimeType", "G");
			} else {
				params.addBodyParameter("markDateType", "L");
				params.addBodyParameter("alarmTimeType", "L");
				markDate = LDateToGDate(markDate);
			}
			String newAlertDate = "";
			if (alertDate.equals("提前三天")) {
				newAlertDate = changeDate(tempAlertDate, -3);
			} else if (alertDate.equals("提前一天")) {
				newAlertDate = changeDate(tempAlertDate, -1);
			} else if (alertDate.equals("当天")) {
				newAlertDate = changeDate(tempAlertDate, 0);
			}
			params.addBodyParameter("markDate", markDate);
			params.addBodyParameter("alarmTime", newAlertDate + " " + remindTime);
		} else if (addType == 3) {
			params.addBodyParameter("remindType", "T");
			params.addBodyParameter("markDetail", waitInputEdittext.getText()
					.toString().trim());
			params.addBodyParameter("isAlarm",
					waitIsAlarmButton.isOpen ? "T" : "F");
			params.addBodyParameter("alarmUser", waitRemindUsers);
			String alertDate = waitRemindDateView.getText().toString().trim();
			if (waitAlarmTimeType.equals("G")) {
				params.addBodyParameter("markDateType", "G");
				params.addBodyParameter("alarmTimeType", "G");
			} else {
				params.addBodyParameter("markDateType", "L");
				params.addBodyParameter("alarmTimeType", "L");
				alertDate = LDateToGDate(alertDate);
			}
			String remindTime = waitRemindTimeView.getText().toString().trim();
			params.addBodyParameter("alarmTime", alertDate + " " + remindTime);
		}
		// Success sets result code 2 and closes the screen; failures keep the form open with the
		// button enabled again.
		helper.updateRemindById(params, new HttpHelper.StateListener() {
			@Override
			public void onResponse(int flag) {
				addRemindSave.setEnabled(true);
				if (flag == 1) {
					ToastUtil.showToast(AddRemindActivity.this, "修改成功");
					setResult(2);
					finish();
				} else if (flag == 0) {
					ToastUtil.showToast(AddRemindActivity.this, "修改失败");
				} else if (flag == 2) {
					ToastUtil.showToast(AddRemindActivity.this, "访问服务器失败");
				}
			}
		});
	}

	/**
	 * Hides the memorial title editor and empties its input, so cancelling discards what was
	 * typed. Setting isShowed to false keeps layoutChangeListener from hiding it a second time.
	 */
	public void doHideKeyBoardChange() {
		updateMemorialTitleLayout.setVisibility(View.GONE);
		updateMemorialTitleEdt.setText("");
		isShowed = false;
	}

	/**
	 * Turning an alarm switch off calls closeButton on its yearly-repeat switch and disables it.
	 * The to-do alarm id matches no case, since that panel has no repeat switch.
	 */
	public void doButtonCloseChange(int id) {
		switch (id) {
		case R.id.birthday_is_alarm_button:
			// 是否每年都提醒
			birthdayIsRepeatEveryYearButton.setEnable(false);
			birthdayIsRepeatEveryYearButton.closeButton();
			break;
		case R.id.memorial_is_alarm_button:
			memorialIsRepeatEveryYearButton.setEnable(false);
			memorialIsRepeatEveryYearButton.closeButton();
			break;
		}
	}

	/**
	 * Opening only unlocks the repeat switch; its on or off state is left for the user to choose.
	 */
	public void doButtonOpenChange(int id) {
		switch (id) {
		case R.id.birthday_is_alarm_button:
			// 是否每年都提醒
			birthdayIsRepeatEveryYearButton.setEnable(true);
			break;
		case R.id.memorial_is_alarm_button:
			memorialIsRepeatEveryYearButton.setEnable(true);
			break;
		}
	}

	// 将日期按天数前后偏移
	public String changeDate(String date, int count) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d = format.parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DAY_OF_MONTH, count);
			Date newDate = c.getTime();
			return format.format(newDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The request codes match clickListener: 1001 picks the single birthday person, 1002 the
	 * memorial recipients and 1003 the to-do recipients. A null data intent leaves all state
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			if (data != null) {
				List<FriendInfo> selectedList = (List<FriendInfo>) data
						.getSerializableExtra("selectedList");
				// Only the first picked friend is used. An empty list leaves birthUser and the
				// button as they were.
				if (selectedList.size() > 0) {
					birthUser = String.valueOf(selectedList.get(0).getId());// 寿星用户ID
					// 显示用户头像和名称
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(false)
							.considerExifParams(true).build();
					// The image is loaded at 150 by 150 and shown only in memory.
					ImageLoader
							.getInstance()
							.loadImage(
									Setting.BASE_DOWNLOAD_URL
											+ selectedList.get(0).getPhoto(),
									new ImageSize(150, 150), options,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											// A failed load is passed on to onLoadingComplete with
											// null, so the default header image still appears
											// together with the nickname.
											onLoadingComplete(imageUri, view, null);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											Drawable drawable;
											if (loadedImage != null) {
												drawable = new BitmapDrawable(
														loadedImage);
											} else {
												// 加载失败时使用默认头像
												Bitmap bitmap = BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.img_header_s);
												drawable = new BitmapDrawable(
														bitmap);
											}
											drawable.setBounds(0, 0, 150, 150);
											birthdayUserButton
													.setCompoundDrawables(null,
															drawable, null,
															null);
											birthdayUserButton
													.setText(selectedList.get(
															0).getNickname());
											birthdayUserButton
													.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
				}
			}
			break;
		case 1002:
			if (data != null) {
				List<FriendInfo> selectedList = (List<FriendInfo>) data
						.getSerializableExtra("selectedList");

				// 清空用户选择
				memorialRemindUsers = String.valueOf(setting.getLoginInfo()
						.getId());
				for (FriendInfo info : selectedList) {
					memorialRemindUsers += ("," + info.getId());
				}
				memorialAdapter.setSelectList(selectedList);
				memorialAdapter.notifyDataSetChanged();
			}
			break;
		case 1003:
			if (data != null) {
				List<FriendInfo> selectedList = (List<FriendInfo>) data
						.getSerializableExtra("selectedList");
				// 清空用户选择
				waitRemindUsers = String.valueOf(setting.getLoginInfo().getId());
				for (FriendInfo info : selectedList) {
					waitRemindUsers += ("," + info.getId());
				}
				waitAdapter.setSelectList(selectedList);
				waitAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// 公历转农历
	public String GString2LString(String gString) {
		Date formatDate = null;
		try {
			formatDate = simpleDateFormat.parse(gString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar calendar = Calendar.getInstance();
		int year = formatDate.getYear() + 1900;
		int month = formatDate.getMonth();
		int date = formatDate.getDate();
		calendar.set(year, month, date);
		Lunar lunar = new Lunar(calendar);
		return lunar.toFormatString();
	}

	// 标题栏组件
	private ImageView backImage;
	private TextView addRemindTitle;
	private TextView addRemindSave;

	/**
	 * One handler for every row, title-bar button and popup button, dispatching on view id.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_remind_back:
				finish();
				break;
			case R.id.add_remind_save:
				if (!checkIsNull()) {
					// The button is disabled before the request, so repeated taps cannot post
					// twice; only the response callbacks enable it again. With a type other than 1
					// or 2, nothing is sent and the button stays disabled.
					addRemindSave.setEnabled(false);
					if (type == 1) {
						addRemind();
					} else if (type == 2) {
						updateRemind();
					}
				}
				break;

			case R.id.update_memorial_title_cancel:
				imm.hideSoftInputFromWindow(
						AddRemindActivity.this.getCurrentFocus().getWindowToken(), 0);
				doHideKeyBoardChange();
				break;
			case R.id.update_memorial_title_sure:
				imm.hideSoftInputFromWindow(
						AddRemindActivity.this.getCurrentFocus().getWindowToken(), 0);
				memorialTitleView.setText(updateMemorialTitleEdt.getText()
						.toString().trim());
				doHideKeyBoardChange();
				break;
			case R.id.birthday_user_layout:
				Intent intent = new Intent(AddRemindActivity.this,
						RemindActivity.class);
				// "isSingle" is "T" for the birthday person and "F" for the multi-pick rows.
				// "from" names this screen to RemindActivity.
				intent.putExtra("isSingle", "T");
				intent.putExtra("from", "AddRemindActivity");
				startActivityForResult(intent, 1001);
				break;
			case R.id.birthday_date_layout:
				// 寿星出生日期
				pop = new PopUtil(AddRemindActivity.this, birtydayDateView, 0,
						0, 0);
				pop.setDateTypeChangeListener(dateTypeChangeListener);
				pop.showPopWindow(birtydayDateView);
				break;
			case R.id.birthday_remind_date_layout:
				chooseRemindWindow.showAtLocation(popupWindowView,
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.birthday_remind_time_layout:
				popTime = new PopUtilTime(AddRemindActivity.this,
						birthdayRemindTimeView);
				popTime.showPopWindow(birthdayRemindTimeView);
				break;
			case R.id.choose_remind_date_cancel:
				chooseRemindWindow.dismiss();
				break;
			case R.id.choose_remind_date_sure:
				// If no radio is checked, the id is -1, no case matches and the popup simply
				// closes. When addType is 3, nothing is written, because the to-do panel has no
				// remind-date row.
				int checkId = remindDateGroup.getCheckedRadioButtonId();
				switch (checkId) {
				case R.id.choose_remind_date_rb1:
					if (addType == 1) {
						birthdayRemindDateView.setText("提前三天");
					} else if (addType == 2) {
						memorialRemindDateView.setText("提前三天");
					}
					break;
				case R.id.choose_remind_date_rb2:
					if (addType == 1) {
						birthdayRemindDateView.setText("提前一天");
					} else if (addType == 2) {
						memorialRemindDateView.setText("提前一天");
					}
					break;
				case R.id.choose_remind_date_rb3:
					if (addType == 1) {
						birthdayRemindDateView.setText("当天");
					} else if (addType == 2) {
						memorialRemindDateView.setText("当天");
					}
					break;
				}
				chooseRemindWindow.dismiss();
				break;
			case R.id.memorial_title_layout:
				// 监听布局变化，软键盘收起时隐藏主题输入布局
				rootLayout
						.addOnLayoutChangeListener(layoutChangeListener);
				memorialTitleView.setFocusableInTouchMode(true);
				memorialTitleView.requestFocus();
				imm.showSoftInput(memorialTitleView,
						InputMethodManager.SHOW_FORCED);
				updateMemorialTitleLayout.setVisibility(View.VISIBLE);
				updateMemorialTitleEdt.setFocusableInTouchMode(true);
				updateMemorialTitleEdt.requestFocus();
				break;
			case R.id.memorial_date_layout:
				// 纪念日日期
				pop = new PopUtil(AddRemindActivity.this, memorialDateView, 0,
						0, 0);
				pop.setDateTypeChangeListener(dateTypeChangeListener);
				pop.showPopWindow(memorialDateView);
				break;
			case R.id.memorial_remind_date_layout:
				chooseRemindWindow.showAtLocation(popupWindowView,
						Gravity.BOTTOM, 0, 0);
				break;
			case R.id.memorial_remind_time_layout:
				popTime = new PopUtilTime(AddRemindActivity.this,
						memorialRemindTimeView);
				popTime.showPopWindow(memorialRemindTimeView);
				break;
			case R.id.memorial_add_remind_image:
				intent = new Intent(AddRemindActivity.this,
						RemindActivity.class);
				intent.putExtra("isSingle", "F");
				intent.putExtra("from", "AddRemindActivity");
				startActivityForResult(intent, 1002);
				break;
			case R.id.wait_remind_date_layout:
				pop = new PopUtil(AddRemindActivity.this, waitRemindDateView, 0,
						0, 0);
				pop.setDateTypeChangeListener(dateTypeChangeListener);
				pop.showPopWindow(waitRemindDateView);
				break;
			case R.id.wait_remind_time_layout:
				popTime = new PopUtilTime(AddRemindActivity.this,
						waitRemindTimeView);
				popTime.showPopWindow(waitRemindTimeView);
				break;
			case R.id.wait_add_remind_image:
				intent = new Intent(AddRemindActivity.this, RemindActivity.class);
				intent.putExtra("isSingle", "F");
				intent.putExtra("from", "AddRemindActivity");
				startActivityForResult(intent, 1003);
				break;
			}
		}
	};
	/**
	 * All three alarm switches come here. For the to-do switch both helpers match no case, so its
	 * state matters only when isOpen is read at save time.
	 */
	public MyControlButton.CheckChangeListener checkChangeListener = new MyControlButton.CheckChangeListener() {
		@Override
		public void doCheckChange(View view, boolean isOpen) {
			switch (view.getId()) {
			case R.id.birthday_is_alarm_button:
				if (isOpen) {
					doButtonOpenChange(view.getId());
				} else {
					doButtonCloseChange(view.getId());
				}
				break;
			case R.id.memorial_is_alarm_button:
				if (isOpen) {
					doButtonOpenChange(view.getId());
				} else {
					doButtonCloseChange(view.getId());
				}
				break;
			case R.id.wait_is_alarm_button:
				if (isOpen) {
					doButtonOpenChange(view.getId());
				} else {
					doButtonCloseChange(view.getId());
				}
				break;
			}
		}
	};
	/**
	 * A tab switch changes addType and raises its panel. Values already entered in the other
	 * panels stay, but save reads only the active one. RadioGroup.check in selectListener fires
	 * this listener as well.
	 */
	public RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.add_remind_birthday_remind:
				addType = 1;
				frameLayout.bringChildToFront(birthdayLayout);
				break;
			case R.id.add_remind_memorial_remind:
				addType = 2;
				frameLayout.bringChildToFront(memorialLayout);
				break;
			case R.id.add_remind_wait_remind:
				addType = 3;
				frameLayout.bringChildToFront(waitLayout);
				break;
			}
		}
	};
	/**
	 * Parses the result as a JSON array of Remind and uses only the first entry. Stored dates are
	 * solar, so for "L" they are turned back into lunar strings before they are shown and passed
	 * to getAheadDay. The panel's flags are set so that a later save sends the same calendar
	 * types.
	 */
	public HttpHelper.StateListener2 selectListener = new HttpHelper.StateListener2() {
		@Override
		public void onResponse(int flag, String result) {
			if (flag == 1) {
				Log.i("infog", "提醒详情：" + result);
				final List<Remind> reminds = JSONArray.parseArray(result,
						Remind.class);
				Remind remind = reminds.get(0);
				final String remindType = remind.getRemindType();
				if (remindType.equals("B")) {
					addType = 1;
					group.check(R.id.add_remind_birthday_remind);
					frameLayout.bringChildToFront(birthdayLayout);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true).cacheOnDisk(false)
							.considerExifParams(true).build();
					// Only the success callback sets the user button, so the person's picture and
					// name appear once the image has loaded.
					ImageLoader.getInstance().loadImage(
							Setting.BASE_DOWNLOAD_URL + remind.getPhoto(),
							new ImageSize(150, 150), options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									Drawable drawable = new BitmapDrawable(
											loadedImage);
									drawable.setBounds(0, 0, 150, 150);
									birthdayUserButton.setCompoundDrawables(
											null, drawable, null, null);
									birthdayUserButton.setText(remind
											.getBirthUserName());
									birthdayUserButton
											.setVisibility(View.VISIBLE);
								}
							});
					String markDate = remind.getMarkDate();// 寿星出生日期
					birthUser = String.valueOf(remind.getBirthUser());// 寿星id
					// The stored alarm time is read as "date time" separated by one space: index 0
					// is the date and index 1 the time.
					String[] alarmTime = remind.getAlarmTime().split(" ");
					String alarmTimeType = remind.getAlarmTimeType();// 提醒日期类型
					String alarmDate = alarmTime[0];// 提醒日期
					String alarmTimeText = alarmTime[1];// 提醒时间
					birthMarkDateType = remind.getMarkDateType();// 寿星出生日期类型
					birthAlarmTimeType = remind.getAlarmTimeType();// 提醒日期类型
					if (birthMarkDateType.equals("G")) {
						// For "G", getAheadDay turns the stored alarm and mark dates back into the
						// popup label, for example 2024-06-12 against 1990-06-15 giving "提前三天".
						alarmDate = getAheadDay(alarmDate, markDate,
								birthMarkDateType);
					} else {
						// 将公历标记日期转换成农历标记日期
						markDate = GString2LString(markDate);
						// 将公历提醒日期转换成农历提醒日期
						alarmDate = GString2LString(alarmDate);
						alarmDate = getAheadDay(alarmDate, markDate,
								birthMarkDateType);
					}
					doInitBirthday(remind.getMarkDateType(), markDate,
							remind.getIsAlarm(), alarmTimeType, alarmDate,
							alarmTimeText,
							remind.getIsAlarmPerYear());
				} else if (remindType.equals("M")) {
					addType = 2;
					group.check(R.id.add_remind_memorial_remind);
					frameLayout.bringChildToFront(memorialLayout);
					String markDetail = remind.getMarkDetail();
					// 纪念日日期类型
					String markDateType = remind.getMarkDateType();
					String markDate = remind.getMarkDate();
					String isAlarm = remind.getIsAlarm();
					String[] alarmTime = remind.getAlarmTime().split(" ");
					String alarmTimeType = remind.getAlarmTimeType();// 提醒日期类型
					String alarmDate = alarmTime[0];
					String alarmTimeText = alarmTime[1];
					String isAlarmPerYear = remind.getIsAlarmPerYear();// 是否每年提醒
					// 初始化提醒用户
					String alarmUser = remind.getAlarmUser();
					// alarmUser is a JSON array of recipients. The logged-in user is skipped
					// because memorialRemindUsers already starts with that id; seed "7" with
					// stored users 7 and 12 gives "7,12" and shows only user 12.
					List<AlarmUser> alarmUserList = JSONArray.parseArray(alarmUser,
							AlarmUser.class);
					List<FriendInfo> list = new ArrayList<FriendInfo>();
					for (AlarmUser user : alarmUserList) {
						if (user.getAlarmUser() != setting.getLoginInfo()
								.getId()) {
							FriendInfo info = new FriendInfo();
							info.setId(user.getAlarmUser());
							info.setNickname(user.getAlarmUserName());
							info.setPhoto(user.getPhoto());
							list.add(info);
							memorialRemindUsers += ("," + info.getId());
						}
					}
					memorialMarkDateType = remind.getMarkDateType();// 纪念日日期类型
					memorialAlarmTimeType = remind.getAlarmTimeType();// 提醒日期类型
					if (memorialMarkDateType.equals("G")) {
						alarmDate = getAheadDay(alarmDate, markDate,
								memorialMarkDateType);
					} else {
						// 将公历标记日期转换成农历标记日期
						markDate = GString2LString(markDate);
						// 将公历提醒日期转换成农历提醒日期
						alarmDate = GString2LString(alarmDate);
						alarmDate = getAheadDay(alarmDate, markDate,
								memorialMarkDateType);
					}
					doInitMemorial(markDetail, markDateType, markDate, isAlarm,
							alarmTimeType, alarmDate, alarmTimeText,
							isAlarmPerYear, list);
				} else if (remindType.equals("T")) {
					addType = 3;
					group.check(R.id.add_remind_wait_remind);
					frameLayout.bringChildToFront(waitLayout);
					String markDetail = remind.getMarkDetail();
					String isAlarm = remind.getIsAlarm();
					String[] alarmTime = remind.getAlarmTime().split(" ");
					String alarmTimeType = remind.getAlarmTimeType();
					String alarmDate = alarmTime[0];
					String alarmTimeText = alarmTime[1];
					// 初始化提醒用户
					String alarmUser = remind.getAlarmUser();
					List<AlarmUser> alarmUserList = JSONArray.parseArray(alarmUser,
							AlarmUser.class);
					List<FriendInfo> list = new ArrayList<FriendInfo>();
					for (AlarmUser user : alarmUserList) {
						if (user.getAlarmUser() != setting.getLoginInfo()
								.getId()) {
							FriendInfo info = new FriendInfo();
							info.setId(user.getAlarmUser());
							info.setNickname(user.getAlarmUserName());
							info.setPhoto(user.getPhoto());
							list.add(info);
							// As in the memorial branch, only ids other than the logged-in user
							// are appended and listed.
							waitRemindUsers += ("," + info.getId());
						}
					}
					waitAlarmTimeType = remind.getAlarmTimeType();// 提醒日期类型
					doInitWait(markDetail, isAlarm, alarmTimeType, alarmDate,
							alarmTimeText, list);
				}
			} else if (flag == 2) {
				// Both failure flags show the same network-error text, and the form stays as
				// addRemindInit-like defaults left it.
				ToastUtil.showToast(AddRemindActivity.this,
						getString(R.string.network_error));
			} else if (flag == 0) {
				ToastUtil.showToast(AddRemindActivity.this,
						getString(R.string.network_error));
			}
		}
	};
	/**
	 * A bottom edge that moves up by more than 400 px is taken as the keyboard opening; for
	 * example, 1800 to 1000 is 800. The editor is shown only on the memorial panel. A move down by
	 * more than 400 px after it was shown hides and clears the editor.
	 */
	public View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (oldBottom - bottom > 400 && addType == 2) {
				updateMemorialTitleLayout.setVisibility(View.VISIBLE);
				updateMemorialTitleEdt.setFocusableInTouchMode(true);
				updateMemorialTitleEdt.requestFocus();
				isShowed = true;
			} else {
				if (bottom - oldBottom > 400 && isShowed) {
					doHideKeyBoardChange();
				}
			}
		}
	};

	/**
	 * Fills the birthday panel from loaded values. Opening the alarm switch also unlocks the
	 * repeat switch before the stored repeat state is applied below.
	 */
	public void doInitBirthday(
			String markDateType,
			String birthdayDateText,
			String isAlarm,
			String alarmTimeType,
			String birthdayRemindDateText,
			String birthdayRemindTimeText,
			String isRepeat) {
		birtydayDateView.setText(birthdayDateText);
		birthdayRemindDateView.setText(birthdayRemindDateText);
		// Only the literal "T" counts as on; any other stored value closes the switch.
		if (isAlarm.equals("T")) {
			birthdayIsAlarmButton.openButton();
			// 控制视图显示
			doButtonOpenChange(R.id.birthday_is_alarm_button);
		} else {
			birthdayIsAlarmButton.closeButton();
		}
		birthdayRemindTimeView.setText(birthdayRemindTimeText);
		if (isRepeat.equals("T")) {
			birthdayIsRepeatEveryYearButton.openButton();
		} else {
			birthdayIsRepeatEveryYearButton.closeButton();
		}
	}

	/**
	 * Fills the memorial panel. Dates arrive already in the form the panel shows, converted to
	 * lunar by selectListener for "L".
	 */
	public void doInitMemorial(
			String memorialTitleText,
			String markDateType,
			String memorialDateText,
			String isAlarm,
			String alarmTimeType,
			String memorialRemindDateText,
			String memorialRemindTimeText,
			String isRepeat,
			List<FriendInfo> alarmUser) {
		memorialTitleView.setText(memorialTitleText);
		// 是否提醒
		if (isAlarm.equals("T")) {
			memorialIsAlarmButton.openButton();
			// 控制视图显示
			doButtonOpenChange(R.id.memorial_is_alarm_button);
		} else {
			memorialIsAlarmButton.closeButton();
		}
		// 提醒时间
		memorialRemindTimeView.setText(memorialRemindTimeText);
		// 是否每年都提醒
		if (isRepeat.equals("T")) {
			memorialIsRepeatEveryYearButton.openButton();
		} else {
			memorialIsRepeatEveryYearButton.closeButton();
		}
		// 提醒用户
		memorialAdapter.setSelectList(alarmUser);
		memorialAdapter.notifyDataSetChanged();
		// 纪念日日期
		memorialDateView.setText(memorialDateText);
		// 提醒日期
		memorialRemindDateView.setText(memorialRemindDateText);
	}

	/**
	 * Fills the to-do panel. The stored alarm date is solar; for any type other than "G" it is
	 * shown as a lunar string built through Lunar, which save and isOutOfDate then convert back
	 * with LDateToGDate.
	 */
	public void doInitWait(
			String markDetail,
			String isAlarm,
			String alarmTimeType,
			String alarmDate,
			String alarmTime,
			List<FriendInfo> alarmUser) {
		waitInputEdittext.setText(markDetail);
		// 是否提醒
		if (isAlarm.equals("T")) {
			waitIsAlarmButton.openButton();
			// 控制视图显示
			doButtonOpenChange(R.id.wait_is_alarm_button);
		} else {
			waitIsAlarmButton.closeButton();
		}
		waitRemindTimeView.setText(alarmTime);
		// 设置提醒用户
		waitAdapter.setSelectList(alarmUser);
		waitAdapter.notifyDataSetChanged();
		// 提醒日期
		if (alarmTimeType.equals("G")) {
			waitRemindDateView.setText(alarmDate);
		} else {
			Date date = null;
			try {
				date = simpleDateFormat.parse(alarmDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar alarmCalendar = Calendar.getInstance();
			alarmCalendar.setTime(date);
			Lunar alarmLunar = new Lunar(alarmCalendar);
			waitRemindDateView.setText(alarmLunar.toFormatString());
		}
	}
}
