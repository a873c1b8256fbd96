/*
 * Shows the logged-in user's profile and lets the user edit single fields, uploading each change
 * to the server before updating the screen. Profile values come from the LoginInfo held by Setting
 * and fill the main views and the icon states of several bottom popups. Editing runs in one order:
 * a click sets updateType (the server field name) and UPDATETYPE (the local branch) and opens a
 * popup; confirming posts a form through upLoadUserInfo; on success the matching field of
 * LoginInfo and its view are updated. A portrait path passed back in the launching intent is
 * scaled, saved as a PNG, uploaded, and then posted as the new photo.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.ExitApplication;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.norvolor.qinqingbao.ui.datepicker.PopUtil;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.DateUtil;
import com.norvolor.qinqingbao.utils.ImageUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.norvolor.qinqingbao.utils.UploadFileUtil;
import com.norvolor.qinqingbao.utils.zxing.EncodingHandler;
import com.google.zxing.WriterException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity that keeps its profile state in the fields below and shares them between the click
 * listener, clickButton and the HTTP callbacks; requests are async, so callbacks read these fields
 * when the response arrives, not when the request was made.
 */
public class PersonInfoActivity extends Activity {// 个人信息界面

	/**
	 * One HttpUtils instance sends every profile update, both text fields and the portrait.
	 */
	private HttpUtils http = null;// HttpUtils对象，用于发送和处理网络请求
	/**
	 * The four default* fields hold the choice currently highlighted in each picker popup, not the
	 * saved value; a row tap overwrites them and the matching confirm button sends them.
	 */
	private String defaultSex = "男";
	private String defaultBlood = "A型";
	private String defaultStar = "白羊座";
	private String defaultAnimal = "鼠";
	private InputMethodManager imm = null;
	private Setting setting;
	/**
	 * Holds the server form parameter name for the pending edit, such as "nickName" or "zodiac";
	 * the confirm handlers use it as the body key, so it must be set by the click that opened the
	 * popup before confirm is pressed.
	 */
	private String updateType;// 用于判断修改哪种类型的信息
	/**
	 * Built in onCreate with memory and disk caching and EXIF orientation applied; shared by every
	 * portrait load in this activity.
	 */
	private DisplayImageOptions displayOptions;
	private ImageView img_title_back;
	private TextView txt_personinfo_title;
	private TextView txt_personinfo_more;
	private ImageView person_portrait;// 用户头像
	private ImageView imageView_personinfo_uptotop, image_personinfo_qr;
	private TextView nickName;// 用户昵称
	private TextView person_id;// 用户id
	private TextView person_phone;// 用户电话
	private TextView txt_personinfomenu_personid;// 用户身份证
	private TextView txt_personinfomenu_qq;// 用户QQ
	private TextView txt_personinfomenu_sign;// 用户签名
	private TextView txt_personinfomenu_sex;// 用户性别
	private TextView txt_personinfomenu_animals;// 用户生肖
	private TextView txt_personinfomenu_constellation;// 用户星座
	private TextView txt_personinfomenu_bloodtype;// 用户血型
	private TextView txt_personinfomenu_birth;// 用户生日
	private ImageView id_showQr;// 二维码

	private PopupWindow pWindow;
	private View pwindowView;
	private TextView txt_cancel;
	private TextView txt_sure;
	private EditText edit_input;

	private PopupWindow pWindowSex;
	private View pwindowViewSex;
	private ImageView imageView_prosoninfo_sex_man;
	private ImageView imageView_prosoninfo_sex_woman;

	private PopupWindow pWindowBloodType;
	private View pwindowViewBloodType;
	private ImageView imageView_prosoninfo_bloodtype_A;
	private ImageView imageView_prosoninfo_bloodtype_B;
	private ImageView imageView_prosoninfo_bloodtype_AB;
	private ImageView imageView_prosoninfo_bloodtype_O;

	private PopupWindow pWindowStar;
	private View pwindowViewStar;
	private ImageView imageView_prosoninfo_star_baiyang;
	private ImageView imageView_prosoninfo_star_jinniu;
	private ImageView imageView_prosoninfo_star_shuangzi;
	private ImageView imageView_prosoninfo_star_juxie;
	private ImageView imageView_prosoninfo_star_shizi;
	private ImageView imageView_prosoninfo_star_chunv;
	private ImageView imageView_prosoninfo_star_tiancheng;
	private ImageView imageView_prosoninfo_star_tianxie;
	private ImageView imageView_prosoninfo_star_sheshou;
	private ImageView imageView_prosoninfo_star_mojie;
	private ImageView imageView_prosoninfo_star_shuiping;
	private ImageView imageView_prosoninfo_star_shuangyu;

	private PopupWindow pWindowAnimal;
	private View pwindowViewAnimal;
	private ImageView imageView_prosoninfo_animal_shu;
	private ImageView imageView_prosoninfo_animal_niu;
	private ImageView imageView_prosoninfo_animal_hu;
	private ImageView imageView_prosoninfo_animal_tu;
	private ImageView imageView_prosoninfo_animal_long;
	private ImageView imageView_prosoninfo_animal_she;
	private ImageView imageView_prosoninfo_animal_ma;
	private ImageView imageView_prosoninfo_animal_yang;
	private ImageView imageView_prosoninfo_animal_hou;
	private ImageView imageView_prosoninfo_animal_ji;
	private ImageView imageView_prosoninfo_animal_gou;
	private ImageView imageView_prosoninfo_animal_zhu;

	/**
	 * Full-screen popup that shows an enlarged QR code of the displayed user id; tapping anywhere
	 * on its root view dismisses it.
	 */
	private PopupWindow pWindow_code;// 二维码信息
	private View pwindowView_code;
	private ImageView image_qrcodelayout_qr;// 二维码信息
	private TextView txt_person_info;// 个人信息显示

	/**
	 * Chooses which branch of upLoadUserInfo's success switch runs; it takes one of the UPDATE_*
	 * values below and is set together with updateType when an editor is opened.
	 */
	private int UPDATETYPE;
	/**
	 * Local codes for UPDATETYPE; each maps to one field of LoginInfo and one view updated after a
	 * successful post, and UPDATE_ANIMAL_STAR covers a birthday change that also derives zodiac
	 * and constellation.
	 */
	private final int UPDATE_NAME = 1;
	private final int UPDATE_PERSONID = 2;
	private final int UPDATE_SEX = 3;
	private final int UPDATE_BLOOD = 4;
	private final int UPDATE_SIGN = 5;
	private final int UPDATE_QQ = 6;
	private final int UPDATE_STAR = 7;
	private final int UPDATE_ANIMAL = 8;
	private final int UPDATE_BIRTH = 9;
	private final int UPDATE_ANIMAL_STAR = 10;
	/**
	 * Local file path read from the "picturePath" intent extra in onResume; it is the source image
	 * for a new portrait.
	 */
	private String photoURL;

