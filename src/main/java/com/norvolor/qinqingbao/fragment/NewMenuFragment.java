/*
 * Builds the side-menu view of the sliding menu: a header with the user's photo, nickname and
 * phone, a rotating bar, a QR-code button, and rows that each open another activity through one
 * shared click listener. initView inflates the menu and the QR popup layout and finds every view.
 * initData then wraps that popup layout in a full-screen PopupWindow, wires the click and swipe
 * listeners and fills the header from the last stored login, so initView must run before initData.
 * onResume repaints the nickname and photo from the Setting login record each time the fragment
 * comes back to the front.
 */
package com.norvolor.qinqingbao.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.CollectionActivity;
import com.norvolor.qinqingbao.activity.FeedBackActivity;
import com.norvolor.qinqingbao.activity.FunctionActivity;
import com.norvolor.qinqingbao.activity.HelpActivity;
import com.norvolor.qinqingbao.activity.LoginSecondActivity;
import com.norvolor.qinqingbao.activity.PersonInfoActivity;
import com.norvolor.qinqingbao.activity.PublishHistory;
import com.norvolor.qinqingbao.activity.SettingActivity;
import com.norvolor.qinqingbao.activity.ShowRemindActivity;
import com.norvolor.qinqingbao.base.BaseFragment;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.zxing.EncodingHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NewMenuFragment extends BaseFragment{
	private ImageView userPhoto,rotateBar,two_dimension_code,image_qrcodelayout_qr;
	private TextView userName,userPhone,txt_person_info;
	private RelativeLayout remindLayout,wholeLayout,menuHeadLayout;
	private RelativeLayout collectLayout,historyLayout,functionLayout,helpLayout,adviceLayout;
	private RelativeLayout settingLayout;
	private LinearLayout exitLayout;
	private LoginInfo info;
	/**
	 * Caches in memory and on disk and honours EXIF orientation; the header photo loads in
	 * initData and onResume both use it.
	 */
	private DisplayImageOptions displayImageOptions=new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	/**
	 * Login record read for the QR content, the popup's name line and the onResume refresh; it is
	 * built in initView from the host activity.
	 */
	private Setting setting;
	private PopupWindow pWindow_code;// 弹出框
    private View pwindowView_code;// 弹出框布局视图
    
	@Override
	public View initView() {
		
		View view=View.inflate(activity, R.layout.new_menu, null);
		setting=new Setting(this.getActivity());
		menuHeadLayout=(RelativeLayout) view.findViewById(R.id.menu_head_layout);
		
		
		
		
		// The rotate_bar animation starts as soon as the view is built and does not depend on any
		// loaded data.
		Animation anim = AnimationUtils.loadAnimation( getActivity().getApplicationContext(), R.anim.rotate_bar);
		
		rotateBar = (ImageView)view.findViewById(R.id.rotate_bar);
		two_dimension_code=(ImageView) view.findViewById(R.id.two_dimension_code);
		
		rotateBar.startAnimation(anim);
		
		 // Tapping anywhere on the popup layout dismisses it; pWindow_code itself is only created
		 // in initData, which wraps this same view.
		 pwindowView_code = getActivity().getLayoutInflater().inflate(R.layout.layout_popupwindow_qrcode, null);
		 pwindowView_code.setOnClickListener(new View.OnClickListener() {
			 //点击去掉Popupwindow
			@Override
			public void onClick(View arg0) {
				pWindow_code.dismiss();
			}
		});
		 image_qrcodelayout_qr=(ImageView) pwindowView_code.findViewById(R.id.image_qrcodelayout_qr);
		 txt_person_info=(TextView) pwindowView_code.findViewById(R.id.txt_person_info);
		// The QR button gets the shared listener here, while the photo and menu rows are wired
		// later in initData.
		two_dimension_code.setOnClickListener(click);
		
		userPhoto=(ImageView) view.findViewById(R.id.user_photo);
		userName=(TextView) view.findViewById(R.id.user_name);
		userPhone=(TextView) view.findViewById(R.id.user_phone);
		wholeLayout=(RelativeLayout) view.findViewById(R.id.whole_menu);
		
		remindLayout=(RelativeLayout) view.findViewById(R.id.menu_remind);
		collectLayout=(RelativeLayout) view.findViewById(R.id.menu_collect);
		historyLayout=(RelativeLayout) view.findViewById(R.id.menu_history);
		functionLayout=(RelativeLayout) view.findViewById(R.id.menu_function);
		helpLayout=(RelativeLayout) view.findViewById(R.id.menu_help);
		adviceLayout=(RelativeLayout) view.findViewById(R.id.menu_advice);
		settingLayout=(RelativeLayout) view.findViewById(R.id.menu_setting);
		exitLayout=(LinearLayout) view.findViewById(R.id.exit_layout);
		
		return view;
	}

	/**
	 * Relies on initView having run: it uses pwindowView_code and every view field found there.
	 */
	@Override
	public void initData() {
		
		/**
		 * 初始化PopupWindow
		 */
		pWindow_code = new PopupWindow(pwindowView_code, -1,
                -1);
		// The -1 width and height passed above are MATCH_PARENT, so the popup covers the whole
		// window; it also resizes for the soft keyboard.
		pWindow_code.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pWindow_code.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		// 使菜单外的地方可点击
		pWindow_code.setBackgroundDrawable(new BitmapDrawable());
		pWindow_code.setOutsideTouchable(true);
		// Being focusable with a background drawable lets a Back press or an outside touch close
		// the popup.
		pWindow_code.setFocusable(true);
		SharedPreferencesUtils sharePrefrencesUtils = new SharedPreferencesUtils(activity);
		// The header name, phone and photo set below come from this stored record, not from the
		// Setting login record used by onResume.
		info=sharePrefrencesUtils.getLastUser();//获得最后一次登录信息
		
		
		userPhoto.setOnClickListener(click);
		remindLayout.setOnClickListener(click);
		collectLayout.setOnClickListener(click);
		historyLayout.setOnClickListener(click);
		functionLayout.setOnClickListener(click);
		helpLayout.setOnClickListener(click);
		adviceLayout.setOnClickListener(click);
		settingLayout.setOnClickListener(click);
		exitLayout.setOnClickListener(click);
		// Swipe-left-to-close. x is the finger's position at DOWN and newX its last MOVE position
		// (or the DOWN position when there was no move).
		// On UP, a leftward travel over 100 px toggles the sliding menu: down at 400 and last move
		// at 250 gives 150, so it toggles. Returning true consumes every event on the whole menu
		// layout.
		wholeLayout.setOnTouchListener(new View.OnTouchListener() {
			private int x;
			private int newX;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {  
                case MotionEvent.ACTION_DOWN: 
                	
                	x = (int) event.getX();   
                	newX = x;
                    break;  
                case MotionEvent.ACTION_UP:  
                	if(x-newX>100){
                		activity.getSlidingMenu().toggle();
                	}
                	break;  
                case MotionEvent.ACTION_MOVE:  
                	newX = (int) event.getX();  
                	break;  
				}
                return true;  
			}
		});
		
		// The photo URL is BASE_DOWNLOAD_URL plus the stored photo value, with width from
		// Setting.person_value_b and fileType=image appended as query parameters. A completed load
		// with no bitmap falls back to img_header_s; the start, failure and cancel callbacks do
		// nothing.
		ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL+info.getPhoto()+"&width="+Setting.person_value_b+"&fileType=image", userPhoto, displayImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				if (arg2!=null) {
					userPhoto.setImageBitmap(arg2);
				}else{
					userPhoto.setImageResource(R.drawable.img_header_s);
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		userName.setText(info.getNickName());
		userPhone.setText(info.getPhone());
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		
		
	}
	
	/**
	 * One listener for the QR button, the header photo and every menu row, dispatched by view id;
	 * an id not listed reaches default and nothing happens.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_photo:
				startActivity(new Intent(activity,PersonInfoActivity.class));
				break;
			case R.id.two_dimension_code:
				try {
					// The popup is shown only after the QR bitmap is built. If generating it throws,
					// the exception is only logged and the popup is not opened.
					// The QR content is the fixed prefix "Norvolor_" followed by the logged-in user's
					// id.
					String contentString = "Norvolor_" + setting.getLoginInfo().getId();
					if (!contentString.equals("")) {
						// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（200*200）
						Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 200);
						image_qrcodelayout_qr.setImageBitmap(qrCodeBitmap);
						txt_person_info.setText("姓名："+setting.getLoginInfo().getNickName());
						// Gravity.FILL at offset 0,0 shows the full-screen popup; the name line
						// uses the same Setting login record as the QR content.
						pWindow_code.showAtLocation(pwindowView_code, Gravity.FILL, 0, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.menu_remind:
				startActivity(new Intent(getActivity(),ShowRemindActivity.class));
				break;
			case R.id.menu_collect:
				startActivity(new Intent(getActivity(),CollectionActivity.class));
				break;
			case R.id.menu_history:
				startActivity(new Intent(getActivity(),PublishHistory.class));
				break;
			case R.id.menu_function:
				startActivity(new Intent(getActivity(),FunctionActivity.class));
				break;
			case R.id.menu_help:
				startActivity(new Intent(getActivity(),HelpActivity.class));
				break;
			case R.id.menu_advice:
				startActivity(new Intent(getActivity(),FeedBackActivity.class));
				break;
			case R.id.menu_setting:
				startActivity(new Intent(getActivity(),SettingActivity.class));
				break;
			// Exit opens the second login screen and finishes the host activity, so Back does not
			// lead back to this menu.
			case R.id.exit_layout:
				startActivity(new Intent(activity, LoginSecondActivity.class));
				activity.finish();
				break;
			default:
				break;
			}
		}
	};

	
	
	/**
	 * Runs every time the fragment returns to the front, so a nickname or photo changed while
	 * another screen was open is shown again. The phone line is not refreshed here, and nothing is
	 * repainted when Setting has no login record.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferencesUtils sharePrefrencesUtils = new SharedPreferencesUtils(activity);
		info=sharePrefrencesUtils.getLastUser();//获得最后一次登录信息
		
		if(setting.getLoginInfo()!=null){
			userName.setText(setting.getLoginInfo().getNickName());
			ImageLoader.getInstance().displayImage(Setting.BASE_DOWNLOAD_URL+setting.getLoginInfo().getPhoto()+"&width="+Setting.person_value_b+"&fileType=image", userPhoto, displayImageOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					// Same fallback as in initData: a completed load without a bitmap shows
					// img_header_s.
					if (arg2!=null) {
						userPhoto.setImageBitmap(arg2);
					}else{
						userPhoto.setImageResource(R.drawable.img_header_s);
					}
					
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
			
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
