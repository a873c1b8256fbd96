/*
 * Runs a phone-number sign-up as a sequence of panels whose shown panel is picked by the shared
 * field stepNum. Step 1 takes a phone number and checks it with the server, step 2 sends an SMS
 * code with a 60-second countdown and checks the code, step 3 checks a password locally, and step
 * 4 (or the extra-info panel, step 5) takes a name and photo. Moving between steps plays an exit
 * animation whose end calls changeUI(stepNum), which then plays the next panel's entry animation.
 * Submitting uploads the photo, then registers, logs in, loads families, saves preferences and
 * logs in to the bound XMPP service, whose status callback opens MainActivity. stepNum and the
 * typed values are kept in SharedPreferencesUtils across a trip to the photo picker and restored
 * in onResume.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.service.IConnectionStatusCallback;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.ImageUtils;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.SystemBarUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements IConnectionStatusCallback so the bound XMPPService can report connection changes back
 * through connectionStatusChanged.
 */
public class RegisterActivity extends Activity implements IConnectionStatusCallback{
	private Button btnNextStep;
	/**
	 * Set as the action of the intent used to bind XMPPService.
	 */
	public static final String LOGIN_ACTION = "com.way.action.LOGIN";
	/**
	 * item1 to item5 are the rows that slide in and out during step transitions.
	 */
	private LinearLayout item1;
	private LinearLayout item2;
	private LinearLayout item3;
	private LinearLayout item4;
	private LinearLayout item5;
	/**
	 * content1 to content5 are the whole panels for steps 1 to 5; exactly one is made visible at a
	 * time by changeUI, onResume or the click handler.
	 */
	private LinearLayout content1;
	private LinearLayout content2;
	private LinearLayout content3;
	private LinearLayout content4;
	private LinearLayout content5;
	private EditText edtTxt_phone_number;//注册的手机号码
	private EditText edtTxt_phone_head;//注册手机号码的前缀 中国为86
	private EditText edtTxt_validateCode;
	private EditText edtTxt_password;
	private TextView txt_back;//返回
	private TextView txt_getValidateCode1;//获取验证码的提示第一行
	private TextView txt_getValidateCode2;//获取验证码提示第二行
	private TextView txt_title;
	private TextView txt_second;//多久后接受不到验证码
	private TextView txtMoreInfo;//点击进入完善个人信息
	/**
	 * Set by the phone-number watcher once the user has gone past step 1; read and reset when the
	 * password panel's entry animation starts, which clears the password box.
	 */
	private boolean isChangePassword = false;//是否需要清空密码框
	/**
	 * Same as isChangePassword but for the verification code box, cleared when the step 2 entry
	 * animation starts.
	 */
	private boolean isChangeValidateCode = false;//是否需要清空验证码框
	private TextView txt_showSecond;
	private Button btnUploadPhoto;//用户上传头像
	private EditText edtInputName;
	private Bitmap photoBitmap;//上传头像的bitmap
	private EditText edtZodiac;//属相
	private EditText edtConstellation;//星座
	private EditText edtSignature;//个性签名
	private EditText edtQQ;//QQ号
	private EditText edtIdentity;//身份证ID
	private EditText edtSex;//性别
	private EditText edtBirthday;//出生年月
	private EditText edtBlood;//血型
	private ToggleButton toggleButton1;
	private CheckBox isagreeCheckbox;//是否同意注册协议
	/**
	 * Current step, 1 to 4, or 5 while the extra-info panel is shown. Async callbacks and the back
	 * button change it before starting an exit animation, and onPause saves it.
	 */
	private int stepNum = 1;
	/**
	 * Path of the chosen photo, taken from the "picturePath" extra; validateInput refuses steps 4
	 * and 5 while it is null or empty.
	 */
	private String photoURL;
	/**
	 * phone, validate, password and name hold the last value validateInput accepted for each step;
	 * name is sent as nickName in the register request.
	 */
	private String phone;
	private String validate;
	private String password;
	private String name;
	/**
	 * True once the SMS send request has reported success; while true createCode does not send
	 * another SMS. The resend click and phone edits after step 1 set it back to false.
	 */
	private boolean isCountDown;
	private SharedPreferencesUtils utils;
	private InputMethodManager m;
	private HttpHelper helper;
	private Setting setting;
	private XMMPPService mXxService;
	/**
	 * Timeout watcher started after a successful registration and stopped by mHandler or
	 * onDestroy.
	 */
	private ConnectionOutTimeProcess mLoginOutTimeProcess;
	/**
	 * Becomes true when the step 1 exit animation finishes, so only phone edits made after leaving
	 * step 1 reset the countdown and clear later fields.
	 */
	private boolean isBackFromOtherStep;
	/**
	 * Message code posted by ConnectionOutTimeProcess to mHandler once 20 seconds have passed.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	private String sendSMS_URL;
	private String sendSMS_URL1;
	/**
	 * timer and task run the countdown; at most one timer exists because createCode cancels the
	 * old one before making a new one.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before a new code may be requested; starts at 60 and drops by one per tick.
	 */
	private int time = 60;
	/**
	 * Binds with BIND_AUTO_CREATE so the service is created if needed; the binding is released in
	 * onDestroy through unbindXMPPService.
	 */
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}
	/**
	 * On connect, keeps the service and registers this activity for status callbacks; on
	 * disconnect, unregisters and sets mXxService to null, which makes the final login step skip
	 * the XMPP login.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mXxService = ((XMMPPService.XXBinder) binder).getService();
			mXxService.registerConnectionStatusCallback(RegisterActivity.this);
		}
		public void onServiceDisconnected(ComponentName className) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};
	/**
	 * Shows a registration-failed toast only for messages whose what is 2; any other message is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Toast.makeText(RegisterActivity.this, "注册失败,请重新注册！！", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * requestWindowFeature must run before setContentView, and init must run after it because it
	 * looks up views in the inflated layout. startService before binding keeps the service running
	 * even after this activity unbinds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setting = new Setting(this);
		startService(new Intent(this, XMMPPService.class));
        bindXMPPService();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_activity);
		SystemBarUtil.setBarColor(this, getResources().getColor(R.color.norvolor_red));
		mLoginOutTimeProcess = new ConnectionOutTimeProcess();
		init();
	}
	/**
	 * Restores the panel for a stepNum saved by onPause, without animation, then removes the saved
	 * value so only the first resume after a pause sees it. With nothing saved, step 1 is shown. A
	 * saved 5 matches no case, so the panels are left as they are.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		if (utils.getInt("stepNum") != 0) {
			switch (utils.getInt("stepNum")) {
				case 1:
					content1.setVisibility(View.VISIBLE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.GONE);
					content4.setVisibility(View.GONE);
					content5.setVisibility(View.GONE);
					btnNextStep.setVisibility(View.VISIBLE);
					btnNextStep.setBackgroundResource(R.drawable.next_step);
					txt_title.setText(getResources().getString(R.string.register_first));
					edtTxt_phone_number.requestFocus();
					m = (InputMethodManager) edtTxt_phone_number.getContext().getSystemService(INPUT_METHOD_SERVICE);
					m.showSoftInput(edtTxt_phone_number, 2);
					break;
				case 2:
					content1.setVisibility(View.GONE);
					content2.setVisibility(View.VISIBLE);
					content3.setVisibility(View.GONE);
					content4.setVisibility(View.GONE);
					content5.setVisibility(View.GONE);
					btnNextStep.setVisibility(View.VISIBLE);
					// Repeats the phone number behind a fixed "+86" prefix in the second hint line
					// of the code panel.
					txt_getValidateCode2.setText("+86" + edtTxt_phone_number.getText().toString().trim()+"。请在下方输入：");
					btnNextStep.setBackgroundResource(R.drawable.next_step);
					txt_title.setText(getResources().getString(R.string.register_second));
					edtTxt_validateCode.requestFocus();
					m = (InputMethodManager) edtTxt_validateCode.getContext().getSystemService(INPUT_METHOD_SERVICE);
					m.showSoftInput(edtTxt_validateCode, 2);
					stepNum = 2;
					break;
				case 3:
					content1.setVisibility(View.GONE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.VISIBLE);
					content4.setVisibility(View.GONE);
					content5.setVisibility(View.GONE);
					btnNextStep.setVisibility(View.VISIBLE);
					btnNextStep.setText("");
					btnNextStep.setBackgroundResource(R.drawable.next_step);
					txt_title.setText(getResources().getString(R.string.register_third));
					edtTxt_password.requestFocus();
					m = (InputMethodManager) edtTxt_password.getContext().getSystemService(INPUT_METHOD_SERVICE);
					m.showSoftInput(edtTxt_password, 2);
					stepNum = 3;
					break;
				case 4:
					content1.setVisibility(View.GONE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.GONE);
					content4.setVisibility(View.VISIBLE);
					content5.setVisibility(View.GONE);
					stepNum = 4;
					btnNextStep.setVisibility(View.VISIBLE);
					btnNextStep.setText("完成");
					btnNextStep.setBackgroundResource(R.drawable.go_home);
					txt_title.setText(getResources().getString(R.string.register_fourth));
					edtInputName.requestFocus();
					m = (InputMethodManager) edtInputName.getContext().getSystemService(INPUT_METHOD_SERVICE);
					m.showSoftInput(edtInputName, 2);
					break;
				default:
					break;
			}
			// Removed so that a later cold start does not jump back into the middle of the flow.
			utils.clearTempData("stepNum");
		} else {
			content1.setVisibility(View.VISIBLE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			content5.setVisibility(View.GONE);
			btnNextStep.setVisibility(View.VISIBLE);
			btnNextStep.setText("");
			btnNextStep.setBackgroundResource(R.drawable.next_step);
			txt_title.setText(getResources().getString(R.string.register_first));
			edtTxt_phone_number.requestFocus();
			m = (InputMethodManager) edtTxt_phone_number.getContext().getSystemService(INPUT_METHOD_SERVICE);
			m.showSoftInput(edtTxt_phone_number, 2);
		}
		// With extras present, refills the fields from the values the photo button saved before
		// opening the picker, skipping any that were stored as null or empty.
		if (getIntent().getExtras() != null) {
			if (utils.getString("phone") != null && !"".equals(utils.getString("phone"))) {
				edtTxt_phone_number.setText(utils.getString("phone"));
			}
			if (utils.getString("validate") != null && !"".equals(utils.getString("validate"))) {
				edtTxt_validateCode.setText(utils.getString("validate"));
			}
			if (utils.getString("password") != null && !"".equals(utils.getString("password"))) {
				edtTxt_password.setText(utils.getString("password"));
			}
			if (utils.getString("name") != null && !"".equals(utils.getString("name"))) {
				edtInputName.setText(utils.getString("name"));
			}
			// Any non-zero "stepNum" extra forces the step 4 panel, overriding whatever panel was
			// chosen above.
			if (getIntent().getExtras().getInt("stepNum", 0) != 0) {
				content1.setVisibility(View.GONE);
				content2.setVisibility(View.GONE);
				content3.setVisibility(View.GONE);
				content4.setVisibility(View.VISIBLE);
				content5.setVisibility(View.GONE);
				stepNum = 4;
				btnNextStep.setVisibility(View.VISIBLE);
				btnNextStep.setText("完成");
				btnNextStep.setBackgroundResource(R.drawable.go_home);
				txt_title.setText(getResources().getString(R.string.register_fourth));
				edtInputName.requestFocus();
				m = (InputMethodManager) edtInputName.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(edtInputName, 2);
			}
			// The button's size is zero before layout, so decoding waits for the first pre-draw.
			// The listener removes itself first so it runs once. The file is decoded twice: bounds
			// only, to feed ImageUtils.computeScale with the button size, then the real decode at
			// that sample size, which becomes the button background.
			if (getIntent().getExtras().getString("picturePath") != null) {
				photoURL = getIntent().getExtras().getString("picturePath");
				btnUploadPhoto.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						btnUploadPhoto.getViewTreeObserver().removeOnPreDrawListener(this);
						BitmapFactory.Options option = new BitmapFactory.Options();
						option.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(photoURL, option);
						int ratio = ImageUtils.computeScale(option, btnUploadPhoto.getWidth(),
								btnUploadPhoto.getHeight());
						option.inSampleSize = ratio;
						option.inJustDecodeBounds = false;
						photoBitmap = BitmapFactory.decodeFile(photoURL, option);
						btnUploadPhoto.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
						btnUploadPhoto.setText("");
						return true;
					}
				});
			}
		}
	}
	/**
	 * Saves the step so onResume can put the same panel back, for example after returning from the
	 * photo picker.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		utils.putInt("stepNum", stepNum);
	}
	/**
	 * Finds every view and attaches the listeners. It also creates utils, which onResume reads, so
	 * init must run before the first onResume.
	 */
	public void init() {
		edtTxt_phone_number = (EditText) findViewById(R.id.phone_number);
		edtTxt_phone_number.addTextChangedListener(textWatcher);
		edtTxt_phone_head = (EditText) findViewById(R.id.phone_head);

		setHint(edtTxt_phone_number,getResources().getText(R.string.reg_phone_hint),20);
		setHint(edtTxt_phone_head,getResources().getText(R.string.reg_phone_head),20);
		btnNextStep = (Button) findViewById(R.id.next_step_btn);
		btnNextStep.setOnClickListener(onClick);
		item1 = (LinearLayout) findViewById(R.id.reg_item1);
		item2 = (LinearLayout) findViewById(R.id.reg_item2);
		item3 = (LinearLayout) findViewById(R.id.reg_item3);
		item4 = (LinearLayout) findViewById(R.id.reg_item4);
		item5 = (LinearLayout) findViewById(R.id.reg_item5);

		content1 = (LinearLayout) findViewById(R.id.reg_first_step);
		content2 = (LinearLayout) findViewById(R.id.reg_second_step);
		content3 = (LinearLayout) findViewById(R.id.reg_third_step);
		content4 = (LinearLayout) findViewById(R.id.reg_fourth_step);
		content5 = (LinearLayout) findViewById(R.id.reg_fifth_step);
		txt_getValidateCode1 = (TextView) findViewById(R.id.get_validate_code_line1);
		txt_getValidateCode2 = (TextView) findViewById(R.id.get_validate_code_line2);
		txt_second = (TextView) findViewById(R.id.show_second_textview);
		edtTxt_validateCode = (EditText) findViewById(R.id.input_validate_code);
		txt_back = (TextView) findViewById(R.id.titlebar_left);
		txt_back.setOnClickListener(onClick);
		txt_title = (TextView) findViewById(R.id.titlebar_middle);
		txt_title.setText(getResources().getText(R.string.register_first));
		txtMoreInfo = (TextView) findViewById(R.id.upload_name_photo_more_info);
		txtMoreInfo.setOnClickListener(onClick);
		edtTxt_password = (EditText) findViewById(R.id.reg_password_edittext);
		edtTxt_password.addTextChangedListener(textWatcher2);
		toggleButton1 = (ToggleButton) findViewById(R.id.register_password_togglebutton);
		toggleButton1.setOnCheckedChangeListener(onCheckedChangeListener);
		// Same view id as txt_second, so both fields point at the countdown/resend label; only
		// txt_showSecond receives clicks.
		txt_showSecond = (TextView) findViewById(R.id.show_second_textview);
		txt_showSecond.setOnClickListener(onClick);
		btnUploadPhoto = (Button) findViewById(R.id.upload_name_photo_setphoto);
		edtInputName = (EditText) findViewById(R.id.upload_name_photo_edittext);
		btnUploadPhoto.setOnClickListener(onClick);
		utils = new SharedPreferencesUtils(this);
		edtIdentity = (EditText) findViewById(R.id.reg_identity_edittext);
		edtZodiac = (EditText) findViewById(R.id.reg_zodiac_edittext);
		edtConstellation = (EditText) findViewById(R.id.reg_constellation_edittext);
		edtBlood = (EditText) findViewById(R.id.reg_blood_edittext);
		edtSignature = (EditText) findViewById(R.id.reg_signature_edittext);
		edtQQ = (EditText) findViewById(R.id.reg_qq_edittext);
		edtSex = (EditText) findViewById(R.id.reg_sex_edittext);
		edtBirthday = (EditText) findViewById(R.id.reg_birthday_edittext);
		this.isagreeCheckbox = (CheckBox) findViewById(R.id.isagree_checkbox);
	}
	/**
	 * 设置Hint显示大小
	 */
	public void setHint(EditText editText, CharSequence hint, int hintSize) {
		SpannableString span = new SpannableString(hint);
		AbsoluteSizeSpan spanSize = new AbsoluteSizeSpan(hintSize, true);
		span.setSpan(spanSize, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.setHint(new SpannableString(span));
	}
	@SuppressLint("NewApi")
	public void changeUI(int stepNum) {
		switch (stepNum) {
		case 1:
			content1.setVisibility(View.VISIBLE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			content5.setVisibility(View.GONE);
			showFirstContentItem();
			btnNextStep.setVisibility(View.VISIBLE);
			btnNextStep.setText("");
			btnNextStep.setBackgroundResource(R.drawable.next_step);
			txt_title.setText(getResources().getString(R.string.register_first));
			break;
		case 2:
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.VISIBLE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.GONE);
			content5.setVisibility(View.GONE);
			showSecondContentItem();
			btnNextStep.setVisibility(View.VISIBLE);
			txt_getValidateCode2.setText("+86" + edtTxt_phone_number.getText().toString().trim()+"。请在下方输入：");
			btnNextStep.setText("");
			btnNextStep.setBackgroundResource(R.drawable.next_step);
			txt_title.setText(getResources().getString(R.string.register_second));
			break;
		case 3:
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.VISIBLE);
			content4.setVisibility(View.GONE);
			content5.setVisibility(View.GONE);
			showThirdContentItem();
			btnNextStep.setVisibility(View.VISIBLE);
			btnNextStep.setText("");
			btnNextStep.setBackgroundResource(R.drawable.next_step);
			txt_title.setText(getResources().getString(R.string.register_third));
			break;
		case 4:
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			content3.setVisibility(View.GONE);
			content4.setVisibility(View.VISIBLE);
			content5.setVisibility(View.GONE);
			showFourthContentItem();
			btnNextStep.setText("完成");
			btnNextStep.setBackgroundResource(R.drawable.go_home);
			btnNextStep.setVisibility(View.VISIBLE);
			txt_title.setText(getResources().getString(R.string.register_fourth));
			break;
		default:
			break;
		}
	}
	/**
	 * Step 1 entry: three rows animate in. When the button's animation ends, back and next are
	 * enabled again, having been disabled when an exit animation started, and the phone field gets
	 * focus and the soft keyboard.
	 */
	public void showFirstContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim2);
		Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim5);
		btnNextStep.startAnimation(animation5);
		item1.startAnimation(animation);
		item2.startAnimation(animation2);
		animation5.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				txt_back.setEnabled(true);
				btnNextStep.setEnabled(true);
				edtTxt_phone_number.requestFocus();
				m = (InputMethodManager) edtTxt_phone_number.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(edtTxt_phone_number, 2);
			}
		});
	}
	/**
	 * Step 1 exit. The first animation's start disables back and next so a second tap cannot start
	 * another transition. The second animation's end marks that step 1 has been left and calls
	 * changeUI with the already advanced stepNum. Example: isRegisted gets flag 2, stepNum goes 1
	 * to 2, this runs, and changeUI(2) shows the code panel.
	 */
	public void removeFisrtContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim2);
		Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim5);
		btnNextStep.startAnimation(animation5);
		item1.startAnimation(animation);
		item2.startAnimation(animation2);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				txt_back.setEnabled(false);
				btnNextStep.setEnabled(false);
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
			}
		});
		animation2.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				isBackFromOtherStep = true;
				changeUI(stepNum);
			}
		});
	}
	/**
	 * Step 2 entry. If the phone number changed since the last visit, the old code is cleared at
	 * the start. At the end the label shows either the resend text, when time is 0 or less, or the
	 * remaining seconds, and then createCode sends an SMS only if no countdown is running.
	 */
	public void showSecondContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim2);
		Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim3);
		Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim4);
		txt_getValidateCode1.startAnimation(animation);
		txt_getValidateCode2.startAnimation(animation2);
		edtTxt_validateCode.startAnimation(animation3);
		txt_second.startAnimation(animation4);
		Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim5);
		btnNextStep.startAnimation(animation5);
		animation5.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				if (isChangeValidateCode) {
					edtTxt_validateCode.setText(null);
					isChangeValidateCode = false;
				}
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				txt_back.setEnabled(true);
				btnNextStep.setEnabled(true);
				edtTxt_validateCode.requestFocus();
				m = (InputMethodManager) edtTxt_validateCode.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(edtTxt_validateCode, 2);
				if (time <= 0) {
					txt_showSecond.setEnabled(true);
					txt_showSecond.setText(R.string.register_getcode_text);
				} else {
					txt_showSecond.setEnabled(false);
					txt_showSecond.setText(time+"s");
				}
				createCode();
			}
		});
	}

	/**
	 * When no countdown is running, asks the server to send a code, disables the resend label and
	 * schedules the countdown every 1000 ms with no initial delay. The first tick therefore fires
	 * at once: 60 becomes 59, and the 60th tick, about 59 seconds later, reaches 0. isCountDown is
	 * set only by the async send callback, not here.
	 */
	private void createCode() {
		if (!isCountDown) {
			sendValidateCode();
			txt_showSecond.setEnabled(false);
			task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(runnable);
				}
			};
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.schedule(task, 0, 1000);
		}
	}
	/**
	 * 更新 钟 UI
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			time--;
			txt_showSecond.setText(time+"s");
			Log.i("infog", "time:"+time);
			if (time <=0 ) {
				if (task!=null){
					task.cancel();
				}
				task = null;
				if (timer != null){
					timer.cancel();
				}
				timer = null;
				txt_showSecond.setEnabled(true);
				txt_showSecond.setText(R.string.register_getcode_text);
			}
		}
		};
	/**
	 * Step 2 exit, used when going back to step 1 (stepNum 1) and after a verified code (stepNum
	 * 3). The fourth animation's end calls changeUI, so the last animation decides when the next
	 * panel appears.
	 */
	public void removeSecondContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim2);
		Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim3);
		Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim4);
		Animation animation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim5);
		btnNextStep.startAnimation(animation5);
		txt_getValidateCode1.startAnimation(animation);
		txt_getValidateCode2.startAnimation(animation2);
		edtTxt_validateCode.startAnimation(animation3);
		txt_second.startAnimation(animation4);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				txt_back.setEnabled(false);
				btnNextStep.setEnabled(false);
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
			}
		});
		animation4.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				changeUI(stepNum);
			}
		});
	}
	/**
	 * Step 3 entry. At the start it clears the password if the phone number changed after step 1.
	 * At the end it re-enables the buttons and focuses the password field.
	 */
	public void showThirdContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim);
		item3.startAnimation(animation);
		Animation animation6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim6);
		btnNextStep.startAnimation(animation6);
		animation6.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				if (isChangePassword) {
					edtTxt_password.setText(null);
					isChangePassword = false;
				}
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				txt_back.setEnabled(true);
				btnNextStep.setEnabled(true);
				edtTxt_password.requestFocus();
				m = (InputMethodManager) edtTxt_password.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(edtTxt_password, 2);
			}
		});
	}
	/**
	 * Step 3 exit, used going back to step 2 and going forward to step 4; which panel follows
	 * depends on stepNum when the button's animation ends.
	 */
	public void removeThirdContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim);
		item3.startAnimation(animation);
		Animation animation6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim6);
		btnNextStep.startAnimation(animation6);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				txt_back.setEnabled(false);
				btnNextStep.setEnabled(false);
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
			}
		});
		animation6.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				changeUI(stepNum);
			}
		});
	}
	/**
	 * Step 4 entry: the name row, photo button, second row and next button animate in; the
	 * button's animation end re-enables input and focuses the name field.
	 */
	public void showFourthContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim2);
		Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim3);
		Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_in_anim5);
		item4.startAnimation(animation);
		btnUploadPhoto.startAnimation(animation2);
		item5.startAnimation(animation3);
		btnNextStep.startAnimation(animation4);
		animation4.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				txt_back.setEnabled(true);
				btnNextStep.setEnabled(true);
				edtInputName.requestFocus();
				m = (InputMethodManager) edtInputName.getContext().getSystemService(INPUT_METHOD_SERVICE);
				m.showSoftInput(edtInputName, 2);
			}
		});
	}
	/**
	 * Step 4 exit, reached only by going back to step 3; the button animation's end hands over to
	 * changeUI.
	 */
	public void removeFourthContentItem() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim);
		Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim2);
		Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim3);
		Animation animation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.item_out_anim5);
		item4.startAnimation(animation);
		btnUploadPhoto.startAnimation(animation2);
		item5.startAnimation(animation3);
		btnNextStep.startAnimation(animation4);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				txt_back.setEnabled(false);
				btnNextStep.setEnabled(false);
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
			}
		});
		animation4.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
			}
			@Override
			public void onAnimationRepeat(Animation anim) {
			}
			@Override
			public void onAnimationEnd(Animation anim) {
				changeUI(stepNum);
			}
		});
	}
	/**
	 * Handles every clickable view in the activity.
	 */
	public View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left:
				// Back decrements first, then animates out the panel one above the new step.
				// Example: on step 3, back sets stepNum to 2, removeThirdContentItem plays, and
				// changeUI(2) shows the code panel. From step 1 it clamps to 1 and closes the
				// activity.
				stepNum--;
				if (stepNum < 1) {
					stepNum = 1;
					finish();
					break;
				}
				if (stepNum == 1) {
					removeSecondContentItem();
				} else if (stepNum == 2) {
					removeThirdContentItem();
				} else if (stepNum == 3) {
					removeFourthContentItem();
				} else if (stepNum == 4) {
					content1.setVisibility(View.GONE);
					content2.setVisibility(View.GONE);
					content3.setVisibility(View.GONE);
					content4.setVisibility(View.VISIBLE);
					content5.setVisibility(View.GONE);
				}
				break;
			case R.id.next_step_btn:
				// Steps 1 and 2 need a server answer, so they return and advance stepNum inside
				// their callbacks. Step 3 advances to 4 and animates. Steps 4 and 5 increment past
				// 4, are clamped back to 4, and submit the registration.
				if (validateInput(stepNum)) {
					if (stepNum == 1) {
						//验证用户手机号是否被注册
						isRegisted();
						return;
					}else if (stepNum == 2) {
						//验证验证码
						doValidateCode();
						return;
					}else {
						Log.i("info", "stepNum:"+stepNum);
						stepNum++;
						if (stepNum > 4) {
							stepNum = 4;
							if (!CheckNetwork.isNetworkConnected(RegisterActivity.this)) {
								Toast.makeText(RegisterActivity.this, "网络状况异常请检查", Toast.LENGTH_SHORT).show();
							}else {
								helper = new HttpHelper(RegisterActivity.this);
								RequestParams params = new RequestParams();
								// Writes the picked bitmap as a PNG named after the current time
								// in milliseconds into cache/familyphoto/temp, then uploads that
								// file. PNG is lossless, so the quality argument 100 has no
								// effect.
								File file = getDiskCacheDir(RegisterActivity.this, "familyphoto/temp");
								if (!file.exists()) {
									file.mkdirs();
								}
								String fileName = String.valueOf(String.valueOf(new Date().getTime()));
								fileName+=".png";
								try {
									File pictureFile = new File(file, fileName);
									FileOutputStream out = new FileOutputStream(pictureFile);
									try {
										photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
									} finally {
										out.close();
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Rebuilds the same path as pictureFile from the directory and
								// name.
								String filePath = String.valueOf(file.getPath())+File.separator+fileName;
								params.addBodyParameter("file", new File(filePath));
								// A flag of 1 means the upload worked and result holds the photo
								// URL, which becomes photoUrl in the register request; any other
								// flag shows an upload-failed toast.
								helper.uploadFile(params, new HttpHelper.StateListener2() {
									@Override
									public void onResponse(int flag, String result) {
										if (flag==1) {
											RequestParams params = new RequestParams();
											params.addBodyParameter("phone", edtTxt_phone_number.getText().toString().trim());
											// The password is sent as the MD5 of the trimmed text.
											// The same hash is used for the login request, the
											// saved "password" preference and the XMPP login.
											params.addBodyParameter("password", MD5Util.MD5(edtTxt_password.getText().toString().trim()));
											params.addBodyParameter("photoUrl", result);
											params.addBodyParameter("nickName", name);
											params.addBodyParameter("birthday", edtBirthday.getText().toString().trim());
											params.addBodyParameter("zodiac", edtZodiac.getText().toString().trim());
											params.addBodyParameter("bloodtype", edtBlood.getText().toString().trim());
											params.addBodyParameter("constellation", edtConstellation.getText().toString().trim());
											params.addBodyParameter("qq", edtQQ.getText().toString().trim());
											params.addBodyParameter("signature", edtSignature.getText().toString().trim());
											params.addBodyParameter("personCardID", edtIdentity.getText().toString().trim());
											params.addBodyParameter("sex", edtSex.getText().toString().trim());
											// Flag 1 is success. Flags 2, 3 and 4 show
											// register-failed, user-exists and request-failed
											// toasts; any other flag shows nothing.
											helper.doRegister(params, new HttpHelper.StateListener() {
												@Override
												public void onResponse(int flag) {
													// On success, resets the step, clears the temporary
													// saved values, starts the timeout watcher if it is
													// not already running, and logs in with the same
													// phone and password hash.
													if (flag == 1) {
														stepNum = 1;
														utils.clearTemp();
														Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
														if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running) {
															mLoginOutTimeProcess.start();
														}
														RequestParams loginParams = new RequestParams();
														loginParams.addBodyParameter("phone", edtTxt_phone_number.getText().toString().trim());
														loginParams.addBodyParameter("password", MD5Util.MD5(edtTxt_password.getText().toString().trim()));
														helper.doLogin(loginParams, new HttpHelper.StateListener2() {
															@Override
															public void onResponse(int flag, String result) {
																// Flag 1: clears the family selection, parses result
																// as an array of LoginInfo, and uses the first
																// entry's id to ask for that user's families with
																// isFilter set to "T". Flag 2 shows login failed and
																// flag 0 shows a timeout toast.
																if (flag == 1) {
																	reSetting();
																	List<LoginInfo> list = new ArrayList<LoginInfo>();
																	try {
																		list = JSON.parseArray(result, LoginInfo.class);
																	} catch (Exception e1) {
																		e1.printStackTrace();
																	}
																	LoginInfo loginInfo = list.get(0);
																	RequestParams requestParams = new RequestParams();
																	requestParams.addBodyParameter("isFilter", "T");
																	requestParams.addBodyParameter("userId",String.valueOf(loginInfo.getId()));
																	helper.findFamilyByUId(requestParams, new HttpHelper.StateListener2() {
																		@Override
																		public void onResponse(int flag, String result) {
																			if (flag == 0) {
																				Toast.makeText(RegisterActivity.this, "获取家庭信息失败", Toast.LENGTH_SHORT).show();
																			}else {
																				if (flag == 1) {
																					List<FamilyInfo> list = null;
																					try {
																						// If parsing throws, list stays null and is still
																						// stored into setting.
																						list = JSONObject.parseArray(result, FamilyInfo.class);
																					} catch (Exception e) {
																						e.printStackTrace();
																					}
																					reSetting();
																					setting.setFamilyInfos(list);
																					// Preloads the pictures of the first one or two
																					// families into ImageLoader's memory and disk
																					// caches, with no listener for the result.
																					if (list != null && list.size() > 0) {
																						DisplayImageOptions options = new DisplayImageOptions.Builder()
																							.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
																						ImageLoader.getInstance().loadImage(Setting.BASE_DOWNLOAD_URL+list.get(0).getPictureURL(), options, null);
																						if (list.size() > 1) {
																							ImageLoader.getInstance().loadImage(Setting.BASE_DOWNLOAD_URL+list.get(1).getPictureURL(), options, null);
																						}
																					}
																					// Saves the user id read from
																					// setting.getLoginInfo(), the phone as the account,
																					// the password hash and the server address, then
																					// starts the XMPP login; a connected state reported
																					// back opens MainActivity.
																					String USERID = edtTxt_phone_number.getText().toString().trim();
																					String PWD = MD5Util.MD5(edtTxt_password.getText().toString().trim());
																					PreferenceUtils.setPrefString(
																							RegisterActivity.this,
																							"login_user_Id",
																							String.valueOf(setting.getLoginInfo().getId()));
																					PreferenceUtils.setPrefString(
																							RegisterActivity.this,
																							"account",
																							USERID);
																					PreferenceUtils.setPrefString(
																							RegisterActivity.this,
																							"password",
																							PWD);
																					PreferenceUtils.setPrefString(
																							RegisterActivity.this,
																							"server",
																							Setting.SERVER_IP);
																					if (mXxService != null) {
																						mXxService.Login(USERID, PWD);
																					}
																				}
																			}
																		}
																	});
																}else {
																	if (flag == 2) {
																		Toast.makeText(RegisterActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
																	}else {
																		if (flag == 0) {
																			Toast.makeText(RegisterActivity.this, "登陆超时请检查您的网络状态", Toast.LENGTH_SHORT).show();
																		}
																	}
																}
															}
														});
													}else {
														if (flag == 2) {
															Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
														}else {
															if (flag == 3) {
																Toast.makeText(RegisterActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
															}else {
																if (flag == 4) {
																	Toast.makeText(RegisterActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
																}
															}
														}
													}
												}
											});
										}else {
											ToastUtil.showToast(RegisterActivity.this, "上传头像失败");
										}
									}
								});
							}
						}else {
							if (stepNum == 4) {
								removeThirdContentItem();
							}
						}
					}
				}
				break;
			// Resend: resets the countdown to 60 and clears isCountDown, so createCode sends a new
			// code and restarts the timer. The label is disabled while counting, so clicks only
			// get here after it has been re-enabled.
			case R.id.show_second_textview://重发验证码
					isCountDown = false;
					time = 60;
					createCode();
					break;
			// Hides the keyboard and saves the typed values before opening the picker, since
			// onResume refills the fields from these keys when the activity comes back with
			// extras.
			case R.id.upload_name_photo_setphoto:
				m = (InputMethodManager) edtInputName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(edtInputName.getWindowToken(), 0);
				utils.putString("phone", edtTxt_phone_number.getText().toString().trim());
				utils.putString("validate", edtTxt_validateCode.getText().toString().trim());
				utils.putString("password", edtTxt_password.getText().toString().trim());
				utils.putString("name", edtInputName.getText().toString().trim());
				Intent intent = new Intent(RegisterActivity.this, FindSimplePictureActivity.class);
				intent.putExtra("tag", "SetUserPhoto");
				intent.putExtra("isSingle","yes");
				startActivity(intent);
				break;
			// Shows the extra-info panel at once, without animation. Its fields are read only at
			// submission, and back returns to step 4.
			case R.id.upload_name_photo_more_info:
				stepNum = 5;
				content1.setVisibility(View.GONE);
				content2.setVisibility(View.GONE);
				content3.setVisibility(View.GONE);
				content4.setVisibility(View.GONE);
				content5.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * Checks the input of the given step in order and stops at the first failure with a toast. On
	 * success it stores the value in the matching field. Steps with no case return true.
	 */
	public boolean validateInput(int stepNum) {
		String content;
		boolean isRight = true;
		switch (stepNum) {
		case 1:
			// Phone rules in order: not empty, no space, at least 11 characters, passes
			// checkPhoneNumber, agreement box checked. Example: "1381234567" has 10 characters and
			// fails the length check.
			content = edtTxt_phone_number.getText().toString();
			if (content != null && !"".equals(content)) {
				if (checkContent(content)) {
					Toast.makeText(this, "手机号码不能包含空格", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (content.length() < 11) {
					Toast.makeText(this, "手机号码不能小于11位", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (!checkPhoneNumber(content)) {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (!isagreeCheckbox.isChecked()) {
					Toast.makeText(this, "用户必须同意用户协议", Toast.LENGTH_SHORT).show();
					isRight = false;
				}
			} else {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				isRight = false;
			}
			if (isRight) {
				phone = content;
			}
			break;
		case 2:
			// The code must be non-empty, contain no space and have at least 4 characters; the
			// server checks the value itself later.
			content = edtTxt_validateCode.getText().toString();
			if (content != null && !"".equals(content)) {
				if (checkContent(content)) {
					Toast.makeText(this, "验证码不能包含空格", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (content.length() < 4) {
					Toast.makeText(this, "验证码不能小于4位", Toast.LENGTH_SHORT).show();
					isRight = false;
				}
			} else {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				isRight = false;
			}
			if (isRight) {
				validate = content;
			}
			break;
		case 3:
			// Password rules: non-empty, no space, at least 6 characters, not all digits. Example:
			// "123456" is refused as all digits, while "abc123" passes.
			content = edtTxt_password.getText().toString();
			if (content != null && !"".equals(content)) {
				if (checkContent(content)) {
					Toast.makeText(this, "密码中不能包含空格", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (content.length() < 6) {
					Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
					isRight = false;
				} else if (checkPassword(content)) {
					Toast.makeText(this, "密码不能为纯数字", Toast.LENGTH_SHORT).show();
					isRight = false;
				}
			} else {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				isRight = false;
			}
			if (isRight) {
				password = content;
			}
			break;
		case 4:
		case 5:
			// Steps 4 and 5 first require a chosen photo, then a name that is non-empty, has no
			// space and has at most 10 characters.
			content = edtInputName.getText().toString();
			if (photoURL != null && !"".equals(photoURL)) {
				if (content != null && !"".equals(content)) {
					if (checkContent(content)) {
						Toast.makeText(this, "用户名不能包含空格", Toast.LENGTH_SHORT).show();
						isRight = false;
					}else if (content.length() > 10) {
						Toast.makeText(this, "用户名不能大于10位", Toast.LENGTH_SHORT).show();
						isRight = false;
					}
				}else {
					Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
					isRight = false;
				}
			}else {
				isRight =false;
				ToastUtil.showToast(this, "请选择用户头像");
			}
			if (isRight) {
				name = content;
			}
			break;
		default:
			break;
		}
		return isRight;
	}

	/**
	 * Unbinds the service, stops the countdown so no tick runs on a destroyed activity, and stops
	 * the timeout watcher before calling super.
	 */
	@Override
	protected void onDestroy() {
		unbindXMPPService();
		if (task != null) {
			task.cancel();
		}
		task = null;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
		super.onDestroy();
	}

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound; that case is
	 * caught and only logged.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * Only state 0 opens MainActivity and closes the registration screen; other states are
	 * ignored.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		if (connectedState == 0) {
			Intent intent  = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 内容中是否包含空格
	 */
	public static boolean checkContent(String content) {
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (String.valueOf(chars[i]).equals(" ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 验证手机号码
	 */
	public static boolean checkPhoneNumber(String mobiles) {
		Pattern pattern = Pattern.compile("^1[3|4|5|7|8|9][0-9]\\d{8}$");
		Matcher matcher = pattern.matcher(mobiles);
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			return matcher.matches();
		}
	}

	/**
	 * 内容是否为纯数字
	 */
	public static boolean checkPassword(String content) {
		for (int i = 0; i < content.length(); i++) {
			char a = content.charAt(i);
			if (a < '0' || a > '9') {
				return false;
			}
		}
		return true;
	}
	/**
	 * Switches the password field between visible text when the toggle is checked and masked
	 * password input when it is not.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.register_password_togglebutton:
				if (isChecked) {// 选择状态 显示明文
					edtTxt_password.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {// 默认状态以密码形式显示
					edtTxt_password
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				break;
			}
		}
	};
	/**
	 * Runs on the main thread. When the timeout message arrives it stops the watcher if it is
	 * still running. The watcher may post several messages before its loop sees the stop, and the
	 * running check makes the extra ones harmless.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case LOGIN_OUT_TIME:
					if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running) {
						mLoginOutTimeProcess.stop();
					}
					break;
			}
		}
	};
	/**
	 * 输入框
	 */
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
			if (isBackFromOtherStep == true) {
				time = 60;
				isCountDown = false;
				if (task != null) {
					task.cancel();
				}
				task = null;
				if (timer != null) {
					timer.cancel();
				}
				timer = null;
				isChangeValidateCode = true;
				isChangePassword = true;
			}
		}
	};
	/**
	 * tmp keeps the text before each edit. When the watcher replaces the text with setText, that
	 * nested call compares against the already filtered text and does nothing more.
	 */
	public TextWatcher textWatcher2 = new TextWatcher() {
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
				if (str.length() > 0) {
					// Allowed: 1 to 16 of digits, letters, "." and "_". If invalid characters are
					// present they are stripped. Otherwise the text is too long and loses its last
					// character. Example: "ab#" becomes "ab", and 17 letters become 16.
					if (!Pattern.matches("^[0-9a-zA-Z\\._]{1,16}$", str)){
						ToastUtil.showToast(RegisterActivity.this, "只能输入：数字  字母  \".\"  \"_\"");
						String valid = str.replaceAll("[^0-9a-zA-Z\\._]", "");
						edtTxt_password.setText(valid.length() < str.length() ? valid : str.substring(0, str.length()-1));
					}
				}
				// setText moves the cursor to the start, so the selection is put back at the end
				// after any change.
				CharSequence charSequence = edtTxt_password.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					//设置光标移动到末尾的方法
					Selection.setSelection(spanText,charSequence.length());
				}
			}
		}
	};
	/**
	 * Asks the server to send a register-scene code to the trimmed phone number. Only status 0
	 * sets isCountDown; the countdown in createCode starts whatever this returns.
	 */
	public void sendValidateCode(){
		RequestParams params = new RequestParams();
		sendSMS_URL = Setting.BASE_URL + "/verifySMS/insertVerifySMS.action";
		params.addQueryStringParameter("mobile",  edtTxt_phone_number.getText().toString().trim());
		params.addQueryStringParameter("scene", "register");
		HttpUtilsRequest.getJsonStringMethod(params,
				sendSMS_URL, new HttpUtilsRequestCallback() {

			@Override
			public void httpUtilsRequestCallback(int status, String result) {
				if (status == 0) {
					ToastUtil.showToast(RegisterActivity.this, "正在发送验证码。。。");
					isCountDown = true;
				}else {
					ToastUtil.showToast(RegisterActivity.this, "发送失败。。。");
				}
			}
		});
	}
	/**
	 * 验证验证码
	 */
	public void doValidateCode(){
		RequestParams params1 = new RequestParams();
		sendSMS_URL1 = Setting.BASE_URL + "/verifySMS/selectVerifySMS.action";
		 params1.addQueryStringParameter("mobile", edtTxt_phone_number.getText().toString().trim());
		 params1.addQueryStringParameter("scene", "register");
		 params1.addQueryStringParameter("code", edtTxt_validateCode.getText().toString().trim());
		 HttpUtilsRequest.getJsonStringMethod(params1,
				 sendSMS_URL1,
					new HttpUtilsRequestCallback() {

						@Override
						public void httpUtilsRequestCallback(int status, String result) {
							if (status == 0) {
								if (result != null) {
									if (result.equals("1")) {
										ToastUtil.showToast(RegisterActivity.this, "验证成功");
										edtTxt_validateCode.setText("");
										stepNum++;
										if (task != null) {
											task.cancel();
										}
										task = null;
										if (timer != null) {
											timer.cancel();
										}
										timer = null;
										time = 0;
										removeSecondContentItem();
									}else {
										ToastUtil.showToast(RegisterActivity.this, "验证失败，请查证后重新输入");
									}
								}
							}else {
								ToastUtil.showToast(RegisterActivity.this, "发送失败。。。");
							}
						}
					});
	}
	@SuppressLint("NewApi")
	public File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}
	/**
	 * Asks the server whether the phone is already registered. Flag 2 means it is free: stepNum
	 * advances and step 1 animates out. Flags 1, 3 and 0 show error, already-registered and
	 * server-failure toasts.
	 */
	public void isRegisted(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", edtTxt_phone_number.getText().toString().trim());
		HttpHelper helper = new HttpHelper(this);
		helper.isRegisted(params, new HttpHelper.StateListener() {
			@Override
			public void onResponse(int flag) {
				if (flag == 1) {
					ToastUtil.showToast(RegisterActivity.this, "验证手机号码出错");
				}else {
					if (flag == 2) {
						stepNum++;
						removeFisrtContentItem();
					}else {
						if (flag == 3) {
							ToastUtil.showToast(RegisterActivity.this, "当前手机号已注册");
						}else {
							if (flag == 0) {
								ToastUtil.showToast(RegisterActivity.this, "访问服务器失败");
							}
						}
					}
				}
			}
		});
	}
	/**
	 * Clears the cached family list and current-family selection in Setting; it runs before the
	 * login result and the family list are stored.
	 */
	public void reSetting(){
		setting.setFamilyInfos(null);
		setting.setCurrentFamily(0);
		setting.setCurrentFamilyId(0);
		setting.setCurrentFamilyName(null);
		setting.setTempFamilyName(null);
		setting.setIsShowed(false);
	}
	/**
	 * Polls every 10 ms on its own thread. Once more than 20 seconds have passed since start, each
	 * pass posts LOGIN_OUT_TIME to mHandler until the handler calls stop.
	 */
	class ConnectionOutTimeProcess implements Runnable {
		private Thread thread = null;
		public boolean running = false;
		private long startTime = 0;
		@Override
		public void run() {
			while (running) {
				long endTime = System.currentTimeMillis();
				long usedTime = endTime - startTime;
				if (usedTime > 20 * 1000) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
				}

				try {
					Thread.sleep(10);
				} catch (Exception e) {
				}
			}
		}
		/**
		 * running and startTime are set before thread.start, so the new thread sees them on its
		 * first pass.
		 */
		public void start() {
			thread = new Thread(this);
			this.running = true;
			this.startTime = System.currentTimeMillis();
			thread.start();
		}
		/**
		 * Only clears the flag; the loop exits at its next check, within about 10 ms.
		 */
		public void stop() {
			this.running = false;
			thread = null;
			this.startTime = 0;
		}
	}
}