	/**
	 * Registers the activity with both application-level activity lists, finds the views, builds
	 * the popups around the inflated layouts, fills the screen from LoginInfo, and only then
	 * attaches the birthday watcher. initView must run before the PopupWindow constructors because
	 * they wrap the views it inflates, and initMoreInfo must run after them because it sets icons
	 * inside those popup views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_personinfo);
		MyApplication.getApplication().addActivity(PersonInfoActivity.this);
		setting = new Setting(this);
		// cacheOnDisk lets a portrait loaded once be shown again without a new download when the
		// same URL is requested.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		http = new HttpUtils();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Finds the main views, inflates every popup layout and attaches the shared click
		// listener; the popup fields used right after are null until this returns.
		initView();
		// ---------以下是设置popupWidow
		pWindow = new PopupWindow(pwindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Text-edit popup with full width and wrapped height; INPUT_METHOD_NEEDED with
		// ADJUST_RESIZE lets the soft keyboard show and push the popup up instead of covering the
		// EditText.
		pWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// On older PopupWindow behaviour a background drawable is required for outside touches and
		// the back key to dismiss the popup, so each popup here gets an empty BitmapDrawable
		// together with setOutsideTouchable and setFocusable.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		// Hides the keyboard whenever the text popup closes, whether by cancel, confirm or an
		// outside touch; edit_input supplies the window token.
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
			}
		});
		// Sex picker popup; its dismiss listener also hides the keyboard through edit_input's
		// token, since focus may still be held there from an earlier text edit.
		pWindowSex = new PopupWindow(pwindowViewSex, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindowSex.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindowSex.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pWindowSex.setBackgroundDrawable(new BitmapDrawable());
		pWindowSex.setOutsideTouchable(true);
		pWindowSex.setFocusable(true);
		pWindowSex.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
			}
		});
		pWindowBloodType = new PopupWindow(pwindowViewBloodType, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindowBloodType.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindowBloodType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pWindowBloodType.setBackgroundDrawable(new BitmapDrawable());
		pWindowBloodType.setOutsideTouchable(true);
		pWindowBloodType.setFocusable(true);
		pWindowBloodType.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				imm.hideSoftInputFromWindow(edit_input.getWindowToken(), 0);
			}
		});
		// Constellation and zodiac popups use the same settings but register no dismiss listener,
		// so closing them does not touch the keyboard.
		pWindowStar = new PopupWindow(pwindowViewStar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindowStar.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindowStar.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pWindowStar.setBackgroundDrawable(new BitmapDrawable());
		pWindowStar.setOutsideTouchable(true);
		pWindowStar.setFocusable(true);
		pWindowAnimal = new PopupWindow(pwindowViewAnimal, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindowAnimal.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindowAnimal.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pWindowAnimal.setBackgroundDrawable(new BitmapDrawable());
		pWindowAnimal.setOutsideTouchable(true);
		pWindowAnimal.setFocusable(true);
		// initData fills name, id, phone, portrait and QR code; initMoreInfo fills the remaining
		// fields and selects the matching icons in each popup.
		initData();
		initMoreInfo();
		// Added after initMoreInfo so the initial setText of the birthday does not fire a server
		// update; from here on every change to the birthday text posts a new birthday.
		txt_personinfomenu_birth.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only sends when the device has a network; with no network the new text stays on
				// screen while nothing is saved.
				if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
					RequestParams params = new RequestParams();
					String birth = txt_personinfomenu_birth.getText().toString();
					params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
					params.addBodyParameter("birthday", birth);
					// Zodiac and constellation are derived from the same birthday and sent in one
					// request, e.g. text "1990-05-20" goes through getDate and the DateUtil
					// helpers before upload; an empty or malformed text makes getDate throw here.
					params.addBodyParameter("zodiac", DateUtil.getZodica(getDate(birth)));
					params.addBodyParameter("constellation", DateUtil.getConstellation(getDate(birth)));
					// The birthday text itself is passed as newData, so the UPDATE_ANIMAL_STAR
					// branch on success can re-derive zodiac and constellation from it.
					upLoadUserInfo(params, Setting.BASE_URL + "/users/editUserByUserID.action", birth);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// ---------以上是设置popupWidow
		pWindow_code = new PopupWindow(pwindowView_code, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// QR popup fills the whole screen (MATCH_PARENT both ways) and is shown with Gravity.FILL;
		// the rest of its setup matches the other popups.
		pWindow_code.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow_code.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pWindow_code.setBackgroundDrawable(new BitmapDrawable());
		pWindow_code.setOutsideTouchable(true);
		pWindow_code.setFocusable(true);
	}

	/**
	 * @title getDate
	 * @description 将string转化成data类型
	 */
	private Date getDate(String date) {
		// Parses a date written as year-month-day separated by "-", e.g. "1990-05-20" splits into
		// 1990, 5 and 20. The text must have at least three numeric parts, or parseInt or the
		// array index throws. Date counts years from 1900 and months from 0, so 1990-05-20 becomes
		// 90, 4 and 20.
		String[] split = date.split("-");
		// No range check is done, so "1990-13-40" still builds a Date because the deprecated
		// constructor rolls excess months and days forward.
		int year = Integer.parseInt(split[0]);
		int month = Integer.parseInt(split[1]);
		int day = Integer.parseInt(split[2]);
		// Year 1990, month 5, day 20 gives new Date(90, 4, 20).
		return new Date(year - 1900, month - 1, day);
	}

	/**
	 * @title initMoreInfo
	 * @description 设置更多信息
	 */
	private void initMoreInfo() {
		// Every value here is read from the LoginInfo held by Setting; initMoreInfo only updates
		// views and default* fields and sends nothing.
		txt_personinfomenu_personid.setText(setting.getLoginInfo().getPersonCardID());
		// The server may store "M"/"F" while local updates store "男"/"女", so both forms are
		// accepted for male.
		String sex = setting.getLoginInfo().getSex().trim();
		// Any value other than "M" or "男", including an empty string, is shown as female and
		// preselected in the sex popup.
		if ("M".equals(sex) || "男".equals(sex)) {
			txt_personinfomenu_sex.setText("男");
			imageView_prosoninfo_sex_man.setImageResource(R.drawable.img_male_checked);
			imageView_prosoninfo_sex_woman.setImageResource(R.drawable.img_female_normal);
			defaultSex = "男";
		} else {
			txt_personinfomenu_sex.setText("女");
			imageView_prosoninfo_sex_woman.setImageResource(R.drawable.img_female_checked);
			imageView_prosoninfo_sex_man.setImageResource(R.drawable.img_male_normal);
			defaultSex = "女";
		}

		// The birthday text is set before the watcher exists, so this write does not trigger an
		// upload.
		txt_personinfomenu_birth.setText(setting.getLoginInfo().getBirthday());
		String shengxiao = setting.getLoginInfo().getZodiac();
		// initZodiac and initConstellation both clear their popup icons, highlight the saved value
		// and copy it into the matching default field, so a confirm without a new pick resends the
		// saved value.
		initZodiac(shengxiao);

		String xingzuo = setting.getLoginInfo().getConstellation();
		initConstellation(xingzuo);

		// Blood type is shown as stored; the icon checks below match only the four texts "A型",
		// "B型", "AB型" and "O型".
		String xuexing = setting.getLoginInfo().getBloodtype();
		txt_personinfomenu_bloodtype.setText(xuexing);
		// Resets all four blood type icons first so only the one matched below is highlighted; an
		// unmatched value leaves none highlighted.
		initSelectBloodTypePicture();
		// Aligns the pending choice with the saved value; it also replaces the initial "A型"
		// default, so a null or unknown stored value becomes the pending choice.
		defaultBlood = xuexing;
		if ("A型".equals(xuexing)) {
			imageView_prosoninfo_bloodtype_A.setImageResource(R.drawable.bloodtype_a_checked);
		} else if ("B型".equals(xuexing)) {
			imageView_prosoninfo_bloodtype_B.setImageResource(R.drawable.bloodtype_b_checked);
		} else if ("AB型".equals(xuexing)) {
			imageView_prosoninfo_bloodtype_AB.setImageResource(R.drawable.bloodtype_ab_checked);
		} else if ("O型".equals(xuexing)) {
			imageView_prosoninfo_bloodtype_O.setImageResource(R.drawable.bloodtype_o_checked);
		}

		txt_personinfomenu_qq.setText(setting.getLoginInfo().getQq());
		txt_personinfomenu_sign.setText(setting.getLoginInfo().getSignature());
	}

