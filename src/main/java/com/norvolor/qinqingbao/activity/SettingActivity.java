/*
 * A settings screen that loads each switch's on/off state from preferences stored per account,
 * shows it on the switches, and saves every change back. The search switch is different: a change
 * is sent to the server through HttpHelper and saved only when the server accepts it. The server's
 * value is also fetched at start-up and merged with the local one. At start-up the screen checks
 * for a newer version; a Handler turns the result and the download progress into view updates, and
 * a downloaded package is installed only if it is signed like the running app. The screen binds to
 * XMMPPService while it is in the foreground, and the logout dialog calls that bound service.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.bean.UserSearchSetting;
import com.norvolor.qinqingbao.db.ChatlogDbUtil;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.ui.MyControlButton;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;

/**
 * Keeps its switches, dialogs, the shared HttpUtils and the bound service in fields that several
 * listeners and network callbacks share.
 */
public class SettingActivity extends Activity {
	private ImageView image_back;
	private TextView logout;
	private TextView mSafe_textview;
	private TextView tv_version;
	private TextView tv_download_progress;
	private TextView txt_setting_size;
	private PopupWindow pWindow_TextSize;
	private View pwindowView_TextSize;
	private ImageView imageView_setting_txtsize_normal,
			imageView_setting_txtsize_big;
	/**
	 * The label chosen in the text-size popup; it reaches txt_setting_size only when the user
	 * confirms.
	 */
	private String defaultTextSize = "标准";
	/**
	 * Prefix for every switch preference key, so each account keeps its own states; if no
	 * "account" is stored it is null and the keys start with the text "null".
	 */
	private String userPhone = "";
	private LinearLayout update_app;
	private LinearLayout voice_part;
	private LinearLayout ll_theme;
	private LinearLayout ll_detail;
	private ProgressBar pb_download_progress;
	private RelativeLayout rl_progress;
	private Setting setting;
	private AlertDialog dialog;
	/**
	 * Shared by every network callback; each one obtains a new Message before setting what and
	 * sending it.
	 */
	private Message msg;
	private String updateUrl;
	private String newVersion;
	private String versionName;
	/**
	 * Created in checkVersion and reused by update(), so a download needs the version check from
	 * init to have run first.
	 */
	private HttpUtils http;
	/**
	 * Static, but replaced by a new instance on every onCreate.
	 */
	private static ChatlogDbUtil chatDbUtil = null;
	private LinearLayout delete_record;
	private LinearLayout record_save;
	private MyControlButton new_message_remind_button;
	private MyControlButton notifaction_detail_button;
	private MyControlButton family_remind_button;
	private MyControlButton voice_sound_button;
	private MyControlButton shock_button;
	private MyControlButton enter_setting_button;
	private MyControlButton night_remind_button;
	private MyControlButton search_way_button;
	private HttpHelper helper;
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected.
	 */
	private XMMPPService mXxService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the service as well as binding it keeps it running after onPause unbinds.
		this.startService(new Intent(this, XMMPPService.class));
		setContentView(R.layout.setting);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(this);
		userPhone = PreferenceUtils.getPrefString(SettingActivity.this,
				"account", null);
		// init must come first: initDate drives the switches it looks up, and the popup below
		// wraps the view it inflates.
		init();
		initDate();

		chatDbUtil = new ChatlogDbUtil(this);

		pWindow_TextSize = new PopupWindow(pwindowView_TextSize,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindow_TextSize.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow_TextSize
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Outside touches dismiss a PopupWindow only when it has a background drawable, so this
		// pairs with setOutsideTouchable.
		pWindow_TextSize.setBackgroundDrawable(new BitmapDrawable());
		pWindow_TextSize.setOutsideTouchable(true);
		pWindow_TextSize.setFocusable(true);

		ConnectivityManager con = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnectedOrConnecting();
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean internet = mobileInfo != null
				&& mobileInfo.isConnectedOrConnecting();
		// The settings request is sent only when either Wi-Fi or mobile data is connected or
		// connecting.
		if (wifi | internet) {
			// 手机网络连接成功
			// 发送网络请求，获取用户设置
			helper = new HttpHelper(SettingActivity.this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId",
					String.valueOf(setting.getLoginInfo().getId()));
			// listener2 merges the server's search setting into the switch and preferences.
			helper.getUserSetting(params, listener2);
		} else {
			// 手机网络连接失败
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		}

	}

