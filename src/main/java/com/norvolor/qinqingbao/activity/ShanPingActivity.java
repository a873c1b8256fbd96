/*
 * Splash screen that plays an intro animation, checks the network, and asks the server whether a
 * newer client version exists. HTTP callbacks post NOUPDATE, UPDATE, EXCEPTION or LOADING codes to
 * a main-thread handler. That handler shows an update dialog, shows download progress, or calls
 * showHomeActivity. showHomeActivity keeps the splash up for at least 3.5 s, then show() picks one
 * of three routes: the guide, the login screens, or an automatic login against the HTTP server and
 * the bound chat service. A 25 s watcher thread sends the user back to a login screen if the
 * service never reports a connection, which would otherwise move on to MainActivity.
 */
package com.norvolor.qinqingbao.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IConnectionStatusCallback;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.service.XMMPPService.XXBinder;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ShanPingActivity extends Activity implements IConnectionStatusCallback {
	/**
	 * Set in onCreate; showHomeActivity measures elapsed splash time from here.
	 */
	private long startTime;
	private SharedPreferences preferences;
	/**
	 * Launch counter read from the "count" preferences; 0 means the guide has never been shown.
	 */
	private int count;
	/**
	 * Reads the first-login flag and the last saved user, and clears temporary data at startup.
	 */
	private SharedPreferencesUtils utils = new SharedPreferencesUtils(this);
	private String phone, password;
	private HttpUtils	 http;
	private RequestParams params;
	private AlertDialog dialog;
	private String updateUrl;
	private String newVersion = "";
	private String versionDesc = "";
	private HttpHelper helper;
	private Setting setting;
	/**
	 * Shared by every callback; each one calls Message.obtain() before filling it in and sending
	 * it.
	 */
	private Message msg;
	private TextView tv_download_progress;
	private ProgressBar pb_download_progress;
	private ImageView iv;
	private AnimationDrawable animationDrawable_bg;
	private ImageView jia, jiu, yao, zai, yi, qi, sp_line;
	/**
	 * Message codes for handler; checkVersion and the download callbacks use the literals 0 to 3,
	 * which match these.
	 */
	private static final int NOUPDATE = 0;
	private static final int UPDATE = 1;
	private static final int EXCEPTION = 2;
	private static final int LOADING = 3;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint({ "InflateParams", "ShowToast" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOUPDATE:
				showHomeActivity();
				break;
			case UPDATE:
				dialog = new AlertDialog.Builder(ShanPingActivity.this).create();
				dialog.show();
				LayoutInflater inflater = LayoutInflater
						.from(ShanPingActivity.this);
				View layoutView = inflater.inflate(R.layout.version_dialog, null);
				
				//显示版本号
				TextView shanping_newversion = (TextView)layoutView.findViewById(R.id.shanping_newversion);
				shanping_newversion.setText("发现新版本：V"+newVersion);
				//循环输出新版本描述
				LinearLayout shanping_versiondiv = (LinearLayout)layoutView.findViewById(R.id.shanping_versiondiv);
				if(versionDesc!=null&&!"".equals(versionDesc)){
					// The server separates description items with "!"; for example, "Faster!Fixes"
					// gives ["Faster","Fixes"]. String.split also drops trailing empty items, so
					// "a!b!" still gives two.
					String[] descs = versionDesc.split("!");
					// The counter is 1-based so it can serve as the displayed number; the loop
					// shows "1、Faster" and "2、Fixes" by reading descs[i-1].
					for (int i = 1; i < descs.length+1; i ++) {  
						TextView txt = new TextView(ShanPingActivity.this);  
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						param.setMargins(20, 20, 0, 0);
						txt.setLayoutParams(param);
						txt.setText(i+("、")+descs[i-1]);
						txt.setTextColor(Color.parseColor("#666666"));
						txt.setTextSize(17);
						shanping_versiondiv.addView(txt);
					}  
				}
				
				DisplayMetrics dm = new DisplayMetrics();
				dm = getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels;
				// Makes the dialog 90% of the screen width; for example, 1080 px gives 972 px.
				layoutView.setMinimumWidth((int)(screenWidth*0.9));
				// Set after show(), because an AlertDialog installs its own content when first
				// shown, and that would replace a view set earlier.
				dialog.setContentView(layoutView);
				dialog.setCanceledOnTouchOutside(false);
				TextView cancle_textView = (TextView) layoutView.findViewById(R.id.cancel);
				TextView ok_textView = (TextView) layoutView.findViewById(R.id.ok);
				cancle_textView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Declining the update carries on to the normal startup route.
						showHomeActivity();
						dialog.dismiss();
					}
				});
				ok_textView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Accepting starts the download; progress comes back as LOADING messages.
						update();
						dialog.dismiss();
					}
				});
				
				break;
			case EXCEPTION:
				showHomeActivity();
				break;
			case LOADING:
				// arg1 holds the 0 to 100 percentage computed in onLoading.
				int curr = msg.arg1;
				tv_download_progress.setText(curr + "%");
				pb_download_progress.setProgress(curr);
				break;
			}
		};
	};
	
	@SuppressLint("ShowToast")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Older systems and narrow screens only get a warning toast; startup continues in both
		// cases.
		if (Build.VERSION.SDK_INT < 14) {
			ToastUtil.showToast(this, "亲，你的系统版本略低~赶快升级到4.0以上吧");
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		if (screenWidth < 720) {
			ToastUtil.showToast(this, "亲，你的手机屏幕适配不足以支持最佳的体验效果~");
		}

		setting=new Setting(this);
		startTime = System.currentTimeMillis();
		// requestWindowFeature must run before setContentView, or the framework throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shanping);
		
		tv_download_progress = (TextView) findViewById(R.id.tv_download_progress);
		pb_download_progress = (ProgressBar) findViewById(R.id.pb_download_progress);
		
		utils.clearTemp();
		
		//逐帧背景动画
		iv = (ImageView) findViewById(R.id.iv);
		// The frame animation defined by R.anim.animation_sp is the background; the cast works
		// because that resource is an animation-list.
		iv.setImageResource(R.anim.animation_sp);
		animationDrawable_bg = (AnimationDrawable) iv.getDrawable();
		animationDrawable_bg.start();
		
		//引入动画
		jia = (ImageView) findViewById(R.id.jia);
		jiu = (ImageView) findViewById(R.id.jiu);
		yao = (ImageView) findViewById(R.id.yao);
		zai = (ImageView) findViewById(R.id.zai);
		yi = (ImageView) findViewById(R.id.yi);
		qi = (ImageView) findViewById(R.id.qi);
		sp_line = (ImageView) findViewById(R.id.sp_line);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		
		//透明度渐增
		AlphaAnimation mA_1 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation mA_2 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation mA_3 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation mA_4 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation mA_5 = new AlphaAnimation(0.0f, 1.0f);
		AlphaAnimation mA_6 = new AlphaAnimation(0.0f, 1.0f);
		//平移从下到上
		TranslateAnimation mTa_01 = new TranslateAnimation(0f, 0f, heightPixels, 0f);
		TranslateAnimation mTa_02 = new TranslateAnimation(0f, 0f, heightPixels, 0f);
		TranslateAnimation mTa_03 = new TranslateAnimation(0f, 0f, heightPixels, 0f);
		TranslateAnimation mTa_04 = new TranslateAnimation(0f, 0f, heightPixels, 0f);
		TranslateAnimation mTa_05 = new TranslateAnimation(0f, 0f, heightPixels, 0f);
		TranslateAnimation mTa_06 = new TranslateAnimation(0f, 0f, heightPixels, 0f);
		
		// false means each child animation keeps its own interpolator instead of sharing the
		// set's.
		AnimationSet set_1 = new AnimationSet(false);
		AnimationSet set_2 = new AnimationSet(false);
		AnimationSet set_3 = new AnimationSet(false);
		AnimationSet set_4 = new AnimationSet(false);
		AnimationSet set_5 = new AnimationSet(false);
		AnimationSet set_6 = new AnimationSet(false);
		
		mA_1.setDuration(500);
		mA_2.setDuration(800);
		mA_3.setDuration(1100);
		mA_4.setDuration(1400);
		mA_5.setDuration(1700);
		mA_6.setDuration(2000);
		
		mTa_01.setDuration(500);
		mTa_02.setDuration(800);
		mTa_03.setDuration(1100);
		mTa_04.setDuration(1400);
		mTa_05.setDuration(1700);
		mTa_06.setDuration(2000);
		
		set_1.addAnimation(mA_1);
		set_1.addAnimation(mTa_01);
		set_2.addAnimation(mA_2);
		set_2.addAnimation(mTa_02);
		set_3.addAnimation(mA_3);
		set_3.addAnimation(mTa_03);
		set_4.addAnimation(mA_4);
		set_4.addAnimation(mTa_04);
		set_5.addAnimation(mA_5);
		set_5.addAnimation(mTa_05);
		set_6.addAnimation(mA_6);
		set_6.addAnimation(mTa_06);
		
		jia.startAnimation(set_1);
		jiu.startAnimation(set_2);
		yao.startAnimation(set_3);
		zai.startAnimation(set_4);
		yi.startAnimation(set_5);
		qi.startAnimation(set_6);
		
		// Hooked to set_6 because it is the longest (2000 ms), so the line appears only after the
		// last image has landed.
		set_6.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				sp_line.setVisibility(View.VISIBLE);
			}
		});
		// Offline: the update check, the service and the timeout are all skipped. A first login,
		// or a missing last user, goes to LoginActivity; otherwise it goes to LoginSecondActivity.
		if (!isNetworkConnected()) {
			ToastUtil.showToast(this, "亲~您的手机还没有联网，火速去设置吧！");
			Intent intent = null;
			if (utils.isFirstLogin()) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				if(new SharedPreferencesUtils(this).getLastUser()==null){
					intent = new Intent(this, LoginActivity.class);
				}else{
					intent = new Intent(this, LoginSecondActivity.class);
				}
			}
			startActivity(intent);
			finish();
		} else {
			preferences = getSharedPreferences("count", MODE_WORLD_READABLE);
			// The counter comes from a preferences file separate from the one utils uses.
			count = preferences.getInt("count", 0);
			http = new HttpUtils();
			// Version check and APK download share this client and its 10 s timeout.
			http.configTimeout(10000);
			params = new RequestParams();
			helper=new HttpHelper(this);
			// 检测更新
			PackageManager manager = getPackageManager();
			try {
				// The installed versionName is what the server compares against.
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				String versionName = info.versionName;
				int versionCode = info.versionCode;
				checkVersion(versionCode, versionName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			// The service is started as well as bound, so it keeps running after onDestroy unbinds
			// it.
			startService(new Intent(this, XMMPPService.class));
			bindXMPPService();
			// The watcher is only created here; show() starts it right before the automatic login
			// request.
			mLoginOutTimeProcess = new ConnectionOutTimeProcess();
		}
	}

	/**
	 * Posts versionName with clientOper=1. In the reply, flg "1" means up to date, so NOUPDATE is
	 * sent. flg "0" stores url, version and clientDesc and sends UPDATE. Any other flg, a missing
	 * key (JSONException) or a non-string value (ClassCastException) sends EXCEPTION.
	 */
	public void checkVersion(final int versionCode, String versionName) {
		if (!isNetworkConnected()) {
			ToastUtil.showToast(this, "亲~您的手机还没有联网，火速去设置吧！");
			Intent intent = null;
			if (utils.isFirstLogin()) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, LoginSecondActivity.class);
				
			}
			startActivity(intent);
			finish();
		}
		params.addBodyParameter("versionName", versionName);
		params.addBodyParameter("clientOper", "1");
		http.send(HttpMethod.POST, Setting.BASE_URL
				+ "/clientVersion/getVersion.action?", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							String flg = (String) json.get("flg");
							if ("1".equals(flg)) {// 不用更新
								msg = Message.obtain();
								msg.what = 0;
							} else if ("0".equals(flg)) {// 有新版本可用
								updateUrl = (String) json.get("url");
								newVersion = (String) json.get("version");
								versionDesc = (String) json.get("clientDesc");
								msg = Message.obtain();
								msg.what = 1;
							} else {
								msg = Message.obtain();
								msg.what = 2;
							}
						} catch (Exception e) {
							msg = Message.obtain();
							msg.what = 2;
							e.printStackTrace();
						} finally {
							// Every branch above assigns msg, so exactly one message reaches
							// handler per response.
							handler.sendMessage(msg);
						}

					}

					@Override
					public void onCancelled() {
						// A cancelled request skips the splash delay and goes straight to a login
						// screen.
						ToastUtil.showToast(ShanPingActivity.this, "呀，服务器有点累了，程序猿欧巴们正在疯狂加班修复.....");
						Intent intent = null;
						if (utils.isFirstLogin()) {
							intent = new Intent(ShanPingActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(ShanPingActivity.this, LoginSecondActivity.class);
						}
						startActivity(intent);
						finish();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// A network failure is treated like "no update", and the normal startup
						// route continues.
						msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no network; a connection still being set
		// up counts as connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 更新
	 */
	private void update() {
		if (!isNetworkConnected()) {

			Intent intent = null;
			if (utils.isFirstLogin()) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, LoginSecondActivity.class);
				
			}
			startActivity(intent);
			finish();
			return;
		}
		pb_download_progress.setVisibility(View.VISIBLE);
		// The file goes to the external storage root plus the URL's last segment. For example,
		// ".../files/app.apk" is saved as "<root>/app.apk"; getName keeps the leading slash that
		// joins the two.
		http.download(updateUrl, Environment.getExternalStorageDirectory().getPath() + getName(updateUrl),
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						File file = response.result;
						// The APK is opened only if it names this package and carries the
						// installed signatures. Otherwise the file is removed and EXCEPTION
						// continues startup without updating.
						if (file == null || !isSignedAsThisApp(file)) {
							if (file != null) {
								file.delete();
							}
							msg = Message.obtain();
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						}
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// ACTION_VIEW with the APK MIME type hands the file to the system package
						// installer.
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
						finish();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// total is not positive when the length is unknown; skipping avoids a
						// division by zero.
						if (total <= 0) {
							return;
						}
						// Multiplying before dividing keeps integer precision; for example, 512 of
						// 2048 bytes gives 51200/2048 = 25.
						int curr = (int) (current * 100 / total);
						msg = Message.obtain();
						msg.what = LOADING;
						msg.arg1 = curr;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String message) {
						msg = Message.obtain();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Reads the downloaded archive's signatures and compares them with the installed package's as
	 * sets, so order does not matter. A null archive, a different package name, an empty signature
	 * list or any exception all return false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archive.signatures;
			Signature[] installedSigs = installed.signatures;
			if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveSigs))
					.equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showHomeActivity() {
		long endTime = System.currentTimeMillis();
		// For example, if the version reply arrives 1200 ms after startTime, a worker thread
		// sleeps 2300 ms and then calls show() on that thread.
		if (endTime - startTime >= 3500) {

			show();
		} else {
			new Thread() {

				@Override
				public void run() {
					SystemClock.sleep(3500 - endTime + startTime);
					show();
				}
			}.start();
		}
	}

	


	/**
	 * With count 0, opens the guide and saves count 1, so later launches skip it. With a saved
	 * user and password, it tries automatic login. Otherwise it opens LoginActivity.
	 */
	private void show() {
		if (count == 0) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GuideViewPagerActivity.class);
			startActivity(intent);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("count", ++count);
			editor.commit();
			finish();
		}else if(utils.getLastUser() != null){
			LoginInfo info = utils.getLastUser();
			
			phone = info.getPhone();
			password = info.getPassword();
			
			// A null or empty saved password sends the user to LoginActivity to type it again.
			if(password!=null&&!"".equals(password)){
				if (!isNetworkConnected()) {
					ToastUtil.showToast(ShanPingActivity.this, "亲~您的手机还没有联网，火速去设置吧！");
				} else {
					helper=new HttpHelper(ShanPingActivity.this);
					RequestParams params=new RequestParams();
					params.addBodyParameter("phone", phone);
					params.addBodyParameter("password", password);
					
					//开始计时，准备提示连接超时
					if (mLoginOutTimeProcess != null && !mLoginOutTimeProcess.running)
						mLoginOutTimeProcess.start();
					
					helper.doLogin(params, new HttpHelper.StateListener2() {
						
						@Override
						public void onResponse(int flag, String result) {
							// Flag 1 is a successful login; the body is parsed as a LoginInfo
							// array, and a parse failure falls through to the empty-list case.
							if (flag == 1) {
								List<LoginInfo> list = new ArrayList<LoginInfo>();
								try {
									list=JSON.parseArray(result, LoginInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if (list == null || list.isEmpty()) {
									Toast.makeText(ShanPingActivity.this,
											"服务器累了,休息休息，请稍后再试！", Toast.LENGTH_SHORT)
											.show();
									startActivity(new Intent(ShanPingActivity.this, LoginActivity.class));
									finish();
									return;
								}
								// Only the first returned LoginInfo is used; its id is the key for
								// the family lookup.
								LoginInfo loginInfo=list.get(0);
								RequestParams params=new RequestParams();
								params.addBodyParameter("isFilter", "T");
								params.addBodyParameter("userId", String.valueOf(loginInfo.getId()));
								
								helper.findFamilyByUId(params, new HttpHelper.StateListener2() {
									
									@Override
									public void onResponse(int flag, String result) {
										// Flag 0 only shows a toast; the running watcher then
										// handles the timeout.
										if (flag == 0) {
											//查询失败
											Toast.makeText(ShanPingActivity.this,
													"服务器累了,休息休息，请稍后再试！", Toast.LENGTH_SHORT)
													.show();

										} else if (flag == 1) {
											//查询成功
											List<FamilyInfo> list=null;
											try {
												list=com.alibaba.fastjson.JSONObject.parseArray(result, FamilyInfo.class);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Stores the family list even when it is null because
											// parsing failed.
											setting.setFamilyInfos(list);
											
											if(list!=null && list.size()>0){
												
												DisplayImageOptions options = new DisplayImageOptions.Builder()
										        .cacheInMemory(true)
										        .cacheOnDisk(true)
										        .considerExifParams(true)
										        .build();
												// Preloads the first two family pictures at width
												// 220 into memory and disk caches with no listener,
												// so later screens can show them from cache.
												ImageLoader.getInstance().loadImage(Setting.BASE_DOWNLOAD_URL+list.get(0).getPictureURL()+"&width="+"220"+"&fileType=image", options, null);
												
												if(list.size()>1){
													ImageLoader.getInstance().loadImage(Setting.BASE_DOWNLOAD_URL+list.get(1).getPictureURL()+"&width="+"220"+"&fileType=image", options, null);
												}
											}
											
											String USERID = phone;
											String PWD = password;
											
											// Persists the user id, account, password and server
											// for later use.
											PreferenceUtils.setPrefString(ShanPingActivity.this, "login_user_Id", String.valueOf(setting.getLoginInfo().getId()));
											PreferenceUtils.setPrefString(ShanPingActivity.this, "account", USERID);
											PreferenceUtils.setPrefString(ShanPingActivity.this, "password", PWD);
											PreferenceUtils.setPrefString(ShanPingActivity.this, "server", Setting.SERVER_IP);
											
											// The result arrives later through
											// connectionStatusChanged. If the service is not bound
											// yet, no login happens and the 25 s watcher
											// eventually routes away.
											if (mXxService != null)
												mXxService.Login(USERID, PWD);
										}
									}
								});
							}else if(flag==4){
								// 未注册
								Toast.makeText(ShanPingActivity.this,
										"该账号尚未注册，快来加入暖家吧！", Toast.LENGTH_SHORT)
										.show();
								// Flags 4 (not registered) and 5 (wrong phone or password) both go
								// to LoginActivity; any other flag has no branch here.
								startActivity(new Intent(ShanPingActivity.this, LoginActivity.class));
								finish();
							}else if(flag==5){
								// 手机号或密码错误
								Log.i("infog", "phone:"+phone);
								Toast.makeText(ShanPingActivity.this,
										"您输入的账号或密码有误，请重新输入！", Toast.LENGTH_SHORT)
										.show();
								startActivity(new Intent(ShanPingActivity.this, LoginActivity.class));
								finish();
							}
						}
					});
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			
			

		}else{
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 取URL中的文件名称
	 */
	public static String getName(String path) {
		return path.substring(path.lastIndexOf("/"));
	}
	
	
	
	/**
	 * The only code mHandler acts on; sent by the watcher thread.
	 */
	private static final int LOGIN_OUT_TIME = 0;
	public static final String LOGIN_ACTION = "com.way.action.LOGIN";
	private XMMPPService mXxService;
	/**
	 * On connect, takes the service from its binder and registers this activity for status
	 * callbacks; on disconnect, unregisters and drops the reference.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((XXBinder) service).getService();
            mXxService.registerConnectionStatusCallback(ShanPingActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};
	private ConnectionOutTimeProcess mLoginOutTimeProcess;

	private void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XMMPPService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		// BIND_AUTO_CREATE creates the service if needed; the LOGIN_ACTION action is set on the
		// bind intent.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		try {
			// The offline path in onCreate never binds, so onDestroy reaches here unbound; the
			// IllegalArgumentException is caught and only logged.
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}
	
	/**
	 * Runs on the main thread; on timeout it stops the watcher, then sends the user to a login
	 * screen using the same first-login rule as the offline path.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_OUT_TIME:
				if (mLoginOutTimeProcess != null && mLoginOutTimeProcess.running)
					mLoginOutTimeProcess.stop();
				Toast.makeText(ShanPingActivity.this, "服务器累了,休息休息，请稍后再试！", Toast.LENGTH_SHORT).show();
				Intent intent=null;
				if (utils.isFirstLogin()) {
					intent=new Intent(ShanPingActivity.this,LoginActivity.class);
				} else {
					intent=new Intent(ShanPingActivity.this,LoginSecondActivity.class);
				}
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Polls every 10 ms. Once more than 25,000 ms (5 * 5000) have passed since start(), it posts
	 * one LOGIN_OUT_TIME message and ends.
	 */
	class ConnectionOutTimeProcess implements Runnable {

		/**
		 * volatile so the polling thread sees stop() from the main thread and exits within about
		 * one 10 ms sleep.
		 */
		public volatile boolean running = false;

		private long startTime = 0;

		private Thread thread = null;

		public void run() {

			while (running) {
				if ((System.currentTimeMillis() - startTime) > (5 * 5000)) {
					mHandler.sendEmptyMessage(LOGIN_OUT_TIME);
					break;
				}
				try {
					Thread.sleep(10);
				} catch (Exception e) {

				}
			}
		}

		public void start() {
			// A new thread is created on each start; show() starts the watcher only when it is not
			// already running.
			thread = new Thread(this);

			running = true;
			startTime = System.currentTimeMillis();

			thread.start();
		}

		public void stop() {
			running = false;
			thread = null;
			startTime = 0;
		}
	}
	/**
	 * Unbinds the service and stops the watcher so its loop exits after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		if (mLoginOutTimeProcess != null) {
			mLoginOutTimeProcess.stop();
			mLoginOutTimeProcess = null;
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		switch (connectedState) {
		case 0: // 已连接
			CommonUtils.checkTheme(this);
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
	  		
		default:
			break;
		}
	}
}