	/**
	 * @param xingzuo
	 * @title initConstellation
	 * @description 初始化星座
	 */
	private void initConstellation(String xingzuo) {
		// Used both at startup and after a birthday change, so the shown text, the popup icons and
		// defaultStar all follow the derived constellation.
		txt_personinfomenu_constellation.setText(xingzuo);
		// Clears all twelve star icons before highlighting one; a value outside the twelve names
		// leaves every icon in its normal state.
		initSelectStarPicture();
		// Setting defaultStar here means confirming the star popup without tapping a row resends
		// the current constellation.
		defaultStar = xingzuo;
		if ("白羊座".equals(xingzuo)) {
			imageView_prosoninfo_star_baiyang.setImageResource(R.drawable.img_muyang_checked);
		} else if ("金牛座".equals(xingzuo)) {
			imageView_prosoninfo_star_jinniu.setImageResource(R.drawable.img_jinniu_checked);
		} else if ("双子座".equals(xingzuo)) {
			imageView_prosoninfo_star_shuangzi.setImageResource(R.drawable.img_shuangzi_checked);
		} else if ("巨蟹座".equals(xingzuo)) {
			imageView_prosoninfo_star_juxie.setImageResource(R.drawable.img_juxie_checked);
		} else if ("狮子座".equals(xingzuo)) {
			imageView_prosoninfo_star_shizi.setImageResource(R.drawable.img_shizi_checked);
		} else if ("处女座".equals(xingzuo)) {
			imageView_prosoninfo_star_chunv.setImageResource(R.drawable.img_chunv_checked);
		} else if ("天秤座".equals(xingzuo)) {
			imageView_prosoninfo_star_tiancheng.setImageResource(R.drawable.img_tianping_checked);
		} else if ("天蝎座".equals(xingzuo)) {
			imageView_prosoninfo_star_tianxie.setImageResource(R.drawable.img_tianxie_checked);
		} else if ("射手座".equals(xingzuo)) {
			imageView_prosoninfo_star_sheshou.setImageResource(R.drawable.img_sheshou_checked);
		} else if ("摩羯座".equals(xingzuo)) {
			imageView_prosoninfo_star_mojie.setImageResource(R.drawable.img_mojie_checked);
		} else if ("水瓶座".equals(xingzuo)) {
			imageView_prosoninfo_star_shuiping.setImageResource(R.drawable.img_shuiping_checked);
		} else if ("双鱼座".equals(xingzuo)) {
			imageView_prosoninfo_star_shuangyu.setImageResource(R.drawable.img_shuangyu_checked);
		}
	}

	/**
	 * @param shengxiao
	 * @title initZodiac
	 * @description 设置生肖
	 */
	private void initZodiac(String shengxiao) {
		// Mirrors initConstellation for the zodiac: text, popup icons and defaultAnimal are all
		// set from the same value.
		txt_personinfomenu_animals.setText(shengxiao);
		// Clears all twelve animal icons so at most one is highlighted after the comparison chain
		// below.
		initSelectAnimalPicture();
		defaultAnimal = shengxiao;
		if ("鼠".equals(shengxiao)) {
			imageView_prosoninfo_animal_shu.setImageResource(R.drawable.img_shu_checked);
		} else if ("牛".equals(shengxiao)) {
			imageView_prosoninfo_animal_niu.setImageResource(R.drawable.img_niu_checked);
		} else if ("虎".equals(shengxiao)) {
			imageView_prosoninfo_animal_hu.setImageResource(R.drawable.img_hu_checked);
		} else if ("兔".equals(shengxiao)) {
			imageView_prosoninfo_animal_tu.setImageResource(R.drawable.img_tu_checked);
		} else if ("龙".equals(shengxiao)) {
			imageView_prosoninfo_animal_long.setImageResource(R.drawable.img_long_checked);
		} else if ("蛇".equals(shengxiao)) {
			imageView_prosoninfo_animal_she.setImageResource(R.drawable.img_she_checked);
		} else if ("马".equals(shengxiao)) {
			imageView_prosoninfo_animal_ma.setImageResource(R.drawable.img_ma_checked);
		} else if ("羊".equals(shengxiao)) {
			imageView_prosoninfo_animal_yang.setImageResource(R.drawable.img_yang_checked);
		} else if ("猴".equals(shengxiao)) {
			imageView_prosoninfo_animal_hou.setImageResource(R.drawable.img_hou_checked);
		} else if ("鸡".equals(shengxiao)) {
			imageView_prosoninfo_animal_ji.setImageResource(R.drawable.img_ji_checked);
		} else if ("狗".equals(shengxiao)) {
			imageView_prosoninfo_animal_gou.setImageResource(R.drawable.img_gou_checked);
		} else if ("猪".equals(shengxiao)) {
			imageView_prosoninfo_animal_zhu.setImageResource(R.drawable.img_zhu_checked);
		}
	}

