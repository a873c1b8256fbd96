/*
 * Second-step login screen for the last stored user: it shows that user's phone and photo, then
 * takes a newly typed password or reuses the stored one. The login button posts phone and password
 * over HTTP. On success it fetches the user's families, resets and refills Setting, saves
 * credentials to preferences and asks the bound XMPP service to log in. The service answers
 * through connectionStatusChanged, which opens MainActivity on state 0. Meanwhile a
 * ConnectionOutTimeProcess thread posts a timeout to mHandler after 25 seconds. An HTTP flag of 0
 * starts a background fetch of an update XML whose flags are turned into toasts by handler.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IConnectionStatusCallback;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.CheckServerStatusUtil;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.SystemBarUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginSecondActivity extends Activity implements IConnectionStatusCallback {
	/** XMPP服务 **/
	private XMMPPService mXxService;
	/**
	 * Set as the action of the bind Intent in bindXMPPService.
	 */
	public static final String LOGIN_ACTION = "com.way.action.LOGIN";
	/**
	 * Message code posted to mHandler by the timeout thread.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	/**
	 * Created in init, restarted or reset on every login tap, and stopped and nulled in onDestroy.
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;

	/**
	 * Full-screen waiting overlay. It is dismissed by the failure branches, the timeout, either
	 * handler, the connection callback and onDestroy.
	 */
	private PopupWindow popupWindow = null;
	/**
	 * Last stored user from SharedPreferencesUtils. When the field was not edited, its stored
	 * password is sent exactly as stored, while a typed password is MD5-hashed first.
	 */
	private LoginInfo nativeInfo = null;

	/** 标题左边的按钮- */
	private TextView titleLeft;

	/** 标题右边的按钮- */
	private TextView titleRight;

	private Setting setting;
	/**
	 * 用户帐号
	 */
	private TextView userName;
	/**
	 * 用户头像
	 */
	private ImageView photoView;

	/** 登陆按钮- */
	private Button btnLogin;

	/**
	 * 注册账号
	 */
	private TextView toReg;

	/**
	 * 忘记密码
	 */
	private TextView second_login_to_findpwd;

	/** 密码输入框- */
	private EditText edtPassword;
	/**
	 * Becomes true once the placeholder text is edited or after a forced logout. It decides
	 * whether the password comes from the field or from nativeInfo.
	 */
	private boolean isInput;
	/**
	 * Set to true, together with toast_message, when the update XML carries flag Y or N.
	 */
	private Boolean isUpdate = false;
	private String toast_message;
	/**
	 * Time of the previous back press, used by the double-press exit in onBackPressed.
	 */
	private long firstTime;
	// 服务绑定通道

	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The cast works only because the service hands out its XXBinder to this in-process
			// bind.
			mXxService = ((XMMPPService.XXBinder) service).getService();
			// 注册一个连接回调接口
			mXxService.registerConnectionStatusCallback(LoginSecondActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 解除绑定
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	/**
	 * Created during construction on the main thread, so messages from the background XML parser
	 * run here on the UI thread. what 1 shows the server's own message, and what 2 shows a generic
	 * busy toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				String message = msg.obj.toString();
				Toast.makeText(LoginSecondActivity.this, message, Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				Toast.makeText(LoginSecondActivity.this, "服务器累了,休息休息，请稍后再试！", Toast.LENGTH_SHORT).show();

			}
		}
	};

	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.second_login_to_reg:
				startActivity(new Intent(LoginSecondActivity.this, RegisterActivity.class));
				break;
			case R.id.second_login_to_findpwd:
				startActivity(new Intent(LoginSecondActivity.this, ForgetPwdActivity.class));
				break;
			case R.id.second_login_next_step_btn:
				// A password must be typed only when the stored user has none, for example after a
				// forced logout.
				if (nativeInfo.getPassword() == null || "".equals(nativeInfo.getPassword())) {
					if (edtPassword.getText().toString().equals("")) {
						ToastUtil.showToast(LoginSecondActivity.this, "请输入密码");
						break;
					}
				}
				if (!CheckNetwork.isNetworkConnected(LoginSecondActivity.this)) {
					Toast.makeText(LoginSecondActivity.this, "亲~您的手机还没有联网，火速去设置吧！", Toast.LENGTH_SHORT).show();
					break;
				}
				// The keyboard is hidden first so the full-screen overlay below is not partly
				// covered.
				InputMethodManager m = (InputMethodManager) edtPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
				popupWindow = new PopupWindow(getLayoutInflater().inflate(R.layout.login_waiting, null), LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.showAtLocation(titleLeft, Gravity.CENTER, 0, 0);

				// 发起登录
				final HttpHelper helper = new HttpHelper(LoginSecondActivity.this);
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", userName.getText().toString());
				if (isInput) {
					params.addBodyParameter("password", MD5Util.MD5(edtPassword.getText().toString()));
				} else {
					params.addBodyParameter("password", nativeInfo.getPassword());
				}

				// An idle timer is started. A running one only has its start time reset, so a
				// repeated tap restarts the 25-second window instead of starting a second thread.
				if (mLoginOutTimeProcess != null) {
					if (mLoginOutTimeProcess.running == false) {
						mLoginOutTimeProcess.start();
					} else {
						mLoginOutTimeProcess.startTime = System.currentTimeMillis();
					}
				}
				helper.doLogin(params, new HttpHelper.StateListener2() {

					@Override
					public void onResponse(int flag, String result) {
						// Going by the toasts, flag 1 is success, 4 an unregistered account and 5
						// wrong credentials. Flag 0 is handled by checking the server's update
						// XML.
						if (flag == 1) {

							List<LoginInfo> list = new ArrayList<LoginInfo>();
							try {
								// A parse exception leaves the empty list from above. A null
								// result is also caught by the next check.
								list = JSON.parseArray(result, LoginInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (list == null || list.isEmpty()) {
								Toast.makeText(LoginSecondActivity.this, "服务器累了,休息休息，请稍后再试！", Toast.LENGTH_SHORT).show();
								popupWindow.dismiss();
								return;
							}
							// Only the first returned record is used.
							final LoginInfo loginInfo = list.get(0);

							RequestParams params = new RequestParams();
							params.addBodyParameter("userId", String.valueOf(loginInfo.getId()));
							params.addBodyParameter("isFilter", "T");
							helper.findFamilyByUId(params, new HttpHelper.StateListener2() {

								@Override
								public void onResponse(int flag, String result) {
									// A flag of 0 from the family lookup also triggers the update
									// check. The overlay then stays up until handler or the
									// timeout dismisses it.
									if (flag == 0) {
										new Thread(new Runnable() {

											@Override
											public void run() {
												// The fetch runs off the main thread, and
												// parseXMLWithPull reports back only through handler
												// messages.
												String response = CheckServerStatusUtil.CheckServerStatusUtil("http://update.example/app/UpdateInfo.xml");
												parseXMLWithPull(response);
											}
										}).start();
									} else if (flag == 1) {
										List<FamilyInfo> list = null;
										try {
											list = JSONObject.parseArray(result, FamilyInfo.class);
										} catch (Exception e) {
											e.printStackTrace();
										}

										// Family state is cleared before the new list is stored. A
										// failed parse stores a null list.
										reSetting();
										setting.setFamilyInfos(list);
										if (list != null && list.size() > 0) {
											// Warms the image caches with the first one or two
											// family pictures. No listener is given, so nothing is
											// shown here.
											DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
													.cacheOnDisk(true).considerExifParams(true).build();
											ImageLoader.getInstance().loadImage(
													Setting.BASE_DOWNLOAD_URL + list.get(0).getPictureURL() + "&width="
															+ Setting.family_value_m + "&fileType=image", options, null);
											if (list.size() > 1) {
												ImageLoader.getInstance().loadImage(
														Setting.BASE_DOWNLOAD_URL + list.get(1).getPictureURL() + "&width="
																+ Setting.family_value_m + "&fileType=image", options, null);
											}
										}
										// The saved "password" is the same form that was sent: an
										// MD5 of the typed text, or the stored value as is.
										String USERID = userName.getText().toString();
										String PWD;
										if (isInput) {
											PWD = MD5Util.MD5(edtPassword.getText().toString());
										} else {
											PWD = nativeInfo.getPassword();
										}
										PreferenceUtils.setPrefString(LoginSecondActivity.this, "login_user_Id",
												String.valueOf(setting.getLoginInfo().getId()));
										PreferenceUtils.setPrefString(LoginSecondActivity.this, "account", USERID);
										PreferenceUtils.setPrefString(LoginSecondActivity.this, "password", PWD);
										PreferenceUtils.setPrefString(LoginSecondActivity.this, "server", Setting.SERVER_IP);
										// If PWD is null, the service login is skipped and only
										// the 25-second timeout dismisses the overlay.
										if (mXxService != null && PWD != null) {
											mXxService.Login(USERID, PWD);
										}
									}
								}

							});
						} else if (flag == 4) {
							Toast.makeText(LoginSecondActivity.this, "该账号尚未注册，快来加入示例吧！", Toast.LENGTH_SHORT).show();
							popupWindow.dismiss();
						} else if (flag == 5) {
							Toast.makeText(LoginSecondActivity.this, "您输入的账号或密码有误，请重新输入！", Toast.LENGTH_SHORT).show();
							popupWindow.dismiss();
						} else if (flag == 0) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									String response = CheckServerStatusUtil.CheckServerStatusUtil("http://update.example/app/UpdateInfo.xml");
									parseXMLWithPull(response);
								}
							}).start();
						}
					}
				});
				break;
			case R.id.titlebar_right:
				startActivity(new Intent(LoginSecondActivity.this, LoginActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_OUT_TIME:
				if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running == true) {
					mLoginOutTimeProcess.stop();
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					Toast.makeText(LoginSecondActivity.this, "登录失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}

	};

	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the service before binding keeps it running after onDestroy unbinds, because a
		// started service outlives its bindings.
		startService(new Intent(this, XMMPPService.class));
		bindXMPPService();
		setContentView(R.layout.login_second);
		// 状态栏透明
		SystemBarUtil.setBarColor(this, getResources().getColor(R.color.norvolor_red));

		setting = new Setting(this);
		isUpdate = false;
		toast_message = null;
		init();
	}

	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		// BIND_AUTO_CREATE creates the service if needed. The connection callback then registers
		// this activity for status changes.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * 初始化各个控件*/
	public void init() {

		titleLeft = (TextView) findViewById(R.id.titlebar_left);
		titleRight = (TextView) findViewById(R.id.titlebar_right);
		// Removes any compound drawable from the left title view.
		titleLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		titleLeft.setText(getResources().getString(R.string.qinqingbao));
		titleRight.setText(getResources().getString(R.string.change_account));

		photoView = (ImageView) findViewById(R.id.second_login_user_photo);
		SharedPreferencesUtils utils = new SharedPreferencesUtils(LoginSecondActivity.this);
		nativeInfo = utils.getLastUser();

		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
		edtPassword = (EditText) findViewById(R.id.second_login_password_edittext);
		// A forced logout arrives with kickOut "F". The stored password is cleared in preferences,
		// in Setting's login info and in the saved user record, then nativeInfo is reloaded so a
		// new password must be typed. Any other kickOut value changes nothing and adds no watcher.
		if (getIntent().getStringExtra("kickOut") != null) {
			if (getIntent().getStringExtra("kickOut").equals("F")) {
				// 被迫下线
				PreferenceUtils.setPrefString(this, "password", "");
				LoginInfo info = setting.getLoginInfo();
				info.setPassword("");
				setting.setLoginInfo(info);

				utils.updateUserInfo(nativeInfo.getPhone(), JSON.toJSONString(info));
				utils.signLastUser(nativeInfo.getPhone(), JSON.toJSONString(info));

				nativeInfo = utils.getLastUser();
				edtPassword.setText("");
				isInput = true;
			}
		} else {
			// The dots only mark that a password is saved. The watcher replaces the whole text
			// with whatever the first edit inserted. Example: typing "a" after the 10 dots gives
			// start 10 and count 1, so the field becomes "a" with the cursor at 1. A backspace
			// gives count 0, which empties the field.
			edtPassword.setText("..........");
			edtPassword.addTextChangedListener(new TextWatcher() {
				private String typed = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					typed = s.subSequence(start, start + count).toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The watcher is removed before setText so the replacement does not fire it
					// again, and later edits behave normally.
					edtPassword.removeTextChangedListener(this);
					edtPassword.setText(typed);
					edtPassword.setSelection(typed.length());
					isInput = true;
				}
			});
		}

		// pathName stays "" when there is no stored photo. onLoadingComplete falls back to the
		// default header image whenever no bitmap arrives.
		String pathName = "";
		if (nativeInfo != null && nativeInfo.getPhoto() != null) {
			pathName = Setting.BASE_DOWNLOAD_URL + nativeInfo.getPhoto() + "&width=" + Setting.person_value_b + "&fileType=image";
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(pathName, photoView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				if (arg2 != null) {
					photoView.setImageBitmap(arg2);
				}else{
					photoView.setImageResource(R.drawable.img_header_s);
				}
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		userName = (TextView) findViewById(R.id.seconde_login_user_name);
		userName.setText(nativeInfo.getPhone());
		btnLogin = (Button) findViewById(R.id.second_login_next_step_btn);
		btnLogin.setOnClickListener(clickListener);

		toReg = (TextView) findViewById(R.id.second_login_to_reg);
		toReg.setOnClickListener(clickListener);
		second_login_to_findpwd = (TextView) findViewById(R.id.second_login_to_findpwd);
		second_login_to_findpwd.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
		titleLeft.setOnClickListener(clickListener);
	}

	/**
	 * Called on a background thread. Order in the XML matters: updateFlg must come before
	 * updateMsg, because the decision uses the flag read so far, which starts as "" and then posts
	 * nothing. Y posts what 1 with the server's message, and N posts what 2. A null response makes
	 * StringReader throw, and the catch absorbs it.
	 */
	private void parseXMLWithPull(String xml_data) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml_data));
			int eventType = xmlPullParser.getEventType();
			String update;
			String updateFlg = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				update = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("updateFlg".equals(update)) {
						updateFlg = xmlPullParser.nextText();
					} else if ("updateMsg".equals(update)) {
						String updateMsg = xmlPullParser.nextText();
						// 后台维护更新
						if (updateFlg.toUpperCase().equals("Y".toUpperCase())) {
							isUpdate = true;
							toast_message = updateMsg;
							Message msgMessage = new Message();
							msgMessage.what = 1;
							msgMessage.obj = updateMsg;
							handler.sendMessage(msgMessage);
						}
						// 停服务器更新维护
						else if (updateFlg.toUpperCase().equals("N".toUpperCase())) {
							isUpdate = true;
							toast_message = updateMsg;
							Message msgMessage = new Message();
							msgMessage.what = 2;
							msgMessage.obj = updateMsg;
							handler.sendMessage(msgMessage);

						}
					} else if ("update_starttime".equals(update)) {
						// The text of the time tags is consumed and not used.
						xmlPullParser.nextText();
					} else if ("update_endtime".equals(update)) {
						xmlPullParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("updata".equals(update)) {
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Log.v("123", "解析错误");
		}

	}
	@Override
	protected void onDestroy() {
		// The overlay is dismissed before the window goes away, then the service is unbound and
		// the timer loop is ended.
		if (popupWindow != null&&popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		unbindXMPPService();
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		super.onDestroy();
	}

	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound, and the catch
			// below handles it.
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * service登陆procces生命监行方法
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// The overlay closes for every reported state, but only state 0 moves on to MainActivity.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// 0 表示已连接
		if (connectedState == 0) {
			MyApplication.getApplication().addActivity(this);
			PreferenceUtils.setPrefBoolean(LoginSecondActivity.this, "reconnect", true);
			CommonUtils.checkTheme(LoginSecondActivity.this);
			Intent intent = new Intent(LoginSecondActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// 退出APP
		long secondTime = System.currentTimeMillis();
		// firstTime starts at 0, so a first press only records the time. A second press within
		// 2000 ms, for example 1500 ms later, exits the application and then the process.
		if (secondTime - firstTime < 2000) {
			MyApplication.getApplication().exit();
			System.exit(0);
		} else {
			firstTime = System.currentTimeMillis();
		}
	}

	/**
	 * 重置数据
	 */
	public void reSetting() {
		// Clears every family field of Setting so the list stored next starts from index 0 and id
		// 0.
		setting.setFamilyInfos(null);
		setting.setCurrentFamily(0);
		setting.setCurrentFamilyId(0);
		setting.setCurrentFamilyName(null);
		setting.setTempFamilyName(null);
		setting.setIsShowed(false);
	}

	/**
	 * Polling timeout thread controlled through the volatile running and startTime fields, which
	 * both the UI thread and the worker thread touch.
	 */
	class ConnectionOutTimeProcess implements Runnable {
		public volatile boolean running = false;
		private volatile long startTime = 0;
		private Thread thread = null;

		@Override
		public void run() {
			while (running) {
				// After 25000 ms it posts a message every 10 ms until stop is called. The first
				// one handled by mHandler calls stop, and later queued ones find the overlay
				// already gone.
				if ((System.currentTimeMillis() - startTime) > 25000L) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
				}
				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}

		public void start() {
			thread = new Thread(this);
			// running is set before thread.start so the loop does not end at once.
			running = true;
			startTime = System.currentTimeMillis();
			thread.start();
		}

		public void stop() {
			// Only the flag ends the loop, within about 10 ms. Dropping the thread reference does
			// not stop it.
			running = false;
			thread = null;
			startTime = 0L;
		}
	}

}
