/*
 * Runs a three-step password reset screen: enter a phone number, enter the SMS code sent to it
 * (with a 60-second resend countdown), then enter and confirm a new password. All three steps live
 * in one Activity as three layouts that are swapped with animations. The `step` field decides what
 * the next and back controls do. The network callbacks move the flow forward: `sentCheckCode`
 * switches to step two and starts the countdown `Timer`, `checkCheckCode` switches to step three,
 * and `changePwd` opens `LoginActivity` and closes this screen. The countdown shares `time`,
 * `task` and `timer` with `runnable` and `onDestroy`, which stop it.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码：Activity
 */
public class ForgetPwdActivity extends Activity {

	private TextView titlebar_left;
	private TextView titlebar_middle;
	private TextView titlebar_right;
	private Button btn_forgetpwd_next;
	// 忘记密码第一步
	private LinearLayout layout_forgetpwd_one;// 忘记密码第一步总布局
	private EditText edit_forgetpwd_phonehead;// 手机首部
	private LinearLayout layout_forgetpwd_container_phonenum;// 输入手机号布局容器
	private EditText edit_forgetpwd_phonenum;// 手机号

	// 忘记密码第二步
	private LinearLayout layout_forgetpwd_two;// 忘记密码第二步总布局
	private TextView txt_forgetpwd_two_line1;// 忘记密码prompt第一行显示静态字符
	private TextView txt_forgetpwd_two_line2;// 忘记密码prompt第二行显示动态字符
	private EditText edit_forgetpwd_checkcode;// 输入验证码的编辑框
	private TextView txt_forgetpwd_showtime;// 显示60s的时间
	// 忘记密码第三步
	private LinearLayout layout_forgetpwd_three;// 忘记密码第三步总布局
	private LinearLayout layout_forgetpwd_container_pwd;// 输入密码的布局
	private LinearLayout layout_forgetpwd_container_pwdconfirm;// 确认密码的布局
	private EditText edit_forgetpwd_pwd;// 输入密码
	private EditText edit_forgetpwd_pwdrepeat;// 确认密码
	private ToggleButton toggle_forgetpwd_showpwd;// 输入密码是否显示的开关
	private ToggleButton toggle_forgetpwd_showpwdrepeat;// 确认密码是否显示的开关

	/**
	 * Looked up again inside each show-step animation listener just before the keyboard is
	 * requested, so it is null until the first step transition finishes.
	 */
	private InputMethodManager inputManger;// 开启、隐藏软键盘的一个管理类

	/**
	 * Constant step ids used by the click handler and `validateInput`; the `switch` statements on
	 * `step` have no branch for any other value.
	 */
	private final int STEP_ONE = 1;// 忘记密码第一步
	private final int STEP_TWO = 2;// 忘记密码第二步
	private final int STEP_THREE = 3;// 忘记密码第三步
	/**
	 * Changed by the back button, by `showLayoutOne`/`showLayoutTwo`, and by the success callbacks
	 * of the send-code and verify-code requests.
	 */
	private int step = STEP_ONE;// 记录步骤的变量

	private HttpUtils http = null;// xutils网络访问框架

	/**
	 * Sent as the `scene` body parameter with both the send-code and verify-code requests, so both
	 * calls use the same value.
	 */
	private String scene = "wjmm";// 忘记密码的场景

	private String checkCode = ""; // 记录获取到的验证码值

	/**
	 * All three endpoints are built by appending a path to `Setting.BASE_URL` when the Activity
	 * object is created.
	 */
	private final String url_sentCheckCode = Setting.BASE_URL
			+ "/verifySMS/insertVerifySMS.action"; // 发送验证码短信接口
	private final String url_checkCheckCode = Setting.BASE_URL
			+ "/verifySMS/selectVerifySMS.action"; // 判断验证码是否正确接口

	private final String url_changePwd = Setting.BASE_URL
			+ "/users/editUserPasswordByPhone.action";// 修改密码接口

