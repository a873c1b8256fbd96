/*
 * Main screen: a left sliding menu plus a tagged home fragment, tied to the XMPP service. The
 * service is started once, bound in onResume and unbound in onPause. On connect, the activity
 * registers for status callbacks and logs in with the last saved user if the service is not
 * authenticated. A status of -1 unbinds and turns the "reconnect" preference off. After setup it
 * opens HomeRemindDialog when the user has no families, or only one with id 0. Pressing home
 * clears the saved mass-message lists.
 */
package com.norvolor.qinqingbao.activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.HomeFragment;
import com.norvolor.qinqingbao.fragment.NewMenuFragment;
import com.norvolor.qinqingbao.service.IConnectionStatusCallback;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SlidingFragmentActivity implements IConnectionStatusCallback{
	
	private SlidingMenu slidingMenu;
	/**
	 * Created once, and its receiver is stopped in onDestroy.
	 */
	private HomeKeyDown mHomeKeyDown;
	
	private LoginInfo loginInfo;
	private Setting setting;
	private List<FamilyInfo> infos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting the service, not just binding it, keeps it alive after onPause unbinds.
		this.startService(new Intent(this, XMMPPService.class));
		MyApplication.getApplication().addActivity(this);
		if (mHomeKeyDown == null) {
			mHomeKeyDown = new HomeKeyDown(this);
			mHomeKeyDown
					.setOnHomePressedListener(new HomeKeyDown.OnHomePressedListener() {
						@Override
						public void onHomePressed() {
							// 点击home键时清空群发消息记录
							clearSaveList();
						}
					});
			mHomeKeyDown.startReceiver();
		}
		
		// 禁用页面标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set the Above View
		setContentView(R.layout.content);
		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// customize the SlidingMenu
		slidingMenu = getSlidingMenu();
		// 设置滑动菜单的模式，LEFT左滑，RIGHT右滑，LEFT_RIGHT左右都可以滑
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// With touch mode NONE, swiping over the content does not open the menu.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		// 设置左滑页面 把侧滑栏添加给container
		NewMenuFragment newMenuFragment = new NewMenuFragment();
		// 把sliding添加给侧滑栏
		getSupportFragmentManager().beginTransaction().replace(R.id.menu, newMenuFragment, "MENU").commit();
		
		HomeFragment homeFragment = new HomeFragment();
		// The "HOME" tag is what getHomeFragment looks up.
		getSupportFragmentManager().beginTransaction().add(R.id.content_frame, homeFragment,"HOME").show(homeFragment).commit();
		
		setting = new Setting(this);
		infos = setting.getFamilyInfos();
		loginInfo = setting.getLoginInfo();
		
		// If either stored value is null, no dialog is shown.
		if(infos != null && loginInfo!=null){
			if(infos.size() == 0){
				Intent intent = new Intent(this,HomeRemindDialog.class);
				List<?> inviteInfos = new ArrayList<Object>();
				inviteInfos = loginInfo.getInviteList();
				// With no families, the dialog also receives the login info's invite list.
				intent.putExtra("inviteList", (Serializable)inviteInfos);
				startActivity(intent);
			}else if(infos.size() == 1 && infos.get(0).getId() == 0){
				Intent intent = new Intent(this,HomeRemindDialog.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 获得首页Fragment
	 */
	public HomeFragment getHomeFragment(){
		return (HomeFragment) getSupportFragmentManager().findFragmentByTag("HOME");
	}

	
	/**
	 * Time of the last back press, used to detect a second press.
	 */
	private long firstTime;
	private XMMPPService mXxService;

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		if (connectedState == -1) {
			unbindXMPPService();
			PreferenceUtils.setPrefBoolean(this, "reconnect", false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause keeps the callback registered only while the
		// screen is in the foreground.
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
			mXxService = ((XMMPPService.XXBinder) service).getService();
			// 注册监听
			mXxService.registerConnectionStatusCallback(MainActivity.this);
			if (!mXxService.isAuthenticated()) {
				SharedPreferencesUtils sharePrefrencesUtils = new SharedPreferencesUtils(
						MainActivity.this);
				LoginInfo user = sharePrefrencesUtils.getLastUser();
				// Credentials come from the last user saved in SharedPreferencesUtils.
				mXxService.Login(user.getPhone(), user.getPassword());
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 取消注册监听
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}

	};

	private void unbindXMPPService() {
		try {
			// Unbinding when not bound, for example in onPause after a -1 status already unbound,
			// throws IllegalArgumentException, which is ignored.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			return;
		}
	}

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
				+ Context.BIND_DEBUG_UNBIND);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mXxService != null) mXxService.logout();
		// Also removes every notification this app posted.
		mHomeKeyDown.stopReceiver();
		NotificationManager mNotificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
	}
	
	@Override
	public void onBackPressed() {
		// A press at 10000 ms followed by one at 12000 ms differs by 2000 < 3000, so the task
		// moves to the background. A single press only records the time.
		if (System.currentTimeMillis() - firstTime < 3000) {
			moveTaskToBack(true);
		} else {
			firstTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 用户点击home键清空群发消息记录
	 */
	protected void clearSaveList(){
		SharedPreferences sp = getSharedPreferences("mylist", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Both keys in the "mylist" file are reset to empty strings.
		edit.putString("mylistStr", "");
		edit.putString("mylistEnn", "");
		edit.commit();
	}
}