	/**
	 * @title initView
	 * @description 初始化View
	 */
	private void initView() {
		// Main screen views; their ids come from activity_personinfo, which onCreate sets as the
		// content view just before this runs.
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		person_portrait = (ImageView) findViewById(R.id.person_portrait);
		image_personinfo_qr = (ImageView) findViewById(R.id.image_personinfo_qr);
		imageView_personinfo_uptotop = (ImageView) findViewById(R.id.imageView_personinfo_uptotop);
		nickName = (TextView) findViewById(R.id.nickName_PersonInfo);
		person_id = (TextView) findViewById(R.id.person_id);

		person_phone = (TextView) findViewById(R.id.person_phone);
		txt_personinfo_more = (TextView) findViewById(R.id.txt_personinfo_more);
		txt_personinfo_title = (TextView) findViewById(R.id.txt_personinfo_title);
		txt_personinfomenu_personid = (TextView) findViewById(R.id.txt_personinfomenu_personid);
		txt_personinfomenu_qq = (TextView) findViewById(R.id.txt_personinfomenu_qq);
		txt_personinfomenu_sign = (TextView) findViewById(R.id.txt_personinfomenu_sign);
		txt_personinfomenu_sex = (TextView) findViewById(R.id.txt_personinfomenu_sex);
		txt_personinfomenu_animals = (TextView) findViewById(R.id.txt_personinfomenu_animals);
		txt_personinfomenu_constellation = (TextView) findViewById(R.id.txt_personinfomenu_constellation);
		txt_personinfomenu_bloodtype = (TextView) findViewById(R.id.txt_personinfomenu_bloodtype);
		txt_personinfomenu_birth = (TextView) findViewById(R.id.txt_personinfomenu_birth);
		// --------------------------弹出框
		id_showQr = (ImageView) findViewById(R.id.id_showQr);
		// pop window 编辑信息
		pwindowView = getLayoutInflater().inflate(R.layout.layout_popupwindow_personinfo, null);
		// The cancel, confirm and input views of the shared text-edit popup; one layout serves
		// nickname, id card number, QQ and signature, told apart only by updateType and
		// UPDATETYPE.
		txt_cancel = (TextView) pwindowView.findViewById(R.id.txt_popupwindow_cancel);
		txt_sure = (TextView) pwindowView.findViewById(R.id.txt_popupwindow_sure);
		edit_input = (EditText) pwindowView.findViewById(R.id.edit_popupwindow_input);
		// pop window 性别
		pwindowViewSex = getLayoutInflater().inflate(R.layout.layout_popupwindow_personinfo_sex, null);
		// Popup views are found on the inflated popup roots, not on the activity, because these
		// layouts are not part of the content view.
		imageView_prosoninfo_sex_man = (ImageView) pwindowViewSex.findViewById(R.id.imageView_prosoninfo_sex_man);
		imageView_prosoninfo_sex_woman = (ImageView) pwindowViewSex.findViewById(R.id.imageView_prosoninfo_sex_woman);

		// 血型
		pwindowViewBloodType = getLayoutInflater().inflate(R.layout.layout_popupwindow_personinfo_bloodtype, null);
		imageView_prosoninfo_bloodtype_A = (ImageView) pwindowViewBloodType
				.findViewById(R.id.imageView_prosoninfo_bloodtype_A);
		imageView_prosoninfo_bloodtype_B = (ImageView) pwindowViewBloodType
				.findViewById(R.id.imageView_prosoninfo_bloodtype_B);
		imageView_prosoninfo_bloodtype_AB = (ImageView) pwindowViewBloodType
				.findViewById(R.id.imageView_prosoninfo_bloodtype_AB);
		imageView_prosoninfo_bloodtype_O = (ImageView) pwindowViewBloodType
				.findViewById(R.id.imageView_prosoninfo_bloodtype_O);
		// 星座
		pwindowViewStar = getLayoutInflater().inflate(R.layout.layout_popupwindow_personinfo_star, null);
		imageView_prosoninfo_star_baiyang = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_baiyang);
		imageView_prosoninfo_star_jinniu = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_jinniu);
		imageView_prosoninfo_star_shuangzi = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_shuangzi);
		imageView_prosoninfo_star_juxie = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_juxie);
		imageView_prosoninfo_star_shizi = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_shizi);
		imageView_prosoninfo_star_chunv = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_chunv);
		imageView_prosoninfo_star_tiancheng = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_tiancheng);
		imageView_prosoninfo_star_tianxie = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_tianxie);
		imageView_prosoninfo_star_sheshou = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_sheshou);
		imageView_prosoninfo_star_mojie = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_mojie);
		imageView_prosoninfo_star_shuiping = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_shuiping);
		imageView_prosoninfo_star_shuangyu = (ImageView) pwindowViewStar
				.findViewById(R.id.imageView_prosoninfo_star_shuangyu);
		// 生肖
		pwindowViewAnimal = getLayoutInflater().inflate(R.layout.layout_popupwindow_personinfo_animal, null);
		imageView_prosoninfo_animal_shu = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_shu);
		imageView_prosoninfo_animal_niu = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_niu);
		imageView_prosoninfo_animal_hu = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_hu);
		imageView_prosoninfo_animal_tu = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_tu);
		imageView_prosoninfo_animal_long = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_long);
		imageView_prosoninfo_animal_she = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_she);
		imageView_prosoninfo_animal_ma = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_ma);
		imageView_prosoninfo_animal_yang = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_yang);
		imageView_prosoninfo_animal_hou = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_hou);
		imageView_prosoninfo_animal_ji = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_ji);
		imageView_prosoninfo_animal_gou = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_gou);
		imageView_prosoninfo_animal_zhu = (ImageView) pwindowViewAnimal
				.findViewById(R.id.imageView_prosoninfo_animal_zhu);
		// 二维码
		pwindowView_code = getLayoutInflater().inflate(R.layout.layout_popupwindow_qrcode, null);
		// Any tap on the QR popup's root closes it, since that popup has no separate close button.
		pwindowView_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pWindow_code.dismiss();
			}
		});
		image_qrcodelayout_qr = (ImageView) pwindowView_code.findViewById(R.id.image_qrcodelayout_qr);
		txt_person_info = (TextView) pwindowView_code.findViewById(R.id.txt_person_info);
		// ----------------------------添加监听
		person_portrait.setOnClickListener(click);
		img_title_back.setOnClickListener(click);
		nickName.setOnClickListener(click);
		txt_cancel.setOnClickListener(click);
		txt_sure.setOnClickListener(click);
		txt_personinfo_more.setOnClickListener(click);
		txt_personinfomenu_personid.setOnClickListener(click);
		txt_personinfomenu_qq.setOnClickListener(click);
		txt_personinfomenu_sign.setOnClickListener(click);
		txt_personinfomenu_sex.setOnClickListener(click);
		txt_personinfomenu_constellation.setOnClickListener(click);
		txt_personinfomenu_animals.setOnClickListener(click);
		txt_personinfomenu_birth.setOnClickListener(click);
		txt_personinfomenu_bloodtype.setOnClickListener(click);
		id_showQr.setOnClickListener(click);
	}

	/**
	 * @title initData
	 * @description 将数据显示上
	 */
	private void initData() {
		// Portrait URL is the download base plus the stored photo value, a width taken from
		// Setting.person_value_b and fileType=image; on completion a null bitmap falls back to the
		// default header drawable.
		ImageLoader.getInstance().displayImage(
				Setting.BASE_DOWNLOAD_URL + setting.getLoginInfo().getPhoto() + "&width=" + Setting.person_value_b
						+ "&fileType=image", person_portrait, displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The loader may report completion with no bitmap, in which case
								// the default header image is shown instead of leaving the old
								// image.
								if (loadedImage != null) {
									person_portrait.setImageBitmap(loadedImage);
								} else {
									person_portrait.setImageResource(R.drawable.img_header_s);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});

		// Nickname, shown id and phone are taken straight from LoginInfo.
		nickName.setText(setting.getLoginInfo().getNickName());
		// The shown id is the literal prefix plus the numeric user id, e.g. id 42 shows
		// "Acmefam_42"; this same text is encoded in both QR codes.
		person_id.setText("Acmefam_" + setting.getLoginInfo().getId());
		person_phone.setText(setting.getLoginInfo().getPhone());
		// Text under the enlarged QR code, using the nickname.
		txt_person_info.setText("姓名：" + setting.getLoginInfo().getNickName());
		try {
			// Reads back the text just set on person_id, so the QR content always equals the shown
			// id; the 350 pixel size is passed to EncodingHandler.
			String contentString = person_id.getText().toString();
			if (!TextUtils.isEmpty(contentString)) {
				// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（350*350）
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
				image_personinfo_qr.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @Title: clickButton
	 * @Description: 点击确定或者取消来控制popupwindow的显现与消失
	 * @param view
	 */
	public void clickButton(View view) {
		// Handles rows and buttons of the sex, blood type, zodiac and constellation popups,
		// matched by view id. Tapping a row only resets that popup's icons, highlights the tapped
		// one and stores the choice in its default field; the confirm button posts that stored
		// choice under updateType, and cancel only dismisses. The popup closes on a successful
		// post through upLoadUserInfo's UPDATETYPE branch.
		switch (view.getId()) {
		// 点击生肖
		case R.id.txt_personinfo_cancel_animal:
			pWindowAnimal.dismiss();
			break;
		// Confirm for the zodiac popup; updateType was set to "zodiac" when the popup was opened,
		// and with no network the popup simply stays open.
		case R.id.txt_personinfo_sure_animal:
			if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
				RequestParams params_animal = new RequestParams();
				params_animal.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
				// Sends whatever defaultAnimal holds, so confirming without tapping a row resends
				// the value set by initZodiac.
				params_animal.addBodyParameter(updateType, defaultAnimal);
				upLoadUserInfo(params_animal, Setting.BASE_URL + "/users/editUserByUserID.action", defaultAnimal);
			}
			break;
		// Each animal row follows the same three steps: clear all icons, highlight the tapped one,
		// store its name in defaultAnimal; nothing is sent until confirm.
		case R.id.layout_personinfo_animal_shu:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_shu.setImageResource(R.drawable.img_shu_checked);
			defaultAnimal = "鼠";
			break;
		case R.id.layout_personinfo_animal_niu:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_niu.setImageResource(R.drawable.img_niu_checked);
			defaultAnimal = "牛";
			break;
		case R.id.layout_personinfo_animal_hu:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_hu.setImageResource(R.drawable.img_hu_checked);
			defaultAnimal = "虎";
			break;
		case R.id.layout_personinfo_animal_tu:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_tu.setImageResource(R.drawable.img_tu_checked);
			defaultAnimal = "兔";
			break;
		case R.id.layout_personinfo_animal_long:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_long.setImageResource(R.drawable.img_long_checked);
			defaultAnimal = "龙";
			break;
		case R.id.layout_personinfo_animal_she:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_she.setImageResource(R.drawable.img_she_checked);
			defaultAnimal = "蛇";
			break;
		case R.id.layout_personinfo_animal_ma:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_ma.setImageResource(R.drawable.img_ma_checked);
			defaultAnimal = "马";
			break;
		case R.id.layout_personinfo_animal_yang:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_yang.setImageResource(R.drawable.img_yang_checked);
			defaultAnimal = "羊";
			break;
		case R.id.layout_personinfo_animal_hou:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_hou.setImageResource(R.drawable.img_hou_checked);
			defaultAnimal = "猴";
			break;
		case R.id.layout_personinfo_animal_ji:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_ji.setImageResource(R.drawable.img_ji_checked);
			defaultAnimal = "鸡";
			break;
		case R.id.layout_personinfo_animal_gou:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_gou.setImageResource(R.drawable.img_gou_checked);
			defaultAnimal = "狗";
			break;
		case R.id.layout_personinfo_animal_zhu:
			initSelectAnimalPicture();
			imageView_prosoninfo_animal_zhu.setImageResource(R.drawable.img_zhu_checked);
			defaultAnimal = "猪";
			break;
		// 点击了血型
		case R.id.txt_personinfo_cancel_bloodtype:
			pWindowBloodType.dismiss();
			break;
		// Confirm for blood type sends defaultBlood under updateType ("bloodtype"); the same value
		// is passed as newData so it is shown and stored locally on success.
		case R.id.txt_personinfo_sure_bloodtype:
			if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
				RequestParams params_bloodtype = new RequestParams();
				params_bloodtype.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
				params_bloodtype.addBodyParameter(updateType, defaultBlood);
				upLoadUserInfo(params_bloodtype, Setting.BASE_URL + "/users/editUserByUserID.action", defaultBlood);
			}
			break;
		// Cancel only dismisses, so a row tapped before cancelling stays in defaultBlood and stays
		// highlighted until another row is tapped or the saved value is reloaded.
		case R.id.layout_personinfo_bloodtype_A:
			initSelectBloodTypePicture();
			imageView_prosoninfo_bloodtype_A.setImageResource(R.drawable.bloodtype_a_checked);
			defaultBlood = "A型";
			break;
		case R.id.layout_personinfo_bloodtype_B:
			initSelectBloodTypePicture();
			imageView_prosoninfo_bloodtype_B.setImageResource(R.drawable.bloodtype_b_checked);
			defaultBlood = "B型";
			break;
		case R.id.layout_personinfo_bloodtype_AB:
			initSelectBloodTypePicture();
			imageView_prosoninfo_bloodtype_AB.setImageResource(R.drawable.bloodtype_ab_checked);
			defaultBlood = "AB型";
			break;
		case R.id.layout_personinfo_bloodtype_O:
			initSelectBloodTypePicture();
			imageView_prosoninfo_bloodtype_O.setImageResource(R.drawable.bloodtype_o_checked);
			defaultBlood = "O型";
			break;
		// 点击了性别

		case R.id.txt_personinfo_cancel_sex:
			pWindowSex.dismiss();
			break;
		// Confirm for sex posts a server code and keeps the Chinese label for local use.
		case R.id.txt_personinfo_sure_sex:
			if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
				String uploadSex;
				// "女" is sent as "F" and anything else as "M", e.g. defaultSex "男" posts sex=M.
				if ("女".equals(defaultSex)) {
					uploadSex = "F";
				} else {
					uploadSex = "M";
				}
				params.addBodyParameter(updateType, uploadSex);
				// newData is the label "男"/"女", not the posted code, so LoginInfo stores the label
				// after success; initMoreInfo accepts either form on the next load.
				upLoadUserInfo(params, Setting.BASE_URL + "/users/editUserByUserID.action", defaultSex);
			}
			break;
		// Sex rows reset both icons before highlighting the tapped one, matching the pattern of
		// the other pickers.
		case R.id.layout_personinfo_man:
			initSelectSexPicture();
			imageView_prosoninfo_sex_man.setImageResource(R.drawable.img_male_checked);
			defaultSex = "男";
			break;
		case R.id.layout_personinfo_woman:
			initSelectSexPicture();
			imageView_prosoninfo_sex_woman.setImageResource(R.drawable.img_female_checked);
			defaultSex = "女";
			break;
		// 点击了星座
		case R.id.txt_personinfo_cancel_star:
			pWindowStar.dismiss();
			break;
		// Confirm for constellation sends defaultStar under updateType ("constellation"); only the
		// constellation is changed, the birthday is left as is.
		case R.id.txt_personinfo_sure_star:
			if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
				RequestParams params_star = new RequestParams();
				params_star.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
				params_star.addBodyParameter(updateType, defaultStar);
				upLoadUserInfo(params_star, Setting.BASE_URL + "/users/editUserByUserID.action", defaultStar);
			}
			break;
		// Star rows clear all twelve icons, highlight the tapped one and store its name in
		// defaultStar; the drawable names for Aries and Libra differ from the view names.
		case R.id.layout_personinfo_star_baiyang:
			initSelectStarPicture();
			imageView_prosoninfo_star_baiyang.setImageResource(R.drawable.img_muyang_checked);
			defaultStar = "白羊座";
			break;
		case R.id.layout_personinfo_star_jinniu:
			initSelectStarPicture();
			imageView_prosoninfo_star_jinniu.setImageResource(R.drawable.img_jinniu_checked);
			defaultStar = "金牛座";
			break;
		case R.id.layout_personinfo_star_shuangzi:
			initSelectStarPicture();
			imageView_prosoninfo_star_shuangzi.setImageResource(R.drawable.img_shuangzi_checked);
			defaultStar = "双子座";
			break;
		case R.id.layout_personinfo_star_juxie:
			initSelectStarPicture();
			imageView_prosoninfo_star_juxie.setImageResource(R.drawable.img_juxie_checked);
			defaultStar = "巨蟹座";
			break;
		case R.id.layout_personinfo_star_shizi:
			initSelectStarPicture();
			imageView_prosoninfo_star_shizi.setImageResource(R.drawable.img_shizi_checked);
			defaultStar = "狮子座";
			break;
		case R.id.layout_personinfo_star_chunv:
			initSelectStarPicture();
			imageView_prosoninfo_star_chunv.setImageResource(R.drawable.img_chunv_checked);
			defaultStar = "处女座";
			break;
		case R.id.layout_personinfo_star_tiancheng:
			initSelectStarPicture();
			imageView_prosoninfo_star_tiancheng.setImageResource(R.drawable.img_tianping_checked);
			defaultStar = "天秤座";
			break;
		case R.id.layout_personinfo_star_tianxie:
			initSelectStarPicture();
			imageView_prosoninfo_star_tianxie.setImageResource(R.drawable.img_tianxie_checked);
			defaultStar = "天蝎座";
			break;
		case R.id.layout_personinfo_star_sheshou:
			initSelectStarPicture();
			imageView_prosoninfo_star_sheshou.setImageResource(R.drawable.img_sheshou_checked);
			defaultStar = "射手座";
			break;
		case R.id.layout_personinfo_star_mojie:
			initSelectStarPicture();
			imageView_prosoninfo_star_mojie.setImageResource(R.drawable.img_mojie_checked);
			defaultStar = "摩羯座";
			break;
		case R.id.layout_personinfo_star_shuiping:
			initSelectStarPicture();
			imageView_prosoninfo_star_shuiping.setImageResource(R.drawable.img_shuiping_checked);
			defaultStar = "水瓶座";
			break;
		case R.id.layout_personinfo_star_shuangyu:
			initSelectStarPicture();
			imageView_prosoninfo_star_shuangyu.setImageResource(R.drawable.img_shuangyu_checked);
			defaultStar = "双鱼座";
			break;
		default:
			break;
		}
	}

	/**
	 * @title initSelectAnimalPicture
	 * @description 刷新生肖图片
	 */
	private void initSelectAnimalPicture() {
		// Puts all twelve zodiac icons in their normal state; called before any single icon is
		// highlighted so that only one appears selected.
		imageView_prosoninfo_animal_shu.setImageResource(R.drawable.img_shu_normal);
		imageView_prosoninfo_animal_niu.setImageResource(R.drawable.img_niu_normal);
		imageView_prosoninfo_animal_hu.setImageResource(R.drawable.img_hu_normal);
		imageView_prosoninfo_animal_tu.setImageResource(R.drawable.img_tu_normal);
		imageView_prosoninfo_animal_long.setImageResource(R.drawable.img_long_normal);
		imageView_prosoninfo_animal_she.setImageResource(R.drawable.img_she_normal);
		imageView_prosoninfo_animal_ma.setImageResource(R.drawable.img_ma_normal);
		imageView_prosoninfo_animal_yang.setImageResource(R.drawable.img_yang_normal);
		imageView_prosoninfo_animal_hou.setImageResource(R.drawable.img_hou_normal);
		imageView_prosoninfo_animal_ji.setImageResource(R.drawable.img_ji_normal);
		imageView_prosoninfo_animal_gou.setImageResource(R.drawable.img_gou_normal);
		imageView_prosoninfo_animal_zhu.setImageResource(R.drawable.img_zhu_normal);
	}

	/**
	 * @title initSelectStarPicture
	 * @description 刷新星座图片
	 */
	private void initSelectStarPicture() {
		// Puts all twelve constellation icons in their normal state, the first step of every star
		// selection.
		imageView_prosoninfo_star_baiyang.setImageResource(R.drawable.img_muyang_normal);
		imageView_prosoninfo_star_jinniu.setImageResource(R.drawable.img_jinniu_normal);
		imageView_prosoninfo_star_shuangzi.setImageResource(R.drawable.img_shuangzi_normal);
		imageView_prosoninfo_star_juxie.setImageResource(R.drawable.img_juxie_normal);
		imageView_prosoninfo_star_shizi.setImageResource(R.drawable.img_shizi_normal);
		imageView_prosoninfo_star_chunv.setImageResource(R.drawable.img_chunv_normal);
		imageView_prosoninfo_star_tiancheng.setImageResource(R.drawable.img_tianping_normal);
		imageView_prosoninfo_star_tianxie.setImageResource(R.drawable.img_tianxie_normal);
		imageView_prosoninfo_star_sheshou.setImageResource(R.drawable.img_sheshou_normal);
		imageView_prosoninfo_star_mojie.setImageResource(R.drawable.img_mojie_normal);
		imageView_prosoninfo_star_shuiping.setImageResource(R.drawable.img_shuiping_normal);
		imageView_prosoninfo_star_shuangyu.setImageResource(R.drawable.img_shuangyu_normal);
	}

	/**
	 * @title initSelectBloodTypePicture
	 * @description 刷新血型图片
	 */
	private void initSelectBloodTypePicture() {
		// Puts all four blood type icons in their normal state before one is highlighted.
		imageView_prosoninfo_bloodtype_A.setImageResource(R.drawable.bloodtype_a_normal);
		imageView_prosoninfo_bloodtype_B.setImageResource(R.drawable.bloodtype_b_normal);
		imageView_prosoninfo_bloodtype_AB.setImageResource(R.drawable.bloodtype_ab_normal);
		imageView_prosoninfo_bloodtype_O.setImageResource(R.drawable.bloodtype_o_normal);
	}

	/**
	 * @title initSelectSexPicture
	 * @description 刷新性别图片
	 */
	private void initSelectSexPicture() {
		// Puts both sex icons in their normal state before one is highlighted.
		imageView_prosoninfo_sex_man.setImageResource(R.drawable.img_male_normal);
		imageView_prosoninfo_sex_woman.setImageResource(R.drawable.img_female_normal);

	}

	/**
	 * Shared listener for the main screen and the text-edit popup. Each editor case sets
	 * updateType and UPDATETYPE together before showing its popup; the text popup's confirm then
	 * reads both, so they must stay paired.
	 */
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Shows the full-screen QR popup and regenerates the code from the shown id; any
			// exception, including a WriterException, is only printed.
			case R.id.id_showQr:
				try {
					// The popup is shown before the bitmap is set, so the image view appears and
					// then receives the code in the same click.
					pWindow_code.showAtLocation(pwindowView_code, Gravity.FILL, 0, 0);
					String contentString = person_id.getText().toString();
					if (!TextUtils.isEmpty(contentString)) {
						// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（350*350）
						Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
						image_qrcodelayout_qr.setImageBitmap(qrCodeBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The back icon just finishes this activity.
			case R.id.img_title_back:
				finish();
				break;
			// Opens the picture picker with tag "ChangeUserPhoto" and single selection; the chosen
			// path is expected back in the "picturePath" extra that onResume reads.
			case R.id.person_portrait:// 修改头像
				Intent pictureIntent = new Intent(PersonInfoActivity.this, FindSimplePictureActivity.class);
				pictureIntent.putExtra("tag", "ChangeUserPhoto");
				pictureIntent.putExtra("isSingle", "yes");
				startActivity(pictureIntent);
				break;
			// The nickname, id card, QQ and signature cases all reuse pWindow and edit_input; they
			// differ only in updateType, UPDATETYPE and the text preloaded into the input.
			case R.id.nickName_PersonInfo:// 修改昵称
				updateType = "nickName";
				UPDATETYPE = UPDATE_NAME;
				// The popup is shown at the bottom before the keyboard is requested so the
				// EditText is attached to a window when showSoftInput runs.
				pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);
				// 设置自动弹出输入键盘方式
				imm.showSoftInput(edit_input, InputMethodManager.SHOW_FORCED);
				// Preloads the current value so the user edits it instead of typing from scratch.
				edit_input.setText(nickName.getText());
				// Moves the cursor to the end of the preloaded text.
				edit_input.setSelection(edit_input.length());
				break;
			// Id card edits use the same popup but are checked against a pattern on confirm.
			case R.id.txt_personinfomenu_personid:// 修改身份证号
				updateType = "personCardID";
				UPDATETYPE = UPDATE_PERSONID;
				pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);
				// 设置自动弹出输入键盘方式
				imm.showSoftInput(edit_input, InputMethodManager.SHOW_FORCED);
				edit_input.setText(txt_personinfomenu_personid.getText().toString().trim());
				edit_input.setSelection(edit_input.length());
				break;
			// Sex, zodiac, constellation and blood type open their picker popups; their confirm
			// buttons are handled in clickButton, which reads the updateType set here.
			case R.id.txt_personinfomenu_sex:// 修改性别
				updateType = "sex";
				UPDATETYPE = UPDATE_SEX;
				pWindowSex.showAtLocation(pwindowViewSex, Gravity.BOTTOM, 0, 0);
				break;
			// Sets only UPDATETYPE, not updateType; the birthday is posted by the text watcher,
			// which names its own fields, and UPDATETYPE selects the branch that also refreshes
			// zodiac and constellation.
			case R.id.txt_personinfomenu_birth:
				UPDATETYPE = UPDATE_ANIMAL_STAR;
				int year, month, day;
				String date = txt_personinfomenu_birth.getText().toString();
				// With no birthday yet the picker starts at today; otherwise the text is split as
				// year-month-day.
				if (TextUtils.isEmpty(date)) {
					Calendar calendar = Calendar.getInstance();
					year = calendar.get(Calendar.YEAR);
					// Calendar months run 0 to 11, so one is added to give 1 to 12, the same range
					// read from a "yyyy-MM-dd" style text; e.g. May gives 4 + 1 = 5.
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					// A non-empty text without three numeric parts throws here when split or
					// parsed.
					String[] ymd = date.split("-");
					year = Integer.valueOf(ymd[0]);
					month = Integer.valueOf(ymd[1]);
					day = Integer.valueOf(ymd[2]);
				}
				// The picker receives the birthday TextView; any change to that view's text fires
				// the watcher set in onCreate, which posts the new birthday.
				PopUtil pop = new PopUtil(PersonInfoActivity.this, txt_personinfomenu_birth, year, month, day);
				pop.showPopWindow(txt_personinfomenu_birth);
				break;
			case R.id.txt_personinfomenu_animals:// 修改生肖
				updateType = "zodiac";
				UPDATETYPE = UPDATE_ANIMAL;
				pWindowAnimal.showAtLocation(pwindowViewAnimal, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.txt_personinfomenu_constellation:// 修改星座
				updateType = "constellation";
				UPDATETYPE = UPDATE_STAR;
				pWindowStar.showAtLocation(pwindowViewStar, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.txt_personinfomenu_bloodtype:// 修改血型
				updateType = "bloodtype";
				UPDATETYPE = UPDATE_BLOOD;
				pWindowBloodType.showAtLocation(pwindowViewSex, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.txt_personinfomenu_qq:// 修改QQ
				updateType = "qq";
				UPDATETYPE = UPDATE_QQ;
				pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);
				// 设置自动弹出输入键盘方式
				imm.showSoftInput(edit_input, InputMethodManager.SHOW_FORCED);
				edit_input.setText(txt_personinfomenu_qq.getText().toString().trim());
				edit_input.setSelection(edit_input.length());
				break;
			case R.id.txt_personinfomenu_sign:// 修改个性签名
				updateType = "signature";
				UPDATETYPE = UPDATE_SIGN;
				pWindow.showAtLocation(pwindowView, Gravity.BOTTOM, 0, 0);
				// 设置自动弹出输入键盘方式
				imm.showSoftInput(edit_input, InputMethodManager.SHOW_FORCED);
				edit_input.setText(txt_personinfomenu_sign.getText().toString().trim());
				edit_input.setSelection(edit_input.length());
				break;
			// Cancel closes the text popup; the dismiss listener then hides the keyboard.
			case R.id.txt_popupwindow_cancel:// popup取消键
				pWindow.dismiss();
				break;
			// Confirm for the text popup; the entered text is posted under updateType and passed
			// as newData so the success branch picked by UPDATETYPE can show and store it.
			case R.id.txt_popupwindow_sure:// popup确定键
				String newdata = edit_input.getText().toString();
				if (updateType.equals("personCardID")) {
					// Accepts 15 or 18 characters: 14 or 17 digits followed by one digit or
					// letter, e.g. "11010519491231002X" matches, while 16 characters do not.
					Pattern IDNumPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
					Matcher IDNumMatcher = IDNumPattern.matcher(edit_input.getText().toString());
					// If the text fails the pattern or there is no network, nothing is sent, the
					// popup stays open and no message is shown.
					if (IDNumMatcher.matches()&&CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
						if (!TextUtils.isEmpty(newdata)) {
							RequestParams params = new RequestParams();
							params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
							params.addBodyParameter(updateType, newdata);
							upLoadUserInfo(params, Setting.BASE_URL + "/users/editUserByUserID.action", newdata);
						} else {
							ToastUtil.showToast(PersonInfoActivity.this, "请输入后再确定！");
						}
					} 
				}
				else{
					// All other text fields need only a network and non-empty text; empty input
					// shows a toast and keeps the popup open.
					if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
						if (!TextUtils.isEmpty(newdata)) {
							RequestParams params = new RequestParams();
							params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
							params.addBodyParameter(updateType, newdata);
							upLoadUserInfo(params, Setting.BASE_URL + "/users/editUserByUserID.action", newdata);
						} else {
							ToastUtil.showToast(PersonInfoActivity.this, "请输入后再确定！");
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads the "picturePath" extra each time the activity resumes; getIntent keeps returning the
	 * same intent, so the steps below run again on every resume while that extra is present.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// getExtras is checked first because an intent with no extras at all has nothing to read.
		if (getIntent().getExtras() != null) {
			photoURL = getIntent().getStringExtra("picturePath");
			if (photoURL != null) {
				// Waits for a pre-draw pass so person_portrait has its laid-out width and height,
				// which computeScale needs to pick a sample size.
				person_portrait.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@SuppressLint("NewApi")
					@Override
					public boolean onPreDraw() {
						// Removes the listener first so the decode and upload run once per
						// registration and not on every frame.
						person_portrait.getViewTreeObserver().removeOnPreDrawListener(this);
						// 实现上传图片功能

						Bitmap bitmap = null;
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode only fills options with the image size and returns no
						// bitmap, so the full image is not loaded into memory.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(photoURL, options);
						// The sample size comes from the file's size and the view's size; a larger
						// value decodes a smaller bitmap.
						int scale = ImageUtils.computeScale(options, person_portrait.getWidth(),
								person_portrait.getHeight());
						// 这里一定要将其设置回false，因为之前我们将其设置成了true
						options.inSampleSize = scale;
						// Must be false again so the second decode returns pixels instead of only
						// bounds.
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(photoURL, options);
						// An unreadable or missing file decodes to null; the method then returns
						// without changing the portrait or uploading.
						if (bitmap == null) {
							return true;
						}
						person_portrait.setImageBitmap(bitmap);

						// getByteCount reports the decoded bitmap's memory size, which depends on
						// the sample size picked above.
						Log.i("infog", "修改头像Size：" + bitmap.getByteCount());

						// 创建临时目录
						File file = getDiskCacheDir(PersonInfoActivity.this, "familyphoto/temp");
						// The temp folder is created under the app cache on first use.
						if (!file.exists()) {
							file.mkdirs();
						}
						// 临时文件名
						String imageName = String.valueOf((new Date()).getTime()) + ".png";
						// 将图片写入临时文件
						try {
							// The file name is the current time in milliseconds plus ".png", so
							// each pick gets a new file.
							File image = new File(file, imageName);
							// 输出文件流
							FileOutputStream outputStream = new FileOutputStream(image);
							// PNG is lossless, so the quality value 100 has no effect on the
							// output; write errors are printed and the upload below still runs
							// with whatever path was built.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
							outputStream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 上传图片
						UploadFileUtil.UploadFile(file.getPath() + File.separator + imageName,
								new IUploadFileCallBack() {

									@Override
									public void uploadFileCallBack(String result) {
										// The upload callback returns the literal "failed" on
										// failure; any other value is taken as the server's photo
										// reference and posted as the user's photo field.
										if (!result.equals("failed")) {
											// 提交头像
											RequestParams params = new RequestParams();
											params.addBodyParameter("userID", String.valueOf(setting.getLoginInfo().getId()));
											params.addBodyParameter("photo", result);
											// The photo field is posted only with a network;
											// otherwise the uploaded file is not linked to the
											// user.
											if (CheckNetwork.isNetworkConnected(PersonInfoActivity.this)) {
												upLoadUserHeader(params, Setting.BASE_URL + "/users/editUserByUserID.action", result);
											}
										}
									}

								});
						return true;
					}
				});
			}
		}
	}

	/**
	 * Posts the new photo reference; on success stores it in LoginInfo and in shared preferences
	 * and reloads the portrait from the server, and on failure shows a toast and reloads the old
	 * stored photo.
	 */
	private void upLoadUserHeader(RequestParams params, String url, final String pUrl) {
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response body is not read; any HTTP success counts as saved.
				LoginInfo info = setting.getLoginInfo();
				info.setPhoto(pUrl);
				setting.setLoginInfo(info);
				SharedPreferencesUtils spu = new SharedPreferencesUtils(PersonInfoActivity.this);
				// The updated LoginInfo is written as JSON under the user's phone, both as that
				// user's record and as the last signed-in user, so the new photo persists beyond
				// this screen.
				spu.updateUserInfo(setting.getLoginInfo().getPhone(), JSON.toJSONString(setting.getLoginInfo()));
				spu.signLastUser(setting.getLoginInfo().getPhone(), JSON.toJSONString(setting.getLoginInfo()));
				// Reloads from the server at a fixed width of 200 with the new reference,
				// replacing the locally decoded bitmap shown in onResume.
				ImageLoader.getInstance().displayImage(
						Setting.BASE_DOWNLOAD_URL + setting.getLoginInfo().getPhoto() + "&width=" + 200 + "&fileType=image",
						person_portrait, displayOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									person_portrait.setImageBitmap(loadedImage);
								} else {
									person_portrait.setImageResource(R.drawable.img_header_s);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});

			}

			// On failure the locally decoded bitmap is replaced by the still-stored old photo, so
			// the screen matches what the server has.
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(PersonInfoActivity.this, "上传头像失败");
				ImageLoader.getInstance().displayImage(
						Setting.BASE_DOWNLOAD_URL + setting.getLoginInfo().getPhoto() + "&width=" + 200 + "&fileType=image",
						person_portrait, displayOptions);
			}

		});
	}

	/**
	 * @param params
	 * @param url
	 * @param newData
	 * @title upLoadUserInfo
	 * @description 提交修改的用户信息，成功后按UPDATETYPE更新界面和登录信息
	 */
	private void upLoadUserInfo(RequestParams params, String url, final String newData) {
		// Posts one profile change. The response body is not checked; any HTTP success counts, and
		// the UPDATETYPE value at that moment picks which LoginInfo field and view get newData.
		// The caller must set UPDATETYPE before calling and not change it until the response
		// arrives.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			// Runs on success only; every branch saves through setting.setLoginInfo so later reads
			// of getLoginInfo see the new value.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoginInfo info = setting.getLoginInfo();
				// UPDATETYPE is read when the response arrives, so opening a different editor
				// before it returns would apply newData to that other field.
				switch (UPDATETYPE) {
				case UPDATE_NAME:
					info.setNickName(newData);
					setting.setLoginInfo(info);
					nickName.setText(newData);
					break;
				case UPDATE_PERSONID:
					info.setPersonCardID(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_personid.setText(newData);
					break;
				// Picker branches also dismiss their own popup, since only pWindow is dismissed
				// for every type below.
				case UPDATE_SEX:
					pWindowSex.dismiss();
					// Stores the label "男"/"女" passed by clickButton, not the "M"/"F" code that
					// was posted.
					info.setSex(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_sex.setText(newData);
					break;
				case UPDATE_BLOOD:
					pWindowBloodType.dismiss();
					info.setBloodtype(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_bloodtype.setText(newData);
					break;
				case UPDATE_SIGN:
					info.setSignature(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_sign.setText(newData);
					break;
				case UPDATE_QQ:
					info.setQq(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_qq.setText(newData);
					break;
				case UPDATE_STAR:
					pWindowStar.dismiss();
					info.setConstellation(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_constellation.setText(newData);
					break;
				case UPDATE_ANIMAL:
					pWindowAnimal.dismiss();
					info.setZodiac(newData);
					setting.setLoginInfo(info);
					txt_personinfomenu_animals.setText(newData);
					break;
				case UPDATE_BIRTH:
					info.setBirthday(newData);
					setting.setLoginInfo(info);

					break;
				// Birthday change from the picker: stores the birthday and the zodiac and
				// constellation derived from it, then refreshes both text views, popup icons and
				// defaults through initZodiac and initConstellation.
				case UPDATE_ANIMAL_STAR:
					info.setBirthday(newData);
					info.setZodiac(DateUtil.getZodica(getDate(newData)));
					info.setConstellation(DateUtil.getConstellation(getDate(newData)));
					setting.setLoginInfo(info);
					// Derives the values again from newData; e.g. birthday "1990-05-20" passes
					// through getDate and the DateUtil helpers for each field.
					initZodiac(DateUtil.getZodica(getDate(newData)));
					initConstellation(DateUtil.getConstellation(getDate(newData)));
					break;
				}
				// Dismissing an already closed popup has no effect, so this can run for every
				// type.
				pWindow.dismiss();

			}

			// On failure nothing is changed: LoginInfo and the views keep the old value and any
			// open popup stays open.
			@Override
			public void onFailure(HttpException error, String msg) {
				switch (UPDATETYPE) {
				case UPDATE_PERSONID:
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * @param context
	 * @param uniqueName
	 * @return 应用缓存目录下的指定子目录
	 * @title getDiskCacheDir
	 */
	@SuppressLint("NewApi")
	public File getDiskCacheDir(Context context, String uniqueName) {
		// Returns a path under the app's internal cache directory without creating it; e.g.
		// "familyphoto/temp" becomes cache path + "/familyphoto/temp", and the caller runs mkdirs.
		String cachePath = context.getCacheDir().getPath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Only calls the default back behaviour, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