	private void init() {
		logout = (TextView) findViewById(R.id.logout);
		mSafe_textview = (TextView) findViewById(R.id.safe);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_download_progress = (TextView) findViewById(R.id.tv_download_progress);

		image_back = (ImageView) findViewById(R.id.image_back);

		txt_setting_size = (TextView) findViewById(R.id.txt_setting_size);

		voice_part = (LinearLayout) findViewById(R.id.voice_part);
		ll_theme = (LinearLayout) findViewById(R.id.ll_theme);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		ll_theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						ThemeActivity.class);
				startActivity(intent);
				// Opening the theme screen also closes this one, unlike the about screen below.
				finish();
			}
		});
		ll_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						AboutAppActivity.class);
				startActivity(intent);
			}
		});
		pb_download_progress = (ProgressBar) findViewById(R.id.pb_download_progress);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		// Consuming every touch on the progress overlay keeps the controls beneath it from being
		// tapped during a download.
		rl_progress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		delete_record = (LinearLayout) findViewById(R.id.delete_record);
		update_app = (LinearLayout) findViewById(R.id.update_app);
		record_save = (LinearLayout) findViewById(R.id.record_save);
		new_message_remind_button = (MyControlButton) findViewById(R.id.new_message_remind);
		notifaction_detail_button = (MyControlButton) findViewById(R.id.notifaction_detail);
		voice_sound_button = (MyControlButton) findViewById(R.id.voice_sound);
		shock_button = (MyControlButton) findViewById(R.id.shock);
		night_remind_button = (MyControlButton) findViewById(R.id.night_remind);
		family_remind_button = (MyControlButton) findViewById(R.id.family_remind);
		enter_setting_button = (MyControlButton) findViewById(R.id.enter_setting);
		search_way_button = (MyControlButton) findViewById(R.id.search_way);
		// 让父布局不拦截开关按钮的触摸事件
		notifaction_detail_button.getParent().requestDisallowInterceptTouchEvent(
				true);
		family_remind_button.getParent().requestDisallowInterceptTouchEvent(
				true);
		new_message_remind_button.getParent()
				.requestDisallowInterceptTouchEvent(true);
		shock_button.getParent().requestDisallowInterceptTouchEvent(true);
		night_remind_button.getParent()
				.requestDisallowInterceptTouchEvent(true);
		voice_sound_button.getParent().requestDisallowInterceptTouchEvent(true);
		enter_setting_button.getParent().requestDisallowInterceptTouchEvent(
				true);
		search_way_button.getParent().requestDisallowInterceptTouchEvent(true);

		// All eight switches share one listener, which tells them apart by view id.
		notifaction_detail_button.setCheckChangeListener(checkChangeListener);
		family_remind_button.setCheckChangeListener(checkChangeListener);
		new_message_remind_button.setCheckChangeListener(checkChangeListener);
		shock_button.setCheckChangeListener(checkChangeListener);
		night_remind_button.setCheckChangeListener(checkChangeListener);
		voice_sound_button.setCheckChangeListener(checkChangeListener);
		enter_setting_button.setCheckChangeListener(checkChangeListener);
		search_way_button.setCheckChangeListener(checkChangeListener);
		image_back.setOnClickListener(click);
		logout.setOnClickListener(click);
		mSafe_textview.setOnClickListener(click);
		delete_record.setOnClickListener(click);
		update_app.setOnClickListener(click);
		// The update row stays disabled until the handler gets message 1, which means the server
		// reported a newer version.
		update_app.setClickable(false);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Only versionName is sent to the server; versionCode goes unused there.
			checkVersion(info.versionCode, info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		record_save.setOnClickListener(click);

		// The popup view is inflated with no parent; its two images share the main click listener,
		// which handles them like the matching clickButton cases.
		pwindowView_TextSize = getLayoutInflater().inflate(
				R.layout.layout_popupwindow_setting_txtsize, null);
		imageView_setting_txtsize_normal = (ImageView) pwindowView_TextSize
				.findViewById(R.id.imageView_setting_txtsize_normal);
		imageView_setting_txtsize_normal
				.setOnClickListener(click);
		imageView_setting_txtsize_big = (ImageView) pwindowView_TextSize
				.findViewById(R.id.imageView_setting_txtsize_big);
		imageView_setting_txtsize_big
				.setOnClickListener(click);

	}

	/**
	 * Every switch defaults to "OPEN" except search_way, which defaults to "COLSE"; a fresh
	 * account therefore starts with the search switch off and all others on.
	 */
	private void initDate() {
		String notifaction_detail = PreferenceUtils.getPrefString(this,
				userPhone + "notifaction_detail", "OPEN");
		String family_remind = PreferenceUtils.getPrefString(this, userPhone
				+ "family_remind", "OPEN");
		String new_message_remind = PreferenceUtils.getPrefString(this,
				userPhone + "new_message_remind", "OPEN");
		String shock = PreferenceUtils.getPrefString(this, userPhone + "shock",
				"OPEN");
		String night_remind = PreferenceUtils.getPrefString(this, userPhone
				+ "night_remind", "OPEN");
		String voice_sound = PreferenceUtils.getPrefString(this, userPhone
				+ "voice_sound", "OPEN");
		String enter_setting = PreferenceUtils.getPrefString(this, userPhone
				+ "enter_setting", "OPEN");
		String search_way = PreferenceUtils.getPrefString(this, userPhone
				+ "search_way", "COLSE");

		// The suffix test opens a switch for a stored "OPEN" and closes it for "COLSE" or any
		// other value.
		if (notifaction_detail.endsWith("OPEN")) {
			notifaction_detail_button.openButton();
		} else {
			notifaction_detail_button.closeButton();
		}
		if (family_remind.endsWith("OPEN")) {
			family_remind_button.openButton();
		} else {
			family_remind_button.closeButton();
		}
		if (shock.endsWith("OPEN")) {
			shock_button.openButton();
		} else {
			shock_button.closeButton();
		}
		if (night_remind.endsWith("OPEN")) {
			night_remind_button.openButton();

		} else {
			night_remind_button.closeButton();
		}
		if (voice_sound.endsWith("OPEN")) {
			voice_sound_button.openButton();
		} else {
			voice_sound_button.closeButton();

		}
		if (enter_setting.endsWith("OPEN")) {
			enter_setting_button.openButton();
		} else {
			enter_setting_button.closeButton();
		}
		if (search_way.endsWith("OPEN")) {
			search_way_button.openButton();
		} else {
			search_way_button.closeButton();
		}
		// Checked last, so when new-message reminders are off the voice section is hidden and
		// shock and night reminders show closed even if their own keys say "OPEN"; their stored
		// values are left as they are.
		if (new_message_remind.endsWith("OPEN")) {
			new_message_remind_button.openButton();
			voice_part.setVisibility(View.VISIBLE);
		} else {
			voice_part.setVisibility(View.GONE);
			new_message_remind_button.closeButton();
			new_message_remind_button.closeButton();
			shock_button.closeButton();
			night_remind_button.closeButton();
		}
	}

	MyControlButton.CheckChangeListener checkChangeListener = new MyControlButton.CheckChangeListener() {
		@Override
		public void doCheckChange(View view, boolean isOpen) {
			switch (view.getId()) {
			case R.id.notifaction_detail:
				if (isOpen == true) {
					notifaction_detail_button.openButton();
				} else {
					notifaction_detail_button.closeButton();
				}
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "notifaction_detail", isOpen ? "OPEN" : "COLSE");
				break;
			case R.id.family_remind:
				if (isOpen == true) {
					family_remind_button.openButton();
				} else {
					family_remind_button.closeButton();
				}
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "family_remind", isOpen ? "OPEN" : "COLSE");
				break;
			// Turning reminders off also closes and stores "COLSE" for shock, night reminders and
			// voice sound; turning them on only shows the section again and does not reopen those
			// switches.
			case R.id.new_message_remind:
				if (isOpen == true) {
					new_message_remind_button.openButton();
					voice_part.setVisibility(View.VISIBLE);
					PreferenceUtils.setPrefString(SettingActivity.this,
							userPhone + "new_message_remind", "OPEN");
				} else {
					voice_part.setVisibility(View.GONE);
					new_message_remind_button.closeButton();
					PreferenceUtils.setPrefString(SettingActivity.this,
							userPhone + "new_message_remind", "COLSE");
					shock_button.closeButton();
					PreferenceUtils.setPrefString(SettingActivity.this,
							userPhone + "shock", "COLSE");
					night_remind_button.closeButton();
					PreferenceUtils.setPrefString(SettingActivity.this,
							userPhone + "night_remind", "COLSE");

					PreferenceUtils.setPrefString(SettingActivity.this,
							userPhone + "voice_sound", "COLSE");
					voice_sound_button.closeButton();
				}
				break;
			case R.id.shock:
				if (isOpen == true) {
					shock_button.openButton();
				} else {
					shock_button.closeButton();
				}
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "shock", isOpen ? "OPEN" : "COLSE");
				break;
			case R.id.night_remind:
				if (isOpen == true) {
					night_remind_button.openButton();
				} else {
					night_remind_button.closeButton();
				}
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "night_remind", isOpen ? "OPEN" : "COLSE");
				break;
			case R.id.enter_setting:
				if (isOpen == true) {
					enter_setting_button.openButton();
				} else {
					enter_setting_button.closeButton();
				}
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "enter_setting", isOpen ? "OPEN" : "COLSE");
				break;
			case R.id.voice_sound:
				if (isOpen == true) {
					voice_sound_button.openButton();
				} else {
					voice_sound_button.closeButton();
				}
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "voice_sound", isOpen ? "OPEN" : "COLSE");
				break;
			// The stored value is left alone here, so listener can restore it if the server
			// refuses.
			case R.id.search_way:
				if (isOpen == true) {
					search_way_button.openButton();
				} else {
					search_way_button.closeButton();
				}
				// 发送网络请求，修改设置
				search_way_button.setEnable(false);
				helper = new HttpHelper(SettingActivity.this);
				RequestParams params = new RequestParams();
				params.addBodyParameter("userId", String.valueOf(setting
						.getLoginInfo().getId()));
				// The server expects "T" or "F" rather than the "OPEN"/"COLSE" stored locally.
				params.addBodyParameter("allowsearch", isOpen ? "T" : "F");
				helper.setUserSetting(params, listener);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Flag 1 stores the switch's current state; flag 0 (server refused) and flag 2 (request
	 * failed) reset the switch from the stored value and show a toast.
	 */
	private HttpHelper.StateListener listener = new HttpHelper.StateListener() {
		@Override
		public void onResponse(int flag) {
			if (flag == 1) {
				PreferenceUtils.setPrefString(SettingActivity.this, userPhone
						+ "search_way",
						search_way_button.isOpen ? "OPEN" : "COLSE");
			} else if (flag == 0) {
				ToastUtil.showToast(SettingActivity.this, "设置失败");
				String search_way = PreferenceUtils.getPrefString(
						SettingActivity.this, userPhone + "search_way",
						"COLSE");
				if (search_way.endsWith("OPEN")) {
					search_way_button.openButton();
				} else {
					search_way_button.closeButton();
				}
			} else if (flag == 2) {
				// 网络请求异常
				String search_way = PreferenceUtils.getPrefString(
						SettingActivity.this, userPhone + "search_way",
						"COLSE");
				if (search_way.endsWith("OPEN")) {
					search_way_button.openButton();
				} else {
					search_way_button.closeButton();
				}
				ToastUtil.showToast(SettingActivity.this, "访问服务器失败");
			}
			// Runs for every flag, so the switch is never left disabled after a response.
			search_way_button.setEnable(true);
		}
	};

	/**
	 * On flag 1 the server's allowSearch becomes "OPEN" for "T" and "COLSE" for any other value;
	 * storage and the switch change only if this differs. Example: server "T", stored "COLSE" ->
	 * switch opened, "OPEN" stored.
	 */
	private HttpHelper.StateListener2 listener2 = new HttpHelper.StateListener2() {
		@Override
		public void onResponse(int flag, String result) {
			if (flag == 1) {
				// 解析返回的结果
				UserSearchSetting userSearchSetting = JSONObject.parseObject(
						result, UserSearchSetting.class);
				String netSearchWay = userSearchSetting.getAllowSearch();
				String nativeSearchWay = PreferenceUtils.getPrefString(
						SettingActivity.this, userPhone + "search_way", "COLSE");
				netSearchWay = (netSearchWay.equals("T")) ? "OPEN" : "COLSE";
				if (!netSearchWay.equals(nativeSearchWay)) {
					if (netSearchWay.endsWith("OPEN")) {
						search_way_button.openButton();
					} else {
						search_way_button.closeButton();
					}
					// Written from isOpen after openButton/closeButton, so the stored value
					// matches what the switch shows.
					PreferenceUtils.setPrefString(SettingActivity.this, userPhone
							+ "search_way",
							search_way_button.isOpen ? "OPEN" : "COLSE");
				}

			} else if (flag == 0) {
				ToastUtil.showToast(SettingActivity.this, "请求服务器失败");
			}
		}
	};

	/**
	 * Delete, save, update and logout each build the same kind of confirm dialog from their own
	 * layout and exit_family_cancel/exit_family_sure buttons.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_record:
				// The dialog field is reused by every case; the inner listeners dismiss whatever
				// dialog it holds when they are tapped.
				dialog = new AlertDialog.Builder(SettingActivity.this)
						.create();
				// An AlertDialog sets up its own content the first time it is shown, so show()
				// must come before setContentView or the custom layout would be replaced.
				dialog.show();
				LayoutInflater inflater1 = LayoutInflater
						.from(SettingActivity.this);
				View layoutView1 = inflater1.inflate(
						R.layout.delete_chat_record, null);
				DisplayMetrics outMetrics1 = new DisplayMetrics();
				int screenWidth1 = SettingActivity.this.getResources()
						.getDisplayMetrics().widthPixels;
				// Makes the dialog at least 90% of the screen width, e.g. 1080 px wide -> 972 px.
				layoutView1.setMinimumWidth((int) (screenWidth1 * 0.9));
				dialog.setContentView(layoutView1);
				dialog.setCanceledOnTouchOutside(false);
				TextView exitCancel1 = (TextView) layoutView1
						.findViewById(R.id.exit_family_cancel);
				TextView exitSure1 = (TextView) layoutView1
						.findViewById(R.id.exit_family_sure);
				exitCancel1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exitSure1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes the stored chat records of the logged-in user's id.
						chatDbUtil
								.deleteChatRecord(setting.getLoginInfo().getId());
						ToastUtil.showToast(SettingActivity.this, "删除成功");
						dialog.dismiss();
					}
				});
				break;
			case R.id.record_save:
				dialog = new AlertDialog.Builder(SettingActivity.this)
						.create();
				dialog.show();
				LayoutInflater inflater0 = LayoutInflater
						.from(SettingActivity.this);
				View layoutView0 = inflater0.inflate(
						R.layout.save_chat_record, null);
				DisplayMetrics outMetrics0 = new DisplayMetrics();
				int screenWidth0 = SettingActivity.this.getResources()
						.getDisplayMetrics().widthPixels;
				layoutView0.setMinimumWidth((int) (screenWidth0 * 0.9));
				dialog.setContentView(layoutView0);
				dialog.setCanceledOnTouchOutside(false);
				TextView exitCancel0 = (TextView) layoutView0
						.findViewById(R.id.exit_family_cancel);
				TextView exitSure0 = (TextView) layoutView0
						.findViewById(R.id.exit_family_sure);
				exitCancel0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exitSure0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming here only closes the dialog.
						dialog.dismiss();
					}
				});
				break;
			case R.id.image_back:
				SettingActivity.this.finish();
				break;
			case R.id.update_app:
				dialog = new AlertDialog.Builder(SettingActivity.this)
						.create();
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(SettingActivity.this);
				View layoutView = inflater.inflate(R.layout.update_app, null);
				DisplayMetrics outMetrics = new DisplayMetrics();
				int screenWidth = SettingActivity.this.getResources()
						.getDisplayMetrics().widthPixels;
				layoutView.setMinimumWidth((int) (screenWidth * 0.9));
				dialog.setContentView(layoutView);
				dialog.setCanceledOnTouchOutside(false);
				TextView exitCancel = (TextView) layoutView
						.findViewById(R.id.exit_family_cancel);
				TextView exitSure = (TextView) layoutView
						.findViewById(R.id.exit_family_sure);
				exitCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exitSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The overlay is shown before the download starts, so progress shows and
						// touches are blocked from the first callback.
						rl_progress.setVisibility(View.VISIBLE);
						update();
					}
				});
				break;
			case R.id.safe:
				SettingActivity.this.startActivity(new Intent(
						SettingActivity.this, ForgetPwdActivity.class));
				break;
			// initSelectPics_TextSize resets both images so that only the one just picked shows as
			// checked.
			case R.id.imageView_setting_txtsize_big:
				initSelectPics_TextSize();
				imageView_setting_txtsize_big
						.setImageResource(R.drawable.img_lookable_checked);
				defaultTextSize = "大号";
				break;
			case R.id.imageView_setting_txtsize_normal:
				initSelectPics_TextSize();
				imageView_setting_txtsize_normal
						.setImageResource(R.drawable.img_lookable_checked);
				defaultTextSize = "标准";
				break;
			case R.id.logout:
				dialog = new AlertDialog.Builder(SettingActivity.this)
						.create();
				dialog.show();
				LayoutInflater inflater2 = LayoutInflater
						.from(SettingActivity.this);
				View layoutView2 = inflater2.inflate(R.layout.logout, null);
				DisplayMetrics outMetrics2 = new DisplayMetrics();
				int screenWidth2 = SettingActivity.this.getResources()
						.getDisplayMetrics().widthPixels;
				layoutView2.setMinimumWidth((int) (screenWidth2 * 0.9));
				dialog.setContentView(layoutView2);
				dialog.setCanceledOnTouchOutside(false);
				TextView exitCancel2 = (TextView) layoutView2
						.findViewById(R.id.exit_family_cancel);
				TextView exitSure2 = (TextView) layoutView2
						.findViewById(R.id.exit_family_sure);
				exitCancel2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				exitSure2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the "reconnect" preference before logging out of the service.
						PreferenceUtils.setPrefBoolean(SettingActivity.this,
								"reconnect", false);
						// Needs the service bound in onResume; mXxService is null before
						// onServiceConnected.
						mXxService.logout();
						Intent intent = new Intent(SettingActivity.this,
								LoginSecondActivity.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
				});
				break;
			}
		}
	};

	/**
	 * Handles text-size rows by view id: picking a size changes only the images and
	 * defaultTextSize, confirming copies the label to txt_setting_size, and cancelling just closes
	 * the popup.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.layout_setting_txtsize: // 点击设置字体大小
			pWindow_TextSize.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.layout_setting_normal: // 标准
			initSelectPics_TextSize();
			imageView_setting_txtsize_normal
					.setImageResource(R.drawable.img_lookable_checked);
			defaultTextSize = "标准";
			break;

		case R.id.layout_setting_big: // 大号
			initSelectPics_TextSize();
			imageView_setting_txtsize_big
					.setImageResource(R.drawable.img_lookable_checked);
			defaultTextSize = "大号";
			break;

		case R.id.txt_setting_sure_txtsize: // 确认
			pWindow_TextSize.dismiss();
			txt_setting_size.setText(defaultTextSize);
			break;

		case R.id.txt_setting_cancel_txtsize: // 取消
			pWindow_TextSize.dismiss();
			break;
		}
	}

	/**
	 * Posts versionName and clientOper "1" to the version endpoint; the result is handed to the
	 * handler as a message instead of changing views here.
	 */
	public void checkVersion(int versionCode, String versionName) {
		this.versionName = versionName;
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionName", versionName);
		params.addBodyParameter("clientOper", "1");
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL
				+ "/clientVersion/getVersion.action?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							org.json.JSONObject json = new org.json.JSONObject(
									responseInfo.result);
							// flg "1" leads to message 0 (current version); flg "0" first stores
							// the url and version, then leads to message 1.
							String flg = (String) json.get("flg");
							if ("1".equals(flg)) {
								// 当前版本是最新版本
								msg = Message.obtain();
								msg.what = 0;
							} else if ("0".equals(flg)) {
								// 不是最新版本
								updateUrl = (String) json.get("url");
								newVersion = (String) json.get("version");
								msg = Message.obtain();
								msg.what = 1;
							}
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String message) {
					}
				});

	}

	/**
	 * Message codes: 0 and 1 update the version label and the update row, 3 shows download
	 * progress from arg1, and 4 hides the progress overlay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				update_app.setClickable(false);
				// Example: versionName "1.2" shows "V1.2最新版".
				tv_version.setText("V" + versionName + "最新版");
				break;
			case 1:
				update_app.setClickable(true);
				tv_version.setText("V" + newVersion + "可升级");
				break;
			case 3:
				// arg1 is a percentage from 0 to 100 computed in onLoading.
				int curr = msg.arg1;
				tv_download_progress.setText(curr + "%");
				pb_download_progress.setProgress(curr);
				break;
			case 4:
				rl_progress.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Downloads from updateUrl, which checkVersion sets before the update row becomes clickable.
	 * The file goes under the external storage root, named by ShanPingActivity.getName.
	 */
	private void update() {
		http.download(updateUrl, Environment.getExternalStorageDirectory()
				.getPath() + ShanPingActivity.getName(updateUrl),
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> response) {
						File file = response.result;
						// A null file, or one that fails the signature check, is deleted if
						// present and the overlay is hidden; the installer is never started.
						if (file == null || !isSignedLikeThisApp(file)) {
							if (file != null) {
								file.delete();
							}
							msg = Message.obtain();
							msg.what = 4;
							handler.sendMessage(msg);
							return;
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);

						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						// Opens the package installer on the file and closes this screen.
						startActivity(intent);
						finish();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Multiplying before dividing keeps the percentage exact in long
						// arithmetic, e.g. 512000 of 2048000 bytes -> 25.
						int curr = (int) (current * 100 / total);
						msg = Message.obtain();
						msg.what = 3;
						msg.arg1 = curr;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String message) {
						msg = Message.obtain();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Returns false if the archive cannot be read, has no signatures or has a different package
	 * name. Otherwise it compares the archive's signature array with the installed app's, element
	 * by element and in order.
	 */
	private boolean isSignedLikeThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Both options go back to the unchecked image; callers then mark the chosen one.
	 */
	private void initSelectPics_TextSize() { // 重置字体大小选项图片
		imageView_setting_txtsize_normal
				.setImageResource(R.drawable.img_lookable_normal);
		imageView_setting_txtsize_big
				.setImageResource(R.drawable.img_lookable_normal);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause means mXxService is usable only while the screen
		// is in the foreground.
		bindXMPPService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindXMPPService();
	}

	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// If the service is not authenticated, it logs in with the last user's phone and
			// password from SharedPreferencesUtils.
			mXxService = ((XMMPPService.XXBinder) service).getService();

			if (!mXxService.isAuthenticated()) {
				SharedPreferencesUtils sharePrefrencesUtils = new SharedPreferencesUtils(
						SettingActivity.this);
				LoginInfo info = sharePrefrencesUtils.getLastUser();
				mXxService.Login(info.getPhone(), info.getPassword());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Unregisters the service's status callback before dropping the reference.
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when not bound, for example in
			// onDestroy after onPause has already unbound, so the exception is ignored.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Normally already unbound by onPause; unbindXMPPService ignores the resulting exception.
		unbindXMPPService();
	}

}
