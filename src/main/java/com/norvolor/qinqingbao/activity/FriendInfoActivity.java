/*
 * Shows another user's profile. onCreate finds the views and, when a network connection is
 * present, posts the requested userId and the logged-in user's id to the detail endpoint. The JSON
 * reply is parsed into the shared data field and spread over the text views, the header image and
 * a row of picture thumbnails. A full-screen popup holding a QR code of the displayed id text is
 * built in onCreate and shown from clickButton, which also opens a chat from data once it has
 * loaded. initViews must run before that popup is built because it inflates the popup's content
 * view.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FriendInfoBean;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.zxing.EncodingHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 好友信息界面
 */
public class FriendInfoActivity extends Activity {
	private ImageLoader imageLoader = ImageLoader.getInstance();//异步加载获取网络图片
	/**
	 * Built in onCreate for the header image; the picture loop in onSuccess replaces it with a
	 * rounded-corner variant, so later loads through this field use whichever was set last.
	 */
	private DisplayImageOptions options = null;//图片加载参数配置
	
	//**************控件****************
	private ImageView img_friendinfo_header;
	private TextView txt_friendinfo_nickname;
	private TextView txt_friendinfo_phone;
	private TextView txt_friendinfo_id;
	private TextView txt_friendinfo_sent;
	private TextView txt_friendinfo_sign;
	private LinearLayout layout_friendinfo_piccontailer;
	
	/**
	 * Detail endpoint that getFriendInfoJson posts to.
	 */
	private String url_info = Setting.BASE_URL + "/users/queryUserDetail.action";
	/**
	 * Download prefix; relative paths from the response are appended to it directly, so a photoUrl
	 * of a/b.jpg yields ...fileDownload?path=/a/b.jpg.
	 */
	private String head = Setting.BASE_URL + "/fileDownload?path=/";
	private HttpUtils httpUtils;
	private Setting setting;
	private Context mContext = null;
	/**
	 * Stays null until onSuccess parses a response; the chat case in clickButton checks this
	 * before reading it.
	 */
	private FriendInfoBean data = null;
	
