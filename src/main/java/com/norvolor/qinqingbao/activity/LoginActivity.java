/*
 * A two-step login screen: the first step takes a phone number, the second a password, and the
 * same next button moves forward while the title bar's left button moves back. On the final step
 * it shows a full-screen waiting popup and starts a timeout watcher. It then posts the phone and
 * MD5-hashed password through HttpHelper.doLogin, fetches the user's families, resets Setting,
 * saves the credentials to preferences and asks the bound XMPP service to log in. The service is
 * started and bound in onCreate, and this activity is its connection-status callback; state 0
 * opens MainActivity. Worker threads reach the UI through handler (update notices) and mHandler
 * (timeout), while stepNum is read by both click handling and animation callbacks.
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
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.norvolor.qinqingbao.utils.HttpHelper.StateListener2;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginActivity extends Activity implements IConnectionStatusCallback {
	public static final String LOGIN_ACTION = "com.way.action.LOGIN";
	/**
	 * The message code mHandler reacts to; the timeout watcher thread sends it.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	private TextView txt_back, txt_title, txt_toRegister,login_to_findpwd;
	private Button btn_Next;
	private LinearLayout item1, removeItem1, removeItem2, item2;
	private RelativeLayout item3;
	private SharedPreferencesUtils preferencesUtils;
	private LoginInfo info;
	/**
	 * The current step: 1 is the phone entry and 2 is the password entry. The click handler keeps
	 * it within 1..2.
	 */
	private int stepNum = 1;
	private EditText edtTxt_phone, edtTxt_password;
	private PopupWindow popupWindow = null;
	private HttpHelper helper;
	/**
	 * Becomes true once the password step has finished showing. After that, any phone edit sets
	 * isChangePhone, so the password is cleared the next time step two appears.
	 */
	private boolean isBackFromStepTwo;
	private InputMethodManager m;
	private boolean isChangePhone;
	/**
	 * phone and password are assigned only by validateInput, and only when validation succeeds.
	 */
	private String phone;
	private String password;
	private Setting setting;
	private ConnectionOutTimeProcess mLoginOutTimeProcess;
	private Boolean isUpdate = false;
	private String toast_message = null;
	private long firstTime;
	/**
	 * Stays null until onServiceConnected runs and again after the service disconnects. The login
	 * path checks it before use.
	 */
	private XMMPPService mXxService;		//网络连接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		// 开启网络服务
		startService(new Intent(this, XMMPPService.class));
		// Because the service was also started with startService, unbinding in onDestroy ends only
		// the binding, not the started service.
		bindXMPPService();
		setting = new Setting(this);
		setContentView(R.layout.login_activity);
		SystemBarUtil.setBarColor(LoginActivity.this,
				getResources().getColor(R.color.norvolor_red));
		// Resets the update-notice state that parseXMLWithPull writes.
		isUpdate = false;
		toast_message = null;
		init();
	}

	
	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * 初始化
	 */
	private void init() {

		item1 = (LinearLayout) findViewById(R.id.login_content_item1);
		item2 = (LinearLayout) findViewById(R.id.login_content_item2);
		item3 = (RelativeLayout) findViewById(R.id.login_choice_item);
		btn_Next = (Button) findViewById(R.id.login_next_step_btn);
		txt_back = (TextView) findViewById(R.id.titlebar_left);
		preferencesUtils = new SharedPreferencesUtils(this);
		info = preferencesUtils.getLastUser();

		// The back button is hidden only on step one when no previous user is saved. Every other
		// case shows it.
		if (info == null && stepNum == 1) {
			txt_back.setVisibility(View.GONE);
		} else {
			txt_back.setVisibility(View.VISIBLE);
		}

		txt_title = (TextView) findViewById(R.id.titlebar_middle);
		txt_title.setText(getResources().getText(R.string.login));

		removeItem1 = (LinearLayout) findViewById(R.id.login_remove_item1);
		removeItem2 = (LinearLayout) findViewById(R.id.login_remove_item2);
		btn_Next.setOnClickListener(onClick);

		txt_back.setOnClickListener(onClick);
		edtTxt_phone = (EditText) findViewById(R.id.login_phone_edittext);
		edtTxt_phone.addTextChangedListener(textWatcher);
		edtTxt_password = (EditText) findViewById(R.id.login_password_edittext);
		edtTxt_password.addTextChangedListener(textWatcher2);
		txt_toRegister = (TextView) findViewById(R.id.login_to_reg);
		txt_toRegister.setOnClickListener(onClick);
		login_to_findpwd = (TextView) findViewById(R.id.login_to_findpwd);
		login_to_findpwd.setOnClickListener(onClick);

		// The watcher is only created here. The first login submit starts its thread.
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
	}

	/**
	 * Walks the update XML as a pull-parser stream. It records the updateFlg text, and at
	 * updateMsg it sends message 1 with the text if the flag is Y, or message 2 if it is N.
	 * updateFlg must come before updateMsg in the document; otherwise the flag is still "" and no
	 * message is sent. Any exception, including null input, is swallowed, so bad data produces no
	 * message.
	 */
	private void parseXMLWithPull(String xml_data) {

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xml_data));
			int eventType = xmlPullParser.getEventType();
			String updateFlg = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, which is why the comparisons below put the
				// literal on the left.
				String update = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("updateFlg".equals(update)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the loop's next() moves past the element.
						updateFlg = xmlPullParser.nextText(); // 是否提示更新
					} else if ("updateMsg".equals(update)) {
						String updateMsg = xmlPullParser.nextText();
						// Both sides are upper-cased, so "y" and "Y" match alike.
						if (updateFlg.toUpperCase().equals(
								"Y".toUpperCase())) {
							isUpdate = true;
							toast_message = updateMsg;
							Message msgMessage = new Message();
							msgMessage.what = 1;
							msgMessage.obj = updateMsg;
							handler.sendMessage(msgMessage);
						} else if (updateFlg.toUpperCase().equals(
								"N".toUpperCase())) {
							isUpdate = true;
							toast_message = updateMsg;
							Message msgMessage = new Message();
							msgMessage.what = 2;
							msgMessage.obj = updateMsg;
							handler.sendMessage(msgMessage);
						}
						
					} else if ("update_starttime".equals(update)) {
						// The start and end times are read past and discarded.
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
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Each time the activity resumes, the phone field gets focus and the soft keyboard is
		// forced open, whatever the current step.
		edtTxt_phone.setFocusable(true);
		edtTxt_phone.setFocusableInTouchMode(true);
		edtTxt_phone.requestFocus();
		m = (InputMethodManager) edtTxt_phone.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(edtTxt_phone, InputMethodManager.SHOW_FORCED);

	}

	/**
	 * Validates the field for the given step. Checks run in order, and the first failure shows a
	 * toast and makes the result false. Step 1 checks empty, inner spaces (trim already removed
	 * outer ones), pattern, then length. Step 2 checks empty, length under 6, all digits, then
	 * spaces. For example, "abc123" passes and "123456" fails as all digits. Any other step number
	 * returns true with no checks.
	 */
	public boolean validateInput(int stepNum) {
		boolean isRight = true;
		String content = "";

		switch (stepNum) {
		case 1: {
			content = edtTxt_phone.getText().toString().trim();
			if (content != null && !"".equals(content)) {
				// Because of the earlier trim, this catches only spaces inside the number.
				if (checkContent(content)) {
					Toast.makeText(this, "手机号码不能包含空格", Toast.LENGTH_SHORT)
							.show();
					isRight = false;
				} else if (!checkPhoneNumber(content)) {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
							.show();
					isRight = false;
				} else if (content.length() < 11) {
					Toast.makeText(this, "手机号码不能小于11位", Toast.LENGTH_SHORT)
							.show();
					isRight = false;
				}
			} else {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				isRight = false;
			}
			if (isRight) {
				// The value is stored only on success, so a failed attempt keeps the last good
				// value.
				phone = content;
			}
		}
			break;
		case 2: {

			content = edtTxt_password.getText().toString().trim();
			if (content != null && !"".equals(content)) {
				if (content.length() < 6) {
					Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (checkPassword(content)) {
					Toast.makeText(this, "密码不能为纯数字", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (checkContent(content)) {
					Toast.makeText(this, "密码中不能包含空格", Toast.LENGTH_SHORT).show();
					isRight = false;
				}
			} else {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				isRight = false;
			}
			if (isRight) {
				password = content;
			}

		}
			break;
		}

		return isRight;
	}

	public OnClickListener onClick = new OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {

			case R.id.login_to_reg:
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
				break;
			case R.id.login_to_findpwd:
				startActivity(new Intent(LoginActivity.this,ForgetPwdActivity.class));
				break;
			case R.id.login_next_step_btn:

				if (CheckNetwork.isNetworkConnected(LoginActivity.this)) {
					if (validateInput(stepNum)) {
						// Trace: at step 1 a valid phone makes this 2, and the first item animates
						// out. At step 2 a valid password makes this 3, which means submit.
						stepNum += 1;
						if (stepNum > 2) {
							Log.i("infog", "=================1=================");
							// Clamping back to 2 keeps the user on the password step, so a failed
							// login can be resubmitted with the same button.
							stepNum = 2;

							m = (InputMethodManager) edtTxt_password
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							m.hideSoftInputFromWindow(
									edtTxt_password.getWindowToken(), 0); // 隐藏键盘
							// 初始化popupwindow
							final View view = getLayoutInflater().inflate(
									R.layout.login_waiting, null);
							// A popup the size of the screen with focus covers the form while the
							// request runs. It is dismissed by the error branches, the timeout, or
							// a successful connection.
							popupWindow = new PopupWindow(view,
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							
							popupWindow.setFocusable(true);
							popupWindow.setOutsideTouchable(true);
							popupWindow.showAtLocation(txt_back, Gravity.CENTER,
									0, 0);

							
							Log.i("infog", "=================2=================");
							
							helper = new HttpHelper(LoginActivity.this);
							RequestParams params = new RequestParams();
							params.addBodyParameter("phone", phone);
							params.addBodyParameter("password",
									MD5Util.MD5(password));

							// If the watcher is already polling, only its clock is restarted, so
							// each submit gets a fresh 25-second window.
							if (mLoginOutTimeProcess != null) {
								if (mLoginOutTimeProcess.running) {
									mLoginOutTimeProcess.startTime = System.currentTimeMillis();
								} else {
									mLoginOutTimeProcess.start();
								}
							}
							// Response flags handled here: 1 means success with a JSON array of
							// LoginInfo, 4 means the account is not registered, 5 means wrong
							// credentials, and 0 runs the update check. Any other flag leaves the
							// popup up until the timeout.
							helper.doLogin(params,
									new StateListener2() {

										@Override
										public void onResponse(int flag,
												String result) {
											if (flag == 1) {

												List<LoginInfo> list = new ArrayList<LoginInfo>();
												try {
													list = JSON
															.parseArray(
																	result,
																	LoginInfo.class);
												} catch (Exception e) {
													e.printStackTrace();
												}
												// An unparsable or empty result goes to handler
												// message 2, which dismisses the popup and shows the
												// network error.
												if (list == null || list.isEmpty()) {
													handler.sendEmptyMessage(2);
													return;
												}

												// Only the first record is used. Its id is sent as
												// userId with isFilter set to T for the family
												// lookup.
												final LoginInfo loginInfo = list
														.get(0);
												RequestParams params = new RequestParams();
												params.addBodyParameter(
														"userId",
														String.valueOf(loginInfo
																.getId()));
												params.addBodyParameter("isFilter", "T");
												helper.findFamilyByUId(
														params,
														new StateListener2() {

															@Override
															public void onResponse(
																	int flag,
																	String result) {

																// A family-lookup flag of 0 also runs the update
																// check.
																if (flag == 0) {
																	new Thread(
																			new Runnable() {

																				@Override
																				public void run() {

																					// The fetch blocks, so it runs on a new thread.
																					// parseXMLWithPull then posts its result to handler,
																					// which runs on the UI thread.
																					String xmldata = com.norvolor.qinqingbao.utils.CheckServerStatusUtil
																							.CheckServerStatusUtil("http://update.example/app/update.xml");
																					parseXMLWithPull(xmldata);

																				}
																			})
																			.start();
																} else if (flag == 1) {
																	Log.i("infog", "=================4=================");
																	// If parsing throws, list stays null, and null is
																	// what gets stored in setting.
																	List<FamilyInfo> list = null;
																	try {
																		list = JSONObject
																				.parseArray(
																						result,
																						FamilyInfo.class);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	// Old family selection and name fields are cleared
																	// before the new list is stored, so values from a
																	// previous account do not carry over.
																	reSetting();
																	setting.setFamilyInfos(list);
																	if (list != null
																			&& list.size() > 0) {
																		// Preloads the first family's picture, and the
																		// second's if there is one, into the memory and disk
																		// caches. The URL is BASE_DOWNLOAD_URL plus the
																		// picture URL plus a width of 220.
																		DisplayImageOptions options = new DisplayImageOptions.Builder()
																				.cacheInMemory(true)
																				.cacheOnDisk(true)
																				.considerExifParams(
																						true)
																				.build();
																		ImageLoader
																				.getInstance()
																				.loadImage(
																						Setting.BASE_DOWNLOAD_URL
																								+ list.get(
																												0)
																										.getPictureURL()
																								+ "&width="
																								+ 220
																								+ "&fileType=image",
																						options,
																						new ImageLoadingListener() {

																							@Override
																							public void onLoadingStarted(
																									String arg0,
																									View arg1) {

																							}

																							@Override
																							public void onLoadingFailed(
																									String arg0,
																									View arg1,
																									FailReason arg2) {

																							}

																							@Override
																							public void onLoadingComplete(
																									String arg0,
																									View arg1,
																									Bitmap arg2) {
																								Log.i("infog", "预加载complete");
																							}

																							@Override
																							public void onLoadingCancelled(
																									String arg0,
																									View arg1) {

																							}
																						});

																		if (list
																				.size() > 1) {
																			ImageLoader
																					.getInstance()
																					.loadImage(
																							Setting.BASE_DOWNLOAD_URL
																									+ list.get(
																													1)
																											.getPictureURL()
																									+ "&width="
																									+ 220
																									+ "&fileType=image",
																							options,
																							null);
																		}
																	}
																	// The account saved is the phone number, and the
																	// saved password is the same MD5 hash sent to the
																	// HTTP login. That hash is also passed to the XMPP
																	// login.
																	String USERID = phone;
																	String PWD = MD5Util
																			.MD5(password);
																	PreferenceUtils
																			.setPrefString(
																					LoginActivity.this,
																					"login_user_Id",
																					String.valueOf(setting
																							.getLoginInfo()
																							.getId()));
																	PreferenceUtils
																			.setPrefString(
																					LoginActivity.this,
																					"account",
																					USERID);
																	PreferenceUtils
																			.setPrefString(
																					LoginActivity.this,
																					"password",
																					PWD);
																	PreferenceUtils
																			.setPrefString(
																					LoginActivity.this,
																					"server",
																					Setting.SERVER_IP);

																	Log.i("infog", "=================5=================");
																	
																	// If the service is not bound yet, the XMPP login is
																	// skipped and the popup stays until the timeout.
																	if(mXxService != null){
																		mXxService.Login(USERID, PWD);
																	}

																}

															}
														});

											} else if (flag == 4) {
												Toast.makeText(
														LoginActivity.this,
														"该账号尚未注册，快来加入星桥吧！",
														Toast.LENGTH_SHORT)
														.show();
												popupWindow.dismiss();
											} else if (flag == 5) {
												Toast.makeText(
														LoginActivity.this,
														"您输入的账号或密码有误，请重新输入！",
														Toast.LENGTH_SHORT)
														.show();
												popupWindow.dismiss();
											} else if (flag == 0) {
												// A login flag of 0 also triggers the update check
												// on a background thread.
												new Thread(new Runnable() {

													@Override
													public void run() {
														String xmldata = com.norvolor.qinqingbao.utils.CheckServerStatusUtil
																.CheckServerStatusUtil("http://update.example/app/update.xml");
														parseXMLWithPull(xmldata);
													}
												}).start();

											}
										}
									});
						} else if (stepNum == 2) {
							removeFisrtContentItem(); // 动画2：第一个菜单目录的退出状态
						}
					}
				} else {
					// No network: nothing is validated and the step does not change.
					Toast.makeText(LoginActivity.this,
							"亲~您的手机还没有联网，火速去设置吧！", Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.titlebar_left:
				// Trace: at step 2 this becomes 1, and the password item animates out. At step 1
				// it becomes 0, is clamped back to 1, and the activity finishes.
				stepNum -= 1;
				if (stepNum < 1) {
					stepNum = 1;
					finish();
				} else if (stepNum == 1) {
					removeSecondContentItem(); // 动画2：第二个菜单目录的退出状态
				}
				break;
			}
		}

	};
	/**
	 * Created on the main thread, so messages sent from the update-check thread run here on the UI
	 * thread. Code 1 dismisses the popup and shows the message text for a long time. Code 2
	 * dismisses it and shows the network error, where 0 is the short duration.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				popupWindow.dismiss();
				String message = msg.obj.toString();
				Toast.makeText(LoginActivity.this, message,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 2) {
				popupWindow.dismiss();
				Toast.makeText(LoginActivity.this, LoginActivity.this
						.getString(R.string.network_error), 0).show();
			}
		}
	};
	/**
	 * Receives the watcher's timeout and runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_OUT_TIME:
				if (mLoginOutTimeProcess != null
						&& mLoginOutTimeProcess.running) {
					// Stopping clears running, so the watcher's loop ends at its next poll. Any
					// duplicate messages that were already queued find the popup gone and do
					// nothing.
					mLoginOutTimeProcess.stop();
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					Toast.makeText(
							LoginActivity.this,
							LoginActivity.this
									.getString(R.string.network_error), 0)
							.show();
					popupWindow.dismiss();
				}
				break;
			}
		}

	};
	public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Phone edits count as changes only after step two has been shown at least once.
			if (isBackFromStepTwo) {
				isChangePhone = true;
			}
		}

	};

	// 正则 密码仅限输入 数字 字母 “.” “_”
	public TextWatcher textWatcher2 = new TextWatcher() {

		// Holds the text from before each edit, so afterTextChanged can skip the call caused by
		// its own setText when nothing changed.
		String tmp = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			tmp = s.toString();

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Only allowed characters up to 16 long are accepted. If illegal characters exist,
			// they are stripped: "ab#c" becomes "abc". If the text is only too long, its last
			// character is dropped: 17 valid characters become 16.
			if (!str.equals(tmp)) {
				if (str.length() > 0
						&& !Pattern.matches("^[0-9a-zA-Z\\._]{1,16}$", str)) {
					ToastUtil.showToast(LoginActivity.this, "只能输入：数字  字母  \".\"  \"_\"");
					String valid = str.replaceAll("[^0-9a-zA-Z\\._]", "");
					edtTxt_password.setText(valid.length() < str.length() ? valid : str.substring(0, str.length() - 1));
				}
				// setText resets the cursor, so it is moved back to the end of the text.
				CharSequence text = edtTxt_password.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
		}
	};

	/**
	 * Switches the visible container and the button's look for the given step. Step 2 shows the
	 * go_home text and background.
	 */
	public void changeUI(int stepNum) {
		switch (stepNum) {
		case 1:
			item1.setVisibility(View.VISIBLE);
			item2.setVisibility(View.GONE);
			showFirstContentItem(); // 第一个菜单目录的进入动画
			btn_Next.setText("");
			btn_Next.setBackgroundResource(R.drawable.next_step);
			break;
		case 2:
			item1.setVisibility(View.GONE);
			item2.setVisibility(View.VISIBLE);
			showSecondContentItem(); // 第二个菜单目录的进入动画
			btn_Next.setText(getResources().getString(R.string.go_home));
			btn_Next.setBackgroundResource(R.drawable.go_home);
			break;
		}
	}

	public void showFirstContentItem() {

		// Plays the in-animations for the phone item, the choice area and the button.
		Animation s1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim);
		Animation s2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim2);
		Animation s5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim5);

		btn_Next.startAnimation(s5);
		removeItem1.startAnimation(s1);
		item3.startAnimation(s2);

		s5.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Back-button visibility is recomputed from stepNum as the button animation
				// begins, using the same rule as init.
				info = preferencesUtils.getLastUser();
				if (info == null && stepNum == 1) {
					txt_back.setVisibility(View.GONE);
				} else {
					txt_back.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Re-enables the two buttons that the remove animations disabled, then puts focus
				// and the keyboard on the phone field.
				txt_back.setEnabled(true);
				btn_Next.setEnabled(true);
				edtTxt_phone.requestFocus();
				m = (InputMethodManager) edtTxt_phone.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(edtTxt_phone, InputMethodManager.SHOW_FORCED);// 强制显示键盘

			}
		});

	}

	public void removeFisrtContentItem() {

		Animation s1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim);
		Animation s2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim2);
		Animation s5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim5);

		btn_Next.startAnimation(s5);
		removeItem1.startAnimation(s1);
		item3.startAnimation(s2);

		s1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Disabling both buttons for the duration of the transition stops repeated clicks
				// from changing stepNum mid-animation.
				txt_back.setEnabled(false);
				btn_Next.setEnabled(false);

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});

		s5.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Reads the current stepNum when the animation ends, which after a forward click
				// is 2.
				changeUI(stepNum);
			}
		});

	}

	public void showSecondContentItem() {

		Animation s1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim);
		Animation s2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim2);
		Animation s5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim5);

		btn_Next.startAnimation(s5);
		removeItem2.startAnimation(s1);
		item3.startAnimation(s2);

		s5.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Uses the same visibility rule as the first item. It also clears the password if
				// the phone was edited after this step was last shown.
				info = preferencesUtils.getLastUser();
				if (info == null && stepNum == 1) {
					txt_back.setVisibility(View.GONE);
				} else {
					txt_back.setVisibility(View.VISIBLE);
				}
				if (isChangePhone) {
					edtTxt_password.setText(null);
					isChangePhone = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				txt_back.setEnabled(true);
				btn_Next.setEnabled(true);
				edtTxt_password.requestFocus();
				m = (InputMethodManager) edtTxt_password.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(edtTxt_password,
						InputMethodManager.SHOW_FORCED);// 强制显示键盘
				// From now on, editing the phone will invalidate the typed password.
				isBackFromStepTwo = true;
			}
		});

	}

	public void removeSecondContentItem() {

		Animation s1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim);
		Animation s2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim2);
		Animation s5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim5);

		btn_Next.startAnimation(s5);
		removeItem2.startAnimation(s1);
		item3.startAnimation(s2);

		s1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Locks both buttons while the password item leaves.
				txt_back.setEnabled(false);
				btn_Next.setEnabled(false);

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});

		s5.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// After a back click stepNum is 1 here, so the phone item is shown.
				changeUI(stepNum);

			}
		});

	}

	public static boolean checkContent(String content) {
		// Returns true if there is any ordinary space character. Tabs and other whitespace are not
		// counted.
		char[] contents = content.toCharArray();
		for (int i = 0; i < contents.length; i++) {
			if (String.valueOf(contents[i]).equals(" ")) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkPhoneNumber(String mobiles) {
		Pattern p = Pattern.compile("^1[3|4|5|7|8|9][0-9]\\d{8}$");
		Matcher m = p.matcher(mobiles);
		// Empty input returns false. Otherwise the number must be 11 characters: a 1, one
		// character from the class, then nine digits, as in "13812345678".
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		return m.matches();
	}

	/**
	 * 
	 * @param content
	 * @return false : 密码包括数字和字母; true ：密码为纯数字;
	 */
	public static boolean checkPassword(String content) {

		// Returns false at the first non-digit. An empty string returns true, but validateInput
		// rejects empty passwords before this is called.
		for (int i = 0; i < content.length(); i++) {
			char a = content.charAt(i);
			if (a < '0' || a > '9') {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismissing the popup before the window goes away keeps it from being attached to a
		// destroyed activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		unbindXMPPService();
		if (mLoginOutTimeProcess != null) {
			// The watcher's loop ends once running is false.
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		super.onDestroy();
	}
	// 与XMPP服务建立连接
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder iBinder) {
			// The binder is cast to the service's binder type. This activity registers as the
			// callback so connectionStatusChanged gets the service's state.
			mXxService = ((XMMPPService.XXBinder) iBinder).getService();
			mXxService.registerConnectionStatusCallback(LoginActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};

	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound. It is caught
			// here and logged.
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// Only state 0 is acted on: it dismisses the popup, applies the theme, opens MainActivity
		// and finishes. Other states are ignored, and the popup stays until the timeout.
		if (connectedState == 0) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			CommonUtils.checkTheme(this);
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	}
	
	@Override  
	public void onBackPressed() {  
		// Finishes at once on either step, unlike the title bar's back button, which steps back.
		finish();
	}
	
	/**
	 * Clears all family and selection fields in setting, before the family list from the new login
	 * is stored.
	 */
	public void reSetting() {
		setting.setFamilyInfos(null);
		setting.setCurrentFamily(0);
		setting.setCurrentFamilyId(0);
		setting.setCurrentFamilyName(null);
		setting.setTempFamilyName(null);
		setting.setIsShowed(false);
	}
	
	/**
	 * 登录超时检测：超过25秒仍未结束则通知超时
	 */
	class ConnectionOutTimeProcess implements Runnable {
		/**
		 * volatile because the UI thread writes these fields and the watcher thread reads them.
		 */
		public volatile boolean running = false;
		private Thread thread = null;
		private volatile long startTime = 0;

		@Override
		public void run() {
			while (running) {
				// Polls every 10 ms. Once 25 × 1000 = 25000 ms have passed since startTime, it
				// posts LOGIN_OUT_TIME on every poll until running is cleared.
				if (System.currentTimeMillis() - startTime > 25 * 1000) {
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
			// running must be true before the thread starts, or the loop would exit at once.
			// startTime is set so the window starts now.
			running = true;
			startTime = System.currentTimeMillis();
			thread.start();
		}

		public void stop() {
			// The thread is not joined. It exits within one 10 ms sleep after noticing running is
			// false.
			running = false;
			thread = null;
			startTime = 0;
		}
	}
}