	/**
	 * Seconds left on the resend countdown; `runnable` decrements it once per tick and puts it
	 * back to 60 when it runs out.
	 */
	private int time = 60; // 60s
	/**
	 * The current countdown task and its timer, replaced each time a code is sent and set to null
	 * when the countdown ends.
	 */
	private TimerTask task;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this Activity with the application object before the layout is inflated.
		MyApplication.getApplication().addActivity(this);

		setContentView(R.layout.activity_forgetpwd);

		initViews();

		// A single `HttpUtils` instance is shared by all three request methods, so `http` must
		// exist before any click can send a request.
		http = new HttpUtils();

		titlebar_middle.setText("忘记密码（1/3）");

		edit_forgetpwd_phonenum.requestFocus();

		// These listeners are attached only after `initViews`, because the toggle fields are
		// assigned at the very end of that method and would still be null before it.
		toggle_forgetpwd_showpwd.setOnCheckedChangeListener(checkListener);
		toggle_forgetpwd_showpwdrepeat.setOnCheckedChangeListener(checkListener);
	}

	@Override
	protected void onDestroy() {
		// A countdown still running would keep posting `runnable` to this Activity after it is
		// gone, so it is stopped here.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化界面上的各种控件
	 */
	private void initViews() {
		// Binds every view and attaches its listener; the same `click` handler serves the back
		// arrow, the next button and the countdown label, and tells them apart by view id.
		titlebar_left = (TextView) findViewById(R.id.titlebar_left);
		titlebar_left.setOnClickListener(click);

		titlebar_middle = (TextView) findViewById(R.id.titlebar_middle);

		titlebar_right = (TextView) findViewById(R.id.titlebar_right);

		btn_forgetpwd_next = (Button) findViewById(R.id.btn_forgetpwd_next);
		btn_forgetpwd_next.setOnClickListener(click);

		// 忘记密码第一步
		layout_forgetpwd_one = (LinearLayout) findViewById(R.id.layout_forgetpwd_one);
		edit_forgetpwd_phonehead = (EditText) findViewById(R.id.edit_forgetpwd_phonehead);
		layout_forgetpwd_container_phonenum = (LinearLayout) findViewById(R.id.layout_forgetpwd_container_phonenum);
		edit_forgetpwd_phonenum = (EditText) findViewById(R.id.edit_forgetpwd_phonenum);
		// 忘记密码第二步
		layout_forgetpwd_two = (LinearLayout) findViewById(R.id.layout_forgetpwd_two);
		txt_forgetpwd_two_line1 = (TextView) findViewById(R.id.txt_forgetpwd_two_line1);
		txt_forgetpwd_two_line2 = (TextView) findViewById(R.id.txt_forgetpwd_two_line2);
		txt_forgetpwd_showtime = (TextView) findViewById(R.id.txt_forgetpwd_showtime);
		// The countdown label doubles as the resend control; `click` decides from its current text
		// whether a resend is allowed.
		txt_forgetpwd_showtime.setOnClickListener(click);
		// 忘记密码第三步
		layout_forgetpwd_container_pwd = (LinearLayout) findViewById(R.id.layout_forgetpwd_container_pwd);
		layout_forgetpwd_container_pwdconfirm = (LinearLayout) findViewById(R.id.layout_forgetpwd_container_pwdconfirm);
		edit_forgetpwd_checkcode = (EditText) findViewById(R.id.edit_forgetpwd_checkcode);
		layout_forgetpwd_three = (LinearLayout) findViewById(R.id.layout_forgetpwd_three);

		edit_forgetpwd_pwd = (EditText) findViewById(R.id.edit_forgetpwd_pwd);
		edit_forgetpwd_pwdrepeat = (EditText) findViewById(R.id.edit_forgetpwd_pwdrepeat);

		// The character filters run on every edit; the focus listeners below only show warnings
		// when a field loses focus and never block the flow, because the real check is repeated in
		// `validateInput(STEP_THREE)`.
		edit_forgetpwd_pwd.addTextChangedListener(textWatcher_pwd);
		edit_forgetpwd_pwdrepeat
				.addTextChangedListener(textWatcher_pwdrepeated);
		edit_forgetpwd_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// The checks run in a fixed order (empty, shorter than 6, digits only, contains a
				// space) and only the first failing one shows a toast.
				if (!hasFocus) {
					String pwd = edit_forgetpwd_pwd.getText().toString();
					// 判断密码是否为空，并长度不小于6
					if (pwd.equals("")) {
						Toast.makeText(ForgetPwdActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (pwd.length() < 6) {
						Toast.makeText(ForgetPwdActivity.this, "密码不能小于6位", Toast.LENGTH_SHORT)
								.show();
					} else if (checkPassword(pwd)) {
						// 判断密码是否为纯数字
						Toast.makeText(ForgetPwdActivity.this, "密码不能为纯数字", Toast.LENGTH_SHORT)
								.show();
					}else if(checkContent(pwd)){
						//判断密码是否包含空格
						Toast.makeText(ForgetPwdActivity.this, "密码中不能包含空格",Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		edit_forgetpwd_pwdrepeat
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// The confirmation field runs the same four checks as the password
							// field, then one more: it must equal the first password field
							// exactly, with no trimming.
							String pwd = edit_forgetpwd_pwd.getText()
									.toString();
							String pwdConfirm = edit_forgetpwd_pwdrepeat
									.getText().toString();
							// 判断密码是否为空，并长度不小于6
							if ("".equals(pwdConfirm)) {
								Toast.makeText(ForgetPwdActivity.this, "密码不能为空",
										0).show();
							} else if (pwdConfirm.length() < 6) {
								// 判断密码是否小于6位
								Toast.makeText(ForgetPwdActivity.this,
										"密码不能小于6位", 0).show();
							} else if (checkPassword(pwdConfirm)) {
								Toast.makeText(ForgetPwdActivity.this,
										"密码不能为纯数字", 0).show();
							} else if(checkContent(pwdConfirm)){
								//判断密码是否包含空格
								Toast.makeText(ForgetPwdActivity.this, "密码中不能包含空格",Toast.LENGTH_SHORT).show();
							}else if (!pwd.equals(pwdConfirm)) {
								// 判断两次输入的密码是否一致
								Toast.makeText(ForgetPwdActivity.this,
										"两次输入的密码不一致", 0).show();
							}
						}

					}
				});
		// Assigned last, which is why `onCreate` attaches their listeners only after this method
		// returns.
		toggle_forgetpwd_showpwd = (ToggleButton) findViewById(R.id.toggle_forgetpwd_showpwd);
		toggle_forgetpwd_showpwdrepeat = (ToggleButton) findViewById(R.id.toggle_forgetpwd_showpwdrepeat);
	}

	/**
	 * 定义密码输入框只能输入数字、英文、"."、"_"
	 */
	public TextWatcher textWatcher_pwd = new TextWatcher() {
		// Whitelist for the password field; `afterTextChanged` keeps a character only if `indexOf`
		// finds it in this string.
		String digits = "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
		String tmp = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Saves the text as it was before the edit, so `afterTextChanged` can tell whether
			// anything changed.
			tmp = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// `setText` below triggers this watcher again. The nested pass saves the unfiltered
			// text in `tmp` and then sees the filtered text, so it filters once more. Filtering
			// that text changes nothing, so the pass after that finds the text equal to `tmp` and
			// stops. Example: typing "ab#" shows one toast and leaves "ab".
			if (!str.equals(tmp)) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < str.length(); i++) {
					// Each rejected character shows its own toast, so pasting three disallowed
					// characters shows three toasts.
					if (digits.indexOf(str.charAt(i)) >= 0) {
						// 是数字\字符\'.'\"_"
						sb.append(str.charAt(i));
					} else {
						// 提示
						ToastUtil.showToast(ForgetPwdActivity.this,
								"只能输入：数字  字母  \".\"  \"_\"");
					}
				}
				tmp = sb.toString();
				// Writing the text back puts the cursor at the start of the field, so the next
				// lines move it to the end for further typing.
				edit_forgetpwd_pwd.setText(tmp);
				CharSequence ch = edit_forgetpwd_pwd.getText();
				if (ch instanceof Spannable) {
					Spannable spantext = (Spannable) ch;
					Selection.setSelection(spantext, ch.length());
				}
			}
		}
	};

	/**
	 * 定义确认密码输入框只能输入数字、英文、"."、"_"
	 */
	public TextWatcher textWatcher_pwdrepeated = new TextWatcher() {
		// Same filter as `textWatcher_pwd`, but it writes back into the confirmation field, with
		// its own `tmp` so the two fields do not interfere.
		String digits = "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";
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
			if (!str.equals(tmp)) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < str.length(); i++) {
					if (digits.indexOf(str.charAt(i)) >= 0) {
						// 是数字\字符\'.'\"_"
						sb.append(str.charAt(i));
					} else {
						// 提示
						ToastUtil.showToast(ForgetPwdActivity.this,
								"只能输入：数字  字母  \".\"  \"_\"");
					}
				}
				tmp = sb.toString();
				edit_forgetpwd_pwdrepeat.setText(tmp);
				CharSequence ch = edit_forgetpwd_pwdrepeat.getText();
				if (ch instanceof Spannable) {
					Spannable spantext = (Spannable) ch;
					Selection.setSelection(spantext, ch.length());
				}
			}
		}
	};

	/**
	 * 忘记密码界面的按钮点击事件
	 */
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back arrow, the next button and the countdown label share this handler; the back
			// and next branches depend on `step`, while the resend branch depends only on the
			// label text.
			switch (v.getId()) {
			/**
			 * 下一步
			 */
			case R.id.btn_forgetpwd_next:
				switch (step) {
				case STEP_ONE:// 第一步发送验证码
					// Step one sends the request only when the phone number passes validation and
					// a network connection is reported; otherwise nothing happens apart from any
					// validation toast.
					if (validateInput(step)) {
						// 判断网络
						if (CheckNetwork.isNetworkConnected(ForgetPwdActivity.this)) {
							RequestParams params_checkCode = new RequestParams();
							params_checkCode.addBodyParameter("mobile",
									edit_forgetpwd_phonenum.getText()
											.toString().trim());
							params_checkCode.addBodyParameter("scene", scene);
							sentCheckCode(params_checkCode, url_sentCheckCode);
						}
					}
					break;
				case STEP_TWO:// 第二步判断验证码是否正确
					// The result is ignored here because `validateInput(STEP_TWO)` itself sends
					// the code-check request once the input is valid.
					validateInput(step);
					break;
				case STEP_THREE:// 第三步修改密码
					// The phone number from step one is still in its field, so it is reused as the
					// account key for the password change.
					if(validateInput(step)){
						//判断网络
						if(CheckNetwork.isNetworkConnected(ForgetPwdActivity.this)){
							RequestParams params_changePwd = new RequestParams();
							params_changePwd.addBodyParameter("phone", edit_forgetpwd_phonenum.getText().toString().trim());
							// Only the confirmation field is hashed and sent; validation has
							// already required it to equal the first password field.
							params_changePwd.addBodyParameter("newPassword", MD5Util.MD5(edit_forgetpwd_pwdrepeat.getText().toString().trim()));
							changePwd(params_changePwd, url_changePwd);
						}
					}
					break;
				default:
					break;
				}
				break;

			/**
			 * 点击发送短信验证码显示60s的倒数计时
			 */
			case R.id.txt_forgetpwd_showtime:
				if (CheckNetwork.isNetworkConnected(ForgetPwdActivity.this)) {
					// Countdown labels such as "59s" or "5s" are at most three characters, so a
					// resend happens only when the label holds a longer text than any countdown
					// value.
					if (txt_forgetpwd_showtime.getText().toString().length() > 3) {
						// 再次发送验证码短信
						// 再次网络请求
						RequestParams params_checkCode = new RequestParams();
						params_checkCode.addBodyParameter("mobile",
								edit_forgetpwd_phonenum.getText().toString()
										.trim());
						params_checkCode.addBodyParameter("scene", scene);
						sentCheckCode(params_checkCode, url_sentCheckCode);
					}
				}

				break;

			/**
			 * 返回
			 */
			case R.id.titlebar_left:

				// Back steps through the flow one step at a time and closes the screen only on
				// step one; the countdown is left running when going back from step two.
				switch (step) {
				case STEP_ONE:
					ForgetPwdActivity.this.finish();
					break;
				case STEP_TWO:
					dismissLayoutTwo();
					showLayoutOne();
					step = STEP_ONE;
					break;
				case STEP_THREE:
					dismissLayoutThree();
					showLayoutTwo();
					step = STEP_TWO;
					break;
				default:
					break;
				}
				break;

			default:

				break;
			}
		}
	};

	/**
	 * 设置密码显示或隐藏的点击事件
	 */
	OnCheckedChangeListener checkListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checked shows the password as plain text; unchecked restores the password variation
			// so the characters are hidden again.
			switch (buttonView.getId()) {
			case R.id.toggle_forgetpwd_showpwd:
				if (isChecked) {
					edit_forgetpwd_pwd
							.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					edit_forgetpwd_pwd
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			case R.id.toggle_forgetpwd_showpwdrepeat:
				if (isChecked) {
					edit_forgetpwd_pwdrepeat
							.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					edit_forgetpwd_pwdrepeat
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 修改密码
	 * @param params：参数
	 * @param url：网址
	 */
	protected void changePwd(RequestParams params, String url) {
		// Posts the phone number and hashed password; a response body of exactly "1" counts as
		// success, and any other body, or a transport failure, shows the same failure toast.
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.equals("1")) {
					//密码修改成功，跳转到登录界面
					startActivity(new Intent(ForgetPwdActivity.this,LoginActivity.class));
					ForgetPwdActivity.this.finish();
				} else {
					Toast.makeText(ForgetPwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ForgetPwdActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * 发送用于验证验证码的方法
	 */
	protected void checkCheckCode(RequestParams params, String url) {
		// Posts the phone, scene and entered code; only the bodies "1" and "0" cause any UI
		// change, and transport failures are ignored.
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Success moves to step three; `showLayoutThree` does not set `step`, so it is set
				// here.
				if (responseInfo.result.equals("1")) {
					// 转到第三步
					dismissLayoutTwo();
					showLayoutThree();
					step = STEP_THREE;
				} else if (responseInfo.result.equals("0")) {
					// Wrong code: the user stays on step two and can edit the code and press next
					// again.
					Toast.makeText(ForgetPwdActivity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * 发送验证码的方法
	 */
	protected void sentCheckCode(RequestParams params, String url) {
		// Used both by the first send from step one and by resends from the countdown label; "-1"
		// means the account does not exist, and any other body counts as success.
		http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result.equals("-1")) { // 账号不存在
					Toast.makeText(ForgetPwdActivity.this, "账号不存在", Toast.LENGTH_SHORT).show();
				} else {
					// 将当前布局换成第二个step的布局
					dismissLayoutOne();
					// On a resend from step two this runs again, replaying the step-two entry
					// animation over the current layout.
					showLayoutTwo();
					step = STEP_TWO;
					// The raw response body is stored as-is.
					checkCode = responseInfo.result;

					// 开启定时器
					if (timer != null) {
						timer.cancel();
					}
					// With a delay of 0 the first tick runs at once, so the label shows "59s"
					// right away and reaches 0 after 59 more one-second ticks.
					time = 60;
					task = new TimerTask() {

						@Override
						public void run() {
							ForgetPwdActivity.this.runOnUiThread(runnable); // 在UI线程更新倒计时
						}
					};
					timer = new Timer();
					// `Timer` runs its task on a background thread, so the task only hands
					// `runnable` to the UI thread, where the label may be changed.
					timer.schedule(task, 0, 1000);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * 倒计时的交互操作
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Runs on the UI thread once per second; it shares `time`, `task` and `timer` with
			// `sentCheckCode`.
			time--;
			txt_forgetpwd_showtime.setText(time + "s");
			// At 0 it stops both the task and the timer, clears the fields, and restores the label
			// text, which again makes the label length check in `click` allow a resend.
			if (time <= 0) {
				task.cancel();
				task = null;
				timer.cancel();
				timer = null;
				time = 60;
				txt_forgetpwd_showtime.setEnabled(true);
				txt_forgetpwd_showtime.setText(R.string.register_getcode_text);// 重置Textview的显示
			}
		}
	};

	/**
	 * 隐藏第一步
	 */
	protected void dismissLayoutOne() {
		// 隐藏layout_one的布局
		layout_forgetpwd_one.setVisibility(View.GONE);
		// The step-one layout is hidden at once and its children also play exit animations; the
		// second animation loads a different resource for the next button.
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim);
		Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim5);

		// Two animations run together, one on the button and one on the phone container.
		btn_forgetpwd_next.startAnimation(anim5);
		layout_forgetpwd_container_phonenum.startAnimation(anim);

		// Back and next are disabled while the step changes; the show method for the next step
		// enables them again when its button animation ends.
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				titlebar_left.setEnabled(false);
				btn_forgetpwd_next.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the layout again at the end, in case it was made visible while the
				// animation ran.
				layout_forgetpwd_one.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示第一步
	 */
	protected void showLayoutOne() {
		// 显示layout_one的布局
		layout_forgetpwd_one.setVisibility(View.VISIBLE);
		// Sets `step` itself, so callers going back to step one also set it, which is harmless.
		step = STEP_ONE;
		titlebar_middle.setText("忘记密码（1/3）");
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim);
		Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim5);

		btn_forgetpwd_next.startAnimation(anim5);
		layout_forgetpwd_container_phonenum.startAnimation(anim);

		// The listener is on the button animation, so the controls unlock and the keyboard opens
		// only after the button has finished animating in.
		anim5.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Undoes the disabling done by a dismiss method's `onAnimationStart`.
				titlebar_left.setEnabled(true);
				btn_forgetpwd_next.setEnabled(true);

				// Focus and the soft keyboard move to the phone field so the user can type right
				// away.
				edit_forgetpwd_phonenum.requestFocus();// 获取焦点
				// 弹出软键盘
				inputManger = (InputMethodManager) edit_forgetpwd_phonenum
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManger.showSoftInput(edit_forgetpwd_phonenum, 2);
			}
		});
	}

	/**
	 * 隐藏第二步
	 */
	protected void dismissLayoutTwo() {
		// 隐藏layout_two的布局
		layout_forgetpwd_two.setVisibility(View.GONE);
		// Each of the four step-two views, plus the next button, gets its own exit animation
		// resource.
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim);
		Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim2);
		Animation anim3 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim3);
		Animation anim4 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim4);
		Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim5);

		btn_forgetpwd_next.startAnimation(anim5);
		txt_forgetpwd_two_line1.startAnimation(anim);
		txt_forgetpwd_two_line2.startAnimation(anim2);
		edit_forgetpwd_checkcode.startAnimation(anim3);
		txt_forgetpwd_showtime.startAnimation(anim4);

		// Listens on the countdown label's exit animation, the fourth of the four child
		// animations.
		anim4.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				titlebar_left.setEnabled(false);
				btn_forgetpwd_next.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The end callback disables the controls again as well; they stay disabled until a
				// show method's end listener enables them.
				titlebar_left.setEnabled(false);
				btn_forgetpwd_next.setEnabled(false);
				layout_forgetpwd_two.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示第二步
	 */
	protected void showLayoutTwo() {
		// 显示layout_two的布局
		layout_forgetpwd_two.setVisibility(View.VISIBLE);
		// The step-two prompt is rebuilt from the current phone field each time, so going back and
		// editing the number updates it.
		step = STEP_TWO;

		titlebar_middle.setText("忘记密码（2/3）");
		// The second prompt line puts a fixed "+86" prefix in front of the trimmed phone number.
		txt_forgetpwd_two_line2.setText("+86"
				+ edit_forgetpwd_phonenum.getText().toString().trim()
				+ "。请在下方输入：");
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim);
		Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim2);
		Animation anim3 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim3);
		Animation anim4 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim4);

		txt_forgetpwd_two_line1.startAnimation(anim);
		txt_forgetpwd_two_line2.startAnimation(anim2);
		edit_forgetpwd_checkcode.startAnimation(anim3);
		txt_forgetpwd_showtime.startAnimation(anim4);

		Animation anim5 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim5);
		btn_forgetpwd_next.startAnimation(anim5);

		// Controls unlock and the keyboard moves to the code field only after the next button has
		// finished its entry animation.
		anim5.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				titlebar_left.setEnabled(true);
				btn_forgetpwd_next.setEnabled(true);

				// Puts focus in the code field, ready for the SMS code.
				edit_forgetpwd_checkcode.requestFocus();
				// 弹出软键盘
				inputManger = (InputMethodManager) edit_forgetpwd_checkcode
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManger.showSoftInput(edit_forgetpwd_checkcode, 2);
			}
		});
	}

	/**
	 * 隐藏第三步
	 */
	protected void dismissLayoutThree() {
		// 隐藏layout_three的布局
		layout_forgetpwd_three.setVisibility(View.GONE);

		// One `Animation` instance is started on both password containers; only the button
		// animation's end hides the layout.
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim);
		// Starting the same instance on two views is allowed; its listener disables back and next
		// when it starts.
		layout_forgetpwd_container_pwd.startAnimation(anim);
		layout_forgetpwd_container_pwdconfirm.startAnimation(anim);
		Animation anim6 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_out_anim6);

		btn_forgetpwd_next.startAnimation(anim6);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				titlebar_left.setEnabled(false);
				btn_forgetpwd_next.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		// Hides step three at the end of the button's exit animation.
		anim6.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				layout_forgetpwd_three.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 显示第三步
	 */
	protected void showLayoutThree() {
		// 显示layout_three布局
		layout_forgetpwd_three.setVisibility(View.VISIBLE);
		// Does not set `step`; the verify callback sets `STEP_THREE` after calling this.
		titlebar_middle.setText("忘记密码（3/3）");
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim);
		// Loads the same entry resource twice so each password container gets its own `Animation`
		// object.
		Animation anim7 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim);
		layout_forgetpwd_container_pwd.startAnimation(anim);
		layout_forgetpwd_container_pwdconfirm.startAnimation(anim7);
		Animation anim6 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.item_in_anim6);

		btn_forgetpwd_next.startAnimation(anim6);

		// After the button animation ends, the controls unlock and focus moves to the first
		// password field with the keyboard shown.
		anim6.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				titlebar_left.setEnabled(true);
				btn_forgetpwd_next.setEnabled(true);

				edit_forgetpwd_pwd.requestFocus();
				// 弹出软键盘
				inputManger = (InputMethodManager) edit_forgetpwd_pwd
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManger.showSoftInput(edit_forgetpwd_pwd, 2);
			}
		});

	}

	/**
	 * 验证输入合法性
	 */
	public boolean validateInput(int stepNum) {
		// Returns whether the fields of the given step are valid, showing at most one toast for
		// the first problem. For `STEP_TWO` it also sends the code-check request itself when the
		// input is valid and the network is up.
		boolean isRight = true;
		switch (stepNum) {
		// The phone is trimmed first, so only spaces inside the number reach `checkContent`.
		// Checks run in order: space, prefix, length. Examples: "138 1234" fails on the space,
		// "12345678901" on the prefix, "1381234" on length.
		case STEP_ONE:
			String content = edit_forgetpwd_phonenum.getText().toString()
					.trim();
			// `toString()` never returns null, so in practice only the empty check matters here.
			if (content != null && (!"".equals(content))) {
				if (checkContent(content)) {
					isRight = false;
					Toast.makeText(this, "手机号码不能包含空格", Toast.LENGTH_SHORT).show();
				} else if (!checkPhoneHead(content)) {
					isRight = false;
					Toast.makeText(this, "请输入正确的手机号段", Toast.LENGTH_SHORT).show();
				} else if (content.length() < 11) {
					isRight = false;
					Toast.makeText(this, "手机号码不能少于11位", Toast.LENGTH_SHORT).show();
				}

			} else {
				isRight = false;
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		// The code must have at least four characters after trimming; the value is not checked for
		// digits here.
		case STEP_TWO:
			String content2 = edit_forgetpwd_checkcode.getText().toString()
					.trim();
			if (content2 != null && (!"".equals(content2))) {
				if (content2.length() < 4) {
					isRight = false;
					Toast.makeText(this, "验证码不能小于4位", Toast.LENGTH_SHORT).show();
				}
			} else {
				isRight = false;
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			
			//判断网络
			if(isRight && CheckNetwork.isNetworkConnected(ForgetPwdActivity.this)){
				RequestParams params_checkCheckCode = new RequestParams();
				params_checkCheckCode.addBodyParameter("mobile", edit_forgetpwd_phonenum.getText().toString().trim());
				params_checkCheckCode.addBodyParameter("scene",scene);
				params_checkCheckCode.addBodyParameter("code", edit_forgetpwd_checkcode.getText().toString().trim());
				checkCheckCode(params_checkCheckCode, url_checkCheckCode);
			}
			break;
		case STEP_THREE:
			// The passwords are checked untrimmed, so a leading or trailing space triggers the
			// space rule rather than being removed.
			String pwd = edit_forgetpwd_pwd.getText().toString();
			String pwdConfirm = edit_forgetpwd_pwdrepeat.getText().toString();
			// 判断密码是否为空，并长度不小于6
			if (pwd.equals("") || "".equals(pwdConfirm)) {
				// One toast covers both fields: if either is empty the same message appears, and
				// the other checks are skipped.
				isRight = false;
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (pwd.length() < 6 || pwdConfirm.length() < 6) {
				// 判断密码是否小于6位
				isRight = false;
				Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
			} else if (checkPassword(pwd) || checkPassword(pwdConfirm)) {
				// 判断密码是否为纯数字
				isRight = false;
				Toast.makeText(this, "密码不能为纯数字", Toast.LENGTH_SHORT).show();
			} else if (checkContent(pwd) || checkContent(pwdConfirm)) {
				isRight = false;
				Toast.makeText(this, "密码中不能包含空格", Toast.LENGTH_SHORT).show();
			} else if (!pwd.equals(pwdConfirm)) {
				// 判断两次输入的密码是否一致
				isRight = false;
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		return isRight;
	}

	/**
	 * 判断是否包含空格
	 */

	public static boolean checkContent(String content) {
		// Only the ASCII space character counts; tabs or other whitespace return false. Example:
		// "ab c" gives true, "abc" gives false.
		char[] contents = content.toCharArray();

		for (int i = 0; i < contents.length; i++) {
			if (String.valueOf(contents[i]).equals(" ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断手机号码的首部是否正确
	 */
	public static boolean checkPhoneHead(String content) {
		// 不足3位时没有完整的号段
		if (content.length() < 3) {
			// Shorter input cannot have a three-digit prefix, so it fails here and `substring(0,
			// 3)` below cannot throw.
			return false;
		}
		// Only the first three characters are compared, so "13812345678" matches "138" whatever
		// follows.
		String contentHead = content.substring(0, 3);

		// Allowed three-digit mobile prefixes; matching stops at the first equal entry.
		String[] phoneHead = { "139", "138", "137", "136", "135", "134", "150",
				"151", "152", "155", "156", "157", "158", "159", "182", "183",
				"184", "187", "188", "147", "130", "131", "132", "136", "185",
				"186", "145", "133", "153", "180", "181", "189", "176", "177",
				"178" };
		// A linear scan is used; the list is short, so no set lookup is needed.
		for (int i = 0; i < phoneHead.length; i++) {
			if (contentHead.equals(phoneHead[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断字符串是否为纯数字
	 */
	public static boolean checkPassword(String content) {

		// Returns false at the first character outside '0'..'9'. Example: "123456" gives true,
		// "12345a" gives false.
		for (int i = 0; i < content.length(); i++) {
			char a = content.charAt(i);
			if (a < '0' || a > '9') {
				return false;
			}
		}
		// An empty string also gives true because the loop never runs; the callers rule out empty
		// input before calling this.
		return true;
	}

}