	//弹出二维码
	private ImageView image_qrcodelayout_qr;
	private TextView txt_person_info;
	private ImageView id_showQr;
	private PopupWindow pWindow;
	private View pwindowView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		setContentView(R.layout.activity_friendinfo);
		setting = new Setting(this);
		mContext = this;
		httpUtils = new HttpUtils();
		// Must come before the PopupWindow is created below, since it inflates pwindowView, which
		// the popup wraps.
		initViews();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)// 设置图片加载前显示重置图片
				.build();
		
		// A missing extra defaults to 0, and that value is still sent as the userId parameter.
		int userId = getIntent().getIntExtra("userId", 0);
		
		// Without a connection no request is made, so the views keep their layout defaults and the
		// chat entry stays hidden.
		if (CheckNetwork.isNetworkConnected(this)) {
			//访问网络，获得个人信息
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", String.valueOf(userId));
			// searchUserId carries the logged-in user's id, read from the login info that Setting
			// stores.
			params.addBodyParameter("searchUserId", String.valueOf(setting.getLoginInfo().getId()));
			//解析json
			getFriendInfoJson(params, url_info);
		}
		
		//弹出二维码
		pWindow = new PopupWindow(pwindowView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		pWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// With a background drawable set, plus outside-touchable and focusable, the popup can be
		// closed by touching outside it or pressing back.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		
	}

	/** 
	 * 初始化组件
	 */
	 private void initViews() {
		 img_friendinfo_header = (ImageView)findViewById(R.id.img_friendinfo_header);
		 txt_friendinfo_nickname = (TextView) findViewById(R.id.txt_friendinfo_nickname);
		 txt_friendinfo_phone = (TextView) findViewById(R.id.txt_friendinfo_phone);
		 txt_friendinfo_id = (TextView) findViewById(R.id.txt_friendinfo_id);
		 txt_friendinfo_sent = (TextView) findViewById(R.id.txt_friendinfo_sent);
		 txt_friendinfo_sign = (TextView) findViewById(R.id.txt_friendinfo_sign);
		 txt_friendinfo_more = (TextView) findViewById(R.id.txt_friendinfo_more);
		 txt_sex = (TextView) findViewById(R.id.txt_sex);
		 txt_birthday = (TextView) findViewById(R.id.txt_birthday);
		 txt_zodiac = (TextView) findViewById(R.id.txt_zodiac);
		 constellation = (TextView) findViewById(R.id.constellation);
		 txt_bloodtype = (TextView) findViewById(R.id.txt_bloodtype);
		 layout_friendinfo_piccontailer = (LinearLayout) findViewById(R.id.layout_friendinfo_piccontailer);
		 more_info = (LinearLayout) findViewById(R.id.more_info);
		 
		 //不显示
		 txt_friendinfo_sent.setVisibility(View.GONE);
		 
		 //弹出二维码
		pwindowView = getLayoutInflater().inflate(R.layout.layout_popupwindow_qrcode, null);
		//点击其他地方消失
		pwindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pWindow.dismiss();
			}
		});
		image_qrcodelayout_qr = (ImageView) pwindowView.findViewById(R.id.image_qrcodelayout_qr);
		image_qrcodelayout_qr = (ImageView) pwindowView.findViewById(R.id.image_qrcodelayout_qr);
		txt_person_info = (TextView)pwindowView.findViewById(R.id.txt_person_info);
		// This button sits in the activity layout, not in the popup.
		id_showQr = (ImageView) findViewById(R.id.id_showQr);
	}
	/**
	 * 请求并解析好友信息Json
	 * @param params 请求参数
	 * @param url 请求地址
	 */
	public void getFriendInfoJson(RequestParams params,String url){
		// Asynchronous POST, so the views are filled only when the callback runs after the
		// response arrives.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					// An exception anywhere in this block, such as a null field, stops the
					// remaining view updates and is swallowed by the catch below.
					data = JSON.parseObject(json, FriendInfoBean.class);
					// An empty photoUrl skips the header load; otherwise width=200 and
					// fileType=image are added, e.g. a.jpg gives
					// ...path=/a.jpg&width=200&fileType=image.
					if (!data.getPhotoUrl().equals("")) {
						imageLoader.displayImage(head+data.getPhotoUrl()+"&width="+"200"+"&fileType="+"image", img_friendinfo_header,
								options);
					}
					txt_friendinfo_sent.setVisibility(View.VISIBLE);
					txt_friendinfo_nickname.setText(data.getNickName());				
					txt_friendinfo_phone.setText(data.getPhoneNum());			
					// Any gender value other than M, including an empty string, is shown as
					// female.
					if (data.getGender().equals("M")) {
						txt_sex.setText("男");
					} else {
						txt_sex.setText("女");
					}
					txt_birthday.setText(data.getBirthday());
					txt_zodiac.setText(data.getZodiac());
					constellation.setText(data.getConstellation());
					txt_bloodtype.setText(data.getBloodtype());
					// The id shows as Norvolor_ followed by the number, e.g. 42 becomes
					// Norvolor_42; this text is what the QR code later encodes.
					txt_friendinfo_id.setText("Norvolor_" + String.valueOf(data.getId()));
					txt_friendinfo_sign.setText(data.getSignature());
					txt_person_info.setText("姓名：" + data.getNickName());
					List<String> pics = data.getPics();
					// Each picture path gets its own inflated ImageView, appended in list order;
					// an empty list adds nothing.
					for (int i = 0; i < pics.size(); i++) {
						ImageView img = (ImageView)getLayoutInflater().inflate(R.layout.img_persondetail_historypic, layout_friendinfo_piccontailer, false);
						// Rounded corners with radius 10; this overwrites the shared options field
						// rather than a local.
						options = new DisplayImageOptions.Builder().cacheInMemory(true)
								.cacheOnDisk(true).considerExifParams(true)
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)// 设置图片加载前显示重置图片
								.displayer(new RoundedBitmapDisplayer(10))// 设置为圆角
								.build();
						// Unlike the header, picture URLs get no width or fileType parameters.
						imageLoader.displayImage(head+pics.get(i), img, options);
						layout_friendinfo_piccontailer.addView(img);
					}
				} catch (Exception e) {					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	//****************点击事件******************
	public void clickButton(View view){
		switch (view.getId()) {
		//返回
		case R.id.img_friendinfo_back:
			finish();
			break;
		//二维码
		case R.id.id_showQr:
			try {
				// The popup is shown before the code is generated; when the id text is empty no
				// new bitmap is set.
				pWindow.showAtLocation(pwindowView,Gravity.FILL,0,0);
				
				String contentString = txt_friendinfo_id.getText().toString();//内容
		        if(!TextUtils.isEmpty(contentString))
		        {
		            //根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（350*350）
		            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 350);
		            image_qrcodelayout_qr.setImageBitmap(qrCodeBitmap);
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		//详细信息
		case R.id.txt_friendinfo_more:
			// Hides the link and reveals the more_info block; nothing here collapses it again.
			txt_friendinfo_more.setVisibility(View.GONE);
			more_info.setVisibility(View.VISIBLE);
			break;
		//发起聊天
		case R.id.txt_friendinfo_sent:
			// The null check keeps a chat from starting before the profile loads; the copied
			// fields travel to SingleChatActivity as the user extra.
			if (data != null) {
				Intent intent = new Intent();
				Person person = new Person();
				person.setName(data.getNickName());
				person.setGroupId(data.getGroupId());
				person.setGroupType(data.getGroupType());
				person.setIsRemind(data.getIsRemind());
				person.setPhone(data.getPhoneNum());
				person.setPhoto(data.getPhotoUrl());
				person.setId(data.getId());
				intent.setClass(this, SingleChatActivity.class);
				intent.putExtra("user", person);
				startActivity(intent);
			}
			break;
		//取消popupwindow信息显示
		case R.id.img_titlemore_back:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Assigned only by showPopupWindow, which creates a new window on each call.
	 */
	PopupWindow popupWindow;
	private TextView txt_personinfomenu_personid;
	private TextView txt_personinfomenu_qq;
	private TextView txt_personinfomenu_sign;
	private TextView txt_personinfomenu_sex;
	private TextView txt_personinfomenu_animals;
	private TextView txt_personinfomenu_constellation;
	private TextView txt_personinfomenu_bloodtype;
	private TextView txt_personinfomenu_birth;
	private ImageView imageView_personinfo_uptotop;
	private TextView txt_friendinfo_more;
	private LinearLayout more_info;
	/**
	 * Detail views filled by onSuccess from data.
	 */
	private TextView txt_sex;
	private TextView txt_birthday;
	private TextView txt_zodiac;
	private TextView constellation;
	private TextView txt_bloodtype;
	
	/**
	 * 弹出关于popupwindow显示信息
	 * @param view 作为显示位置参照的视图
	 */
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.menu_personinfo, null);
		// These views come from a freshly inflated menu_personinfo layout, and the filling below
		// reads data, so data must be non-null before this method runs.
		txt_personinfomenu_personid = (TextView)contentView.findViewById(R.id.txt_personinfomenu_personid);
		txt_personinfomenu_qq = (TextView)contentView.findViewById(R.id.txt_personinfomenu_qq);
		txt_personinfomenu_sign = (TextView)contentView.findViewById(R.id.txt_personinfomenu_sign);
		txt_personinfomenu_sex = (TextView)contentView.findViewById(R.id.txt_personinfomenu_sex);
		txt_personinfomenu_animals = (TextView)contentView.findViewById(R.id.txt_personinfomenu_animals);
		txt_personinfomenu_constellation = (TextView)contentView.findViewById(R.id.txt_personinfomenu_constellation);
		txt_personinfomenu_bloodtype = (TextView)contentView.findViewById(R.id.txt_personinfomenu_bloodtype);
		txt_personinfomenu_birth = (TextView)contentView.findViewById(R.id.txt_personinfomenu_birth);
		imageView_personinfo_uptotop = (ImageView)contentView.findViewById(R.id.imageView_personinfo_uptotop);
		// Full-screen window around the menu content, shown at the bottom of the given view once
		// its texts are set.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// 处理popupwindow 显示内容
		if (data.getGender().equals("M")) {
			txt_personinfomenu_sex.setText("男");
		}else {
			txt_personinfomenu_sex.setText("女");
		}
		txt_personinfomenu_birth.setText(data.getBirthday());
		txt_personinfomenu_animals.setText(data.getZodiac());
		txt_personinfomenu_constellation.setText(data.getConstellation());
		txt_personinfomenu_bloodtype.setText(data.getBloodtype());
		
		txt_personinfomenu_sign.setText(data.getSignature());
		
		// The up arrow closes this popup.
		imageView_personinfo_uptotop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// 设置好参数之后再show
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
}
