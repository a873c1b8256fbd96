/*
 * Shows the installed version and lets the user update the app from a server-provided APK.
 * onCreate reads the package's version and starts checkVersion, whose asynchronous response may
 * store a download URL and new version name in fields. A later tap on the update button checks
 * that URL: without it a toast is shown, with it a confirmation dialog leads to update(). update()
 * downloads the file with the same HttpUtils instance that checkVersion created and opens it with
 * the package installer. Download callbacks post progress and failure to a Handler, which changes
 * the views.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */
public class AboutAppActivity extends Activity implements View.OnClickListener {
	private TextView tv_version;// 版本号
	private ImageButton ibtn_back,// 返回
			ibtn_update;// 更新
	/**
	 * Stays null until a check response with flg "0" fills it, so null covers no update, a failed
	 * check and a check still pending.
	 */
	private String updateUrl;// 更新链接
	private String versionName;// 当前的版本名
	/**
	 * Created in checkVersion and reused by update(); update() only runs once updateUrl is set,
	 * which means checkVersion has already run.
	 */
	private HttpUtils http;
	/**
	 * Shared by the download callbacks; each post gets a fresh Message.obtain() before it is sent.
	 */
	private Message msg;
	private AlertDialog dialog;// 更新对话框
	private TextView tv_down_progress;// 下载进度
	private LinearLayout rl_progress;
	private String newVersion;
	/**
	 * Set only by checkVersion's onFailure; it picks the toast text when updateUrl is null.
	 */
	private boolean checkFailed;// 检查更新是否失败
	/**
	 * what 1 carries a download percentage in arg1 for the progress text. what 2 comes from a
	 * failed download: it hides the progress bar and shows the update button again so the user can
	 * retry.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int curr = msg.arg1;
				tv_down_progress.setText(curr + "%");
				break;
			case 2:
				rl_progress.setVisibility(View.GONE);
				ibtn_update.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutapp);
		MyApplication.getApplication().addActivity(AboutAppActivity.this);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_update = (ImageButton) findViewById(R.id.ibtn_update);
		rl_progress = (LinearLayout) findViewById(R.id.rl_progress);
		// Returning true consumes every touch on the progress layout while it is shown, so those
		// touches don't reach the views behind it.
		rl_progress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tv_down_progress = (TextView) findViewById(R.id.tv_down_progress);
		tv_version = (TextView) findViewById(R.id.tv_version);
		ibtn_back.setOnClickListener(this);
		ibtn_update.setOnClickListener(this);
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		// If the package lookup fails, the version text stays unset and no update check is
		// started.
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
			tv_version.setText("恩纽 ·亲情宝 V" + versionName);
			int versionCode = info.versionCode;
			// 检查更新
			checkVersion(versionCode, versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.ibtn_update:
			if (updateUrl == null) {
				ToastUtil.showToast(AboutAppActivity.this, checkFailed ? "检查更新失败，请检查网络！" : "已是最新版本！");
			} else {
				// The custom layout is set after show(), at a minimum width of 90% of the screen,
				// e.g. 1080 px gives 972 px. Touches outside the dialog don't close it.
				dialog = new AlertDialog.Builder(AboutAppActivity.this)
						.create();
				dialog.show();
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(AboutAppActivity.this);
				View layoutView = mLayoutInflater.inflate(
						R.layout.update_app, null);

				DisplayMetrics dm = new DisplayMetrics();
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				layoutView.setMinimumWidth((int) (screenWidth * 0.9));
				dialog.setContentView(layoutView);
				dialog.setCanceledOnTouchOutside(false);

				TextView exitCancel = (TextView) layoutView
						.findViewById(R.id.exit_family_cancel);
				TextView exitSure = (TextView) layoutView
						.findViewById(R.id.exit_family_sure);
				exitCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				exitSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// INVISIBLE hides the update button but keeps its space while the progress
						// layout takes over.
						dialog.dismiss();
						rl_progress.setVisibility(View.VISIBLE);
						ibtn_update.setVisibility(View.INVISIBLE);
						update();
					}
				});

			}

			break;
		default:
			break;
		}
	}

	private void update() {
		// The target is the external storage root path plus a name that ShanPingActivity.getName
		// derives from the URL.
		http.download(updateUrl, Environment.getExternalStorageDirectory()
				.getPath() + ShanPingActivity.getName(updateUrl),
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						// Opens the downloaded file with the APK MIME type so the system installer
						// handles it, then closes this screen.
						File file = response.result;
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						startActivity(intent);
						finish();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Converts bytes to a percentage, e.g. current 512 of total 2048 gives
						// 100*512/2048 = 25. The multiplication is done in long before the cast.
						int curr = (int) (100 * current / total);
						msg = Message.obtain();
						msg.what = 1;
						msg.arg1 = curr;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The qualified field name is needed because the callback's String
						// parameter msg hides the Message field.
						AboutAppActivity.this.msg = Message.obtain();
						AboutAppActivity.this.msg.what = 2;
						handler.sendMessage(AboutAppActivity.this.msg);
					}
				});

	}

	/*
	 * versionCode 当前客户端的版本号
	 */
	public void checkVersion(int versionCode, String versionName) {
		// POSTs the current version name and clientOper "1" to the version endpoint.
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("versionName", versionName);
		params.addBodyParameter("clientOper", "1");
		http.send(HttpRequest.HttpMethod.POST, Setting.BASE_URL
				+ "/clientVersion/getVersion.action" + "?", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							// flg "0" means a newer build exists, and the response then carries
							// "url" and "version". Any other flg, or JSON that fails to parse,
							// leaves updateUrl null, so the button reports "already latest".
							json = new JSONObject(responseInfo.result);
							String flg = (String) json.get("flg");
							if ("0".equals(flg)) {
								updateUrl = (String) json.get("url");
								newVersion = (String) json.get("version");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						checkFailed = true;
					}
				});
	}
}
