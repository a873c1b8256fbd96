/*
 * Runs the app's background chat connection. Login uses SmackImpl on a worker thread and reports
 * the result on the main thread. On failure, connectionFailed schedules AlarmManager retries whose
 * delay doubles up to a ceiling. Each received item is routed by attachment type: media is
 * downloaded first, then a package-restricted broadcast goes out, a sound or vibration may play,
 * and a notification is raised while the app is in the background. Reminder strings from the
 * server become FAMILYREMIND broadcasts. onCreate must run before the alarm, settings and database
 * fields are used; mSmackable and setting are static and shared with the static send and download
 * helpers.
 */
package com.norvolor.qinqingbao.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.LoginSecondActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.db.ChatlogDbUtil;
import com.norvolor.qinqingbao.fragment.HomeFragment;
import com.norvolor.qinqingbao.smack.SmackImpl;
import com.norvolor.qinqingbao.utils.CheckNetwork;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.norvolor.qinqingbao.utils.HttpHelper;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.TimeRender;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class XMMPPService extends BaseService {
	/**
	 * Static so the static sendMessage can reach it. Each Login replaces it with a fresh SmackImpl
	 * and logout or kickOut set it to null, so callers must check for null.
	 */
	public static SmackImpl mSmackable;

	private ActivityManager mActivityManager;
	private static XMMPPService xmservice;
	/**
	 * Reason strings handed to connectionFailed and the status callback. LOGOUT is the only one
	 * connectionFailed compares, and it cancels reconnection instead of scheduling it.
	 */
	public static final String LOGIN_FAILED = "login failed";
	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";
	public static final String LOGOUT = "logout";
	public static final String NETWORK_ERROR = "network error";
	public static final String PONG_TIMEOUT = "pong timeout";
	/**
	 * Actions of the in-app broadcasts. FAMILYREMIND carries the reminder extras from
	 * receiveRemindBroadcast, and MESSAGERECEIVER carries each received MessageItem under
	 * "receiveMessage".
	 */
	public static final String FAMILYREMIND = "con.qinqingbao.FAMILYREMIND";
	public static final String MESSAGERECEIVER = "con.qinqingbao.MESSAGERECEIVER";
	/**
	 * Action of the self-addressed alarm broadcast that ReconnectAlarmReceiver listens for; the
	 * receiver is registered in onCreate.
	 */
	private static final String RECONNECT_ALARM = "com.way.xx.RECONNECT_ALARM";

	/**
	 * Reconnect delays in seconds: the first retry waits 5 s, each scheduled retry doubles the
	 * wait, and the wait is capped at 600 s.
	 */
	private static final int RECONNECT_AFTER = 5;
	private static final int RECONNECT_MAXIMUM = 10 * 60;

	private IBinder mBinder = new XXBinder();
	private Handler mMainHandler = new Handler();
	/**
	 * Worker thread running the current Login attempt. That thread clears it when it ends, or
	 * logout and kickOut clear it after interrupting it.
	 */
	private Thread mConnectingThread;

	/**
	 * Single listener for connection state changes; a new registration replaces the previous one.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback;
	private String mPackageName;

	/**
	 * Holds DISCONNECTED, CONNECTED or CONNECTING. The reconnect alarm only retries while it is
	 * DISCONNECTED.
	 */
	private int mConnectedState = DISCONNECTED;

	/**
	 * Current backoff in seconds. It doubles after each scheduled retry and is reset to
	 * RECONNECT_AFTER on a successful login.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;

	/**
	 * Built once in onCreate. The same PendingIntent is used to set and to cancel the alarm, so a
	 * cancel matches the pending retry.
	 */
	private PendingIntent mPAlarmIntent;
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();
 
	/**
	 * True when the latest bind or rebind used the LOGIN action. A failure is then still reported
	 * to the callback, but no retry is scheduled.
	 */
	private boolean mIsFirstLoginAction;
	
	/**
	 * is bound to the activity for the given String (jID)? It is used to track
	 * for which activity (or actually which jID) we have to cancel the
	 * notifications, when they popup.
	 */
	private HashSet<String> mIsBoundTo = new HashSet<String>();
	/**
	 * Static intent reused for every received message. onCreate restricts it to this package, and
	 * each delivery overwrites its "receiveMessage" extra before sending.
	 */
	private static final Intent mMessageIntent = new Intent(MESSAGERECEIVER);
	private static ChatlogDbUtil chatDbUtil = null;

	/**
	 * Reference time for alert throttling in newMessage. It is set on the first message, then
	 * advanced to the send time of each later message at least 500 ms past it.
	 */
	private Date firstTime;
	private Vibrator vibrator;
	// time of the last ring/vibration for delayed messages
	private long delay = 0L;
	
	/**
	 * Connection states stored in mConnectedState and passed to IConnectionStatusCallback.
	 */
	public static final int DISCONNECTED = -1;
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	/**
	 * Drops the foreground notification while an activity of this app is on top. It first removes
	 * any other queued copy of itself, so at most one check stays pending.
	 */
	Runnable monitorStatus = new Runnable() {

		@Override
		public void run() {
			try {
				L.i("monitorStatus is running... " + mPackageName);

				mMainHandler.removeCallbacks(monitorStatus);

				if (isAppOnForeground()) {
					stopForeground(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	private static Setting setting;
	
	@Override
	public void onCreate() {
		super.onCreate();
		xmservice=this;
		// The static setting and chatDbUtil are reassigned by each created instance; static
		// methods and callbacks below read them.
		setting = new Setting(this);
		chatDbUtil = new ChatlogDbUtil(this);

		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mPackageName = getPackageName();
		// Restricting the message intent to this package keeps received messages from being
		// delivered to other apps.
		mMessageIntent.setPackage(mPackageName);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent for all reconnect alarms, so setting a new
		// alarm replaces any earlier pending one.
		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with the boot action logs in again from the stored credentials. Any other start
		// only schedules the foreground check.
		if (intent != null
				&& intent.getAction() != null
				&& TextUtils.equals(intent.getAction(),
						"com.way.action.BOOT_COMPLETED")) {
			String account = PreferenceUtils
					.getPrefString(this, "account", "");
			String password = PreferenceUtils.getPrefString(this, "password",
					"");
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {

				Login(account, password);
			}
		}
		// Removing first leaves at most one pending monitorStatus after repeated start commands.
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1 * 1000);

		// START_STICKY asks the system to recreate the service after it is killed. The restart
		// intent can then be null, which the check above handles.
		return START_STICKY;
	}

	/**
	 * Starts an asynchronous login and returns at once; connectionScuessed or connectionFailed is
	 * later posted to the main handler. Each call builds a new SmackImpl and overwrites
	 * mSmackable. A call made while another attempt runs replaces mConnectingThread with the newer
	 * thread.
	 */
	public void Login (final String account, final String password) {
		mConnectingThread = new Thread() {
			public void run() {
				try {
					mSmackable = new SmackImpl(XMMPPService.this);

					if (mSmackable.login(account, password)) {
						// 改变连接状态
						 postConnectionScuessed();
					} else {
						// 改变连接状态
						postConnectionFailed(LOGIN_FAILED);
					}
				} catch (XMPPException e) {
					// The failure text joins the exception message and its cause's message with a
					// newline, e.g. "A\nB". connectionFailed searches this text for
					// "undefined-condition".
					String message = e.getLocalizedMessage();
					if (e.getCause() != null) {
						message += "\n" + e.getCause().getLocalizedMessage();
					}
					postConnectionFailed(message);
					e.printStackTrace();
				} finally {
					// Clears the field only if no newer Login has replaced this thread, so a late
					// finish does not drop the newer reference.
					synchronized (this) {
						if (mConnectingThread == this) {
							mConnectingThread = null;
						}
					}
				}
			}
		};
		mConnectingThread.start();
	}
	
	
	/**
	 * Interrupts any running login and waits at most 50 ms for it, then logs out the Smack
	 * session. It then calls connectionFailed(LOGOUT) directly, which cancels the reconnect alarm.
	 * Returns the Smack logout result, or false when there was no session.
	 */
	public boolean logout() {
		boolean isLogout = false;
		if (mConnectingThread != null) {
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					mConnectingThread.join(50);
				} catch (InterruptedException e) {
					L.e("doDisconnect: failed catching connecting thread");
				} finally {
					mConnectingThread = null;
				}
			}
		}
		if (mSmackable != null) {
			isLogout = mSmackable.logout();
			mSmackable = null;
		} 
		connectionFailed(LOGOUT);
		return isLogout;
		
	}

	/**
	 * Same teardown as logout but without calling connectionFailed. connectionFailed itself calls
	 * kickOut, so calling logout from there would re-enter connectionFailed.
	 */
	public boolean kickOut() {
		boolean isLogout = false;
		if (mConnectingThread != null) {
			synchronized (mConnectingThread) {
				try {
					mConnectingThread.interrupt();
					mConnectingThread.join(50);
				} catch (InterruptedException e) {
					L.e("doDisconnect: failed catching connecting thread");
				} finally {
					mConnectingThread = null;
				}
			}
		}
		if (mSmackable != null) {
			isLogout = mSmackable.logout();
			mSmackable = null;
		}
		return isLogout;
	}
	
	/**
	 * Posting to the main handler makes state and callback changes happen on the main thread, not
	 * on the login thread.
	 */
	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionScuessed();
			}
		});
	}
	
	/**
	 * Lets other code report a failure; the reason is handled later on the main thread by
	 * connectionFailed.
	 */
	public void postConnectionFailed(final String reason) {
		mMainHandler.post(new Runnable() {
			public void run() {
				connectionFailed(reason);
			}
		});
	}
	
	/**
	 * Handles every disconnect reason. A reason containing "undefined-condition" is treated as a
	 * login from another device: a toast is shown, the second login screen opens, auto-reconnect
	 * is switched off and the session is dropped. Then, unless the reason is LOGOUT, the callback
	 * is told. A retry alarm is set only when the network state is nonzero, both credentials are
	 * stored and the "reconnect" preference is on.
	 */
	private void connectionFailed(String reason) {
		L.i(XMMPPService.class, "connectionFailed: " + reason);
		if(reason.indexOf("undefined-condition")>=0){
		    
		Toast.makeText(this, "您的账户已在其他终端登陆！", Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, LoginSecondActivity.class);
		i.putExtra("kickOut", "F");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		// Turning "reconnect" off makes the code below cancel the alarm, and makes
		// ReconnectAlarmReceiver ignore any alarm that still fires.
		PreferenceUtils.setPrefBoolean(this, "reconnect", false);
		kickOut();
			
		}
		mConnectedState = DISCONNECTED;
		if (TextUtils.equals(reason, LOGOUT)) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mPAlarmIntent);
		} else {
			if (mConnectionStatusCallback != null) {
				mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason); 
				// After a bind with the LOGIN action, the failure goes only to the callback and no
				// automatic retry is scheduled.
				if (mIsFirstLoginAction) {
					return;
				}
			}
			// When CheckNetwork reports state 0, any pending retry is cancelled instead of
			// rescheduled.
			if (CheckNetwork.getNetworkState(this) == 0) {
				((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mPAlarmIntent);
			} else {
				String account = PreferenceUtils.getPrefString(this,
						"account", "");
				String password = PreferenceUtils.getPrefString(this,
						"password", "");
				if (!TextUtils.isEmpty(account)
						&& !TextUtils.isEmpty(password)) {
					if(PreferenceUtils.getPrefBoolean(this, "reconnect", true)){
						L.d("connectionFailed(): registering reconnect in "
								+ mReconnectTimeout + "s");
						
						((AlarmManager) getSystemService(ALARM_SERVICE)).set(
								AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis() + mReconnectTimeout
										* 1000, mPAlarmIntent);
						// Backoff trace: the first alarm fires after 5 s, the next waits are 10,
						// 20, 40, 80, 160 and 320 s, then 640 is clamped to 600 and every later
						// failure waits 600 s.
						mReconnectTimeout = mReconnectTimeout * 2;
						if (mReconnectTimeout > RECONNECT_MAXIMUM)
							mReconnectTimeout = RECONNECT_MAXIMUM;
					}else{
						((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mPAlarmIntent);
					}
				} else {
					L.d("account = null || password = null");
				}
			}
		}
	} 

	/**
	 * Resets the backoff, so the next disconnect retries after 5 s again.
	 */
	private void connectionScuessed() {
		mConnectedState = CONNECTED;
		mReconnectTimeout = RECONNECT_AFTER;
		if (mConnectionStatusCallback != null) {
		mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
		}
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}
	/**
	 * Each bind records the intent's data string as a bound chat partner, which newMessage checks
	 * for the sender. The action sets mIsFirstLoginAction, true only for the LOGIN action.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		L.i(XMMPPService.class, "[SERVICE] onBind");

		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			this.mIsBoundTo.add(chatPartner);
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (TextUtils.equals(action, "com.way.action.LOGIN")) {
				this.mIsFirstLoginAction = true;
			} else {
				this.mIsFirstLoginAction = false;
			}
		} else {
			this.mIsFirstLoginAction = false;
		}
		return mBinder;
	}

	/**
	 * Mirrors onBind, because onUnbind returns true and later binds arrive here instead.
	 */
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			this.mIsBoundTo.add(chatPartner);
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (TextUtils.equals(action, "com.way.action.LOGIN")) {
				this.mIsFirstLoginAction = true;
			} else {
				this.mIsFirstLoginAction = false;
			}
		} else {
			this.mIsFirstLoginAction = false;
		}
	}

	
	/**
	 * Removes the partner recorded at bind time. Returning true makes the system call onRebind for
	 * later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		String chatPartner = intent.getDataString();
		if (chatPartner != null) {
			this.mIsBoundTo.remove(chatPartner);
		}
		return true;
	}

	/**
	 * Local binder; clients in the same process call getService to use this instance directly.
	 */
	public class XXBinder extends Binder {
		public XMMPPService getService() {
			return XMMPPService.this;
		}
	}

	/**
	 * Compares the package of the top activity in the most recent task with this package. The
	 * result is true only when this app's activity is on top.
	 */
	public boolean isAppOnForeground() {
		// checks whether the top task belongs to this package

		List<ActivityManager.RunningTaskInfo> appProcesses = mActivityManager
				.getRunningTasks(1);
		if (appProcesses.size() > 0
				&& TextUtils.equals(getPackageName(), appProcesses.get(0).topActivity.getPackageName())) {
			return true;
		}
		return false;
	}
	/**
	 * Unless the "foregroundService" preference is false, builds an ongoing, non-clearable
	 * notification titled with the stored account and puts the service in the foreground. Tapping
	 * it opens MainActivity with CLEAR_TOP.
	 */
	public void updateServiceNotification(String message) { 
		if (PreferenceUtils.getPrefBoolean(this, "foregroundService", true)) {
			 String from = PreferenceUtils.getPrefString(this, "account", "");
			Notification n = new Notification(R.drawable.notify_newmessage,
					from, System.currentTimeMillis());

			n.flags = Notification.FLAG_ONGOING_EVENT| Notification.FLAG_NO_CLEAR;
					
			Intent intent = new Intent(this,  MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			n.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(this, from, message, n.contentIntent);
				startForeground(SERVICE_NOTIFICATION, n);  
		}

	}

	/**
	 * On resume, the foreground check is posted at once.
	 */
	public void activityOnResume() {
		L.i("activity onResume ...");
		mMainHandler.post(monitorStatus);
	}

	/**
	 * On pause, the foreground check runs after 1 s instead of immediately.
	 */
	public void activityOnPause() {
		L.i("activity onPause ...");
		mMainHandler.postDelayed(monitorStatus, 1 * 1000);
	}

	/**
	 * Runs for each reconnect alarm. It retries only when "reconnect" is on, the state is still
	 * DISCONNECTED and both stored credentials are non-empty.
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
        
		@Override
		public void onReceive(Context ctx, Intent i) {
			L.d("Alarm received.");

			if (!PreferenceUtils.getPrefBoolean(XMMPPService.this, "reconnect", true)) {
				return;
			}

			if (mConnectedState != DISCONNECTED) {
				L.d("Reconnect attempt aborted: we are connected again!");
				return;
			}

			String account = PreferenceUtils.getPrefString(XMMPPService.this, "account", "");

			String password = PreferenceUtils.getPrefString(XMMPPService.this, "password", "");

			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				L.d("account = null || password = null");
				return;
			}
			Login(account, password);

		}
	}

	/**
	 * False when there is no Smack session.
	 */
	public boolean isAuthenticated() {
		if (mSmackable != null) {
			return mSmackable.isAuthenticated();
		}

		return false;
	}

	/**
	 * 发送消息
	 * 
	 * @param userId
	 *            接收者Id（家庭消息时为家庭Id）
	 * @param userPhone
	 *            接收者手机号
	 * @param message
	 *            消息内容
	 * @param groupType
	 *            类型，"F" 为家庭消息
	 */
	public static void sendMessage(String userId, String userPhone, String message,
			String groupType){
		// For family messages (groupType "F" in any case), userId must be a numeric family id, or
		// Integer.parseInt throws. members then holds the comma-separated phones of the family's
		// other members; for other types it stays empty.
		String members = "";
		if(groupType.toUpperCase().equals("F")){
			members = getMembersByFamilyId(Integer.parseInt(userId));
			
		}
		if(mSmackable!=null){
			mSmackable.sendMessage(userId, userPhone, message, members, groupType);
			
		}else{
			
			L.e("sendMessage: no connection");
		}
	}
	//接收到消息后的广播
 	public void receiveMessageBroadcast(final MessageItem item) {
 		// Text items ("T") are delivered at once. For "P" or "L", "V" and "S", the file is
 		// downloaded first. Only on success is the local path set, the item broadcast and alerted,
 		// and its database record updated with the path. Failed downloads and other types produce
 		// no broadcast.
 		if(item.getAttachType().equals("T")){
 			mMessageIntent.putExtra("receiveMessage", item);
 			sendBroadcast(mMessageIntent);
 			newMessage(item,item.isDelay());
		}else if(item.getAttachType().equals("P")||item.getAttachType().equals("L")){
			
			downloadImage(Setting.BASE_URL+"/fileDownload?path="+item.getFileUrl(),item, new IXmppLoadCallback(){

				@Override
				public void xmppLoadCallback(int status, String result,
						MessageItem same_item) {
					if(status == 0){
						item.setFilePath(result);
						mMessageIntent.putExtra("receiveMessage", item);
			 			sendBroadcast(mMessageIntent);
			 			newMessage(item,item.isDelay());
			 			chatDbUtil.UpdateRecordByPackageId(item.getId(), item.getGroupId(), item.getSender(), result);
					}
				}
				
			});
		}else if(item.getAttachType().equals("V")){
			downloadVideo(Setting.BASE_URL+"/fileDownload?path="+item.getFileUrl(),item, new HttpUtilsRequestCallback(){

				@Override
				public void httpUtilsRequestCallback(int status, String result) {
					if(status == 0){
						item.setFilePath(result);
						mMessageIntent.putExtra("receiveMessage", item);
			 			sendBroadcast(mMessageIntent);
			 			newMessage(item,item.isDelay());
			 			chatDbUtil.UpdateRecordByPackageId(item.getId(), item.getGroupId(), item.getSender(), result);
					}
					
				}
				
			});
		}
		else if(item.getAttachType().equals("S")){
			downloadVoice(Setting.BASE_URL+"/fileDownload?path="+item.getFileUrl(),item, new IXmppLoadCallback(){

				@Override
				public void xmppLoadCallback(int status, String result,
						MessageItem same_item) {
					if(status == 0){
						item.setFilePath(result);
						mMessageIntent.putExtra("receiveMessage", item);
			 			sendBroadcast(mMessageIntent);
			 			newMessage(item,item.isDelay());
			 			chatDbUtil.UpdateRecordByPackageId(item.getId(), item.getGroupId(), item.getSender(), result);
					}
				}
				
			});
		}
 	}
 	/**
 	 * Keywords are checked in order, so a string containing "add" is handled as a contact change
 	 * even if it also holds a later keyword. A string matching none is forwarded whole as
 	 * "messageCount".
 	 */
 	public void receiveRemindBroadcast(String callbackResult) {
 		if(callbackResult.contains("add")){   //联系人变化在应用
 				// Flags HomeFragment to reload, then fetches the user's filtered family list. On
 				// response flag 1, the cached families are replaced and an
 				// "addFriends"="invalidate" reminder is sent.
 				HomeFragment.isMembersChanged =true;
 				HomeFragment.isFamilyListChanged=true;
 				HttpHelper helper = new HttpHelper(this);
 				RequestParams params = new RequestParams();
 				params.addBodyParameter("isFilter", "T");
 				params.addBodyParameter("userId",
 						String.valueOf(setting.getLoginInfo().getId()));
 				helper.findFamilyByUId(params,
 						new HttpHelper.StateListener2() {

 							@Override
 							public void onResponse(int flag, String result) {
 								switch (flag) {
 								case 1:
 									final Intent mRemindIntent = new Intent(FAMILYREMIND);
 									setting.setFamilyInfos(JSONObject.parseArray(result,
 											FamilyInfo.class));
 									mRemindIntent.putExtra("addFriends", "invalidate");
 									sendBroadcast(mRemindIntent); 
 									break;
 								default:
 									break;
 								}
 								
 							}
 						});
 		
 		}else if(callbackResult.contains("apply-invite")){  //添加好友请求
 			final Intent mRemindIntent = new Intent(FAMILYREMIND);
			mRemindIntent.setPackage(getPackageName());
			mRemindIntent.putExtra("apply-invite", "apply");
			sendBroadcast(mRemindIntent); 
 		}else if(callbackResult.contains("familymemberdelete")){  //成员删除的广播
 			// A member removal is handled like "add": refresh flags, reload families, then
 			// broadcast the invalidation.
 			HomeFragment.isMembersChanged =true;
 				HomeFragment.isFamilyListChanged=true;
 				HttpHelper helper = new HttpHelper(this);
 				RequestParams params = new RequestParams();
 				params.addBodyParameter("isFilter", "T");
 				params.addBodyParameter("userId",
 						String.valueOf(setting.getLoginInfo().getId()));
 				helper.findFamilyByUId(params,
 						new HttpHelper.StateListener2() {

 							@Override
 							public void onResponse(int flag, String result) {
 								switch (flag) {
 								case 1:
 									final Intent mRemindIntent = new Intent(FAMILYREMIND);
 									setting.setFamilyInfos(JSONObject.parseArray(result,
 											FamilyInfo.class));
 									mRemindIntent.putExtra("addFriends", "invalidate");
 									sendBroadcast(mRemindIntent);
 									break;
 								default:
 									break;
 								}
 								
 							}
 						});
 		  	}
 		else{
 			final Intent mRemindIntent = new Intent(FAMILYREMIND);
			mRemindIntent.setPackage(getPackageName());
			mRemindIntent.putExtra("messageCount", callbackResult);
			sendBroadcast(mRemindIntent);
 		}
 	}
	/**
	 * Decides on the main thread whether to play the sound and vibrate, then raises a notification
	 * while the app is in the background. No sound or vibration happens while the "ringtone"
	 * preference is true. The other switches are per-account string preferences that default to
	 * "OPEN".
	 */
	public void newMessage(final MessageItem item, final boolean isDelay) {
		
		mMainHandler.post(new Runnable() {
			public void run() {
				final String userId = PreferenceUtils.getPrefString(XMMPPService.this, "account", null);
				if(!PreferenceUtils.getPrefBoolean(XMMPPService.this, "ringtone", false)) {
					
					String new_message_remind = PreferenceUtils.getPrefString(XMMPPService.this, userId + "new_message_remind",  "OPEN");
					String shock = PreferenceUtils.getPrefString(XMMPPService.this, userId + "shock", "OPEN");
					String night_remind = PreferenceUtils.getPrefString(XMMPPService.this, userId + "night_remind", "OPEN");
					String voice_sound = PreferenceUtils.getPrefString(XMMPPService.this, userId + "voice_sound", "OPEN");
					String notifaction_detail = PreferenceUtils.getPrefString(XMMPPService.this, userId + "notifaction_detail", "OPEN");

					Date nowdate = new Date();
					// For the first message since start, firstTime is set to now and the alert
					// decision uses the current hour.
					if(firstTime == null){
						
						try{
							firstTime = TimeRender.ConverToDate(TimeRender.getDate().toString());
							if(night_remind.equals("OPEN")){
								// With night reminding on, alerts happen only for hours 9 to 21;
								// for example, 22:30 and 08:59 stay silent.
								if ((nowdate.getHours() > 8) && (nowdate.getHours() < 22)){
									boolean canRemind = true; 
									// Delayed messages share one alert per 10 s window. A delayed
									// item 4 s after the last alerted one stays silent; one 11 s
									// later alerts and moves the window.
									if(isDelay){
										long nowTime = new Date().getTime();
										if(nowTime - delay >10000){
											delay = nowTime;
											canRemind = true;
										}else{
											canRemind = false;
										}
									}
									if(canRemind && new_message_remind.equals("OPEN")){
										
										if(voice_sound.equals("OPEN")){
											playRemindSound();
										}
										if(shock.equals("OPEN")){
											vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
											// Vibration waits 100 ms, runs 400 ms, waits 100 ms
											// and runs 400 ms; -1 means no repeat.
											long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
											vibrator.vibrate(pattern,-1);
										}
									}
									
								}
							}else{
								boolean canRemind = true; 
								if(isDelay){
									long nowTime = new Date().getTime();
									if(nowTime - delay >10000){
										delay = nowTime;
										canRemind = true;
									}else{
										canRemind = false;
									}
								}
								
								if(canRemind && new_message_remind.equals("OPEN")){
									
									if(voice_sound.equals("OPEN")){
										playRemindSound();
									}
									if(shock.equals("OPEN")){
										vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
										long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
										vibrator.vibrate(pattern,-1);
									}
								}
							}
						}	catch(Exception e) {
							e. printStackTrace();
						}
						
					}else{
						try{
							// Later messages use their own send time. If parsing fails, nowdate
							// stays the current time.
							nowdate = TimeRender.ConverToDate(item.getSendTime());
						}catch(Exception e){
							e.printStackTrace();
						}
						long between = nowdate.getTime() - firstTime.getTime() ;
						Log.d("time_", String.valueOf(between));
						// An item less than 500 ms after firstTime gets no alert. Any item at
						// least 500 ms later advances firstTime, even if the hour or other checks
						// keep it silent.
						if(between >= 500){
							firstTime = nowdate;
							if(night_remind.equals("OPEN")){
								// Here the hour comes from the message's send time, not from the
								// clock.
								if (( nowdate.getHours()>8) && ( nowdate.getHours()<22)){
									boolean canRemind = true; 
									if(isDelay){
										long nowTime = new Date().getTime();
										if(nowTime - delay >10000){
											delay = nowTime;
											canRemind = true;
										}else{
											canRemind = false;
										}
									}
									if(canRemind && new_message_remind.equals("OPEN")){
										
										if(voice_sound.equals("OPEN")){
											playRemindSound();
										}
										if(shock.equals("OPEN")){
											vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
											long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
											vibrator.vibrate(pattern,-1);
										}
									}
									
								}
							}else{
								boolean canRemind = true; 
								if(isDelay){
									long nowTime = new Date().getTime();
									if(nowTime - delay >10000){
										delay = nowTime;
										canRemind = true;
									}else{
										canRemind = false;
									}
								}
								if(canRemind && new_message_remind.equals("OPEN")){
									
									if(voice_sound.equals("OPEN")){
										playRemindSound();
									}
									if(shock.equals("OPEN")){
										vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
										long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
										vibrator.vibrate(pattern,-1);
									}
								}
							}
						}
						
					}
					// The flag passed on is true when no bound client registered the sender's id.
					if (!isAppOnForeground() && notifaction_detail.equals("OPEN")) {
						setNotifaction(item, !mIsBoundTo.contains(item.getSender()));
					}
				}
			}
			
		});
	}
	private void remindMessage(){
		
	}
	/**
	 * Each call creates its own player and releases it when playback completes.
	 */
	private void playRemindSound() {
		MediaPlayer player = MediaPlayer.create(XMMPPService.this, R.raw.office);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
	/**
	 * Downloads to a new .amr file, named by CommonUtils.setFileName, under the voice receive
	 * folder. The callback gets status 0 with the local path, or 1 with a fixed failure text.
	 */
	public static void  downloadVoice(String fileUrl,final MessageItem item,final IXmppLoadCallback callback) {
		HttpUtils http1 = new HttpUtils();
		File file = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/receive/voice");
		if (!file.exists()) {
			file.mkdir();
		} 
		String filePath = file.getPath().toString() + "/"
				+ CommonUtils.setFileName() + ".amr";
		http1.download(fileUrl, filePath,true,true, new RequestCallBack<File>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.xmppLoadCallback(1, "falire", item);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callback.xmppLoadCallback(0, responseInfo.result.getPath(), item);
			}
			
		});

	}
	/**
	 * Same flow as downloadVoice, into the image folder with no file extension, and with both
	 * boolean download flags false.
	 */
	public static void downloadImage(String fileUrl,final MessageItem item,final IXmppLoadCallback callback) {
		HttpUtils http1 = new HttpUtils();
		File file = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/receive/image");
		if (!file.exists()) {
			file.mkdir();
		} 
		String filePath = file.getPath().toString() + "/"
				+ CommonUtils.setFileName() ;
		http1.download(fileUrl, filePath,false,false, new RequestCallBack<File>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.xmppLoadCallback(1, "falire", item);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callback.xmppLoadCallback(0, responseInfo.result.getPath(), item);
			}
			
		});
	}
	/**
	 * Same flow for video into an .mp4 file; its callback receives only the status and the path or
	 * failure text.
	 */
	private void downloadVideo(String fileUrl,final MessageItem item,final HttpUtilsRequestCallback callback) {
		HttpUtils http1 = new HttpUtils();
		File file = new File(ImageFactoryUtil.getSDCardPath()
				+ "/norvolor/MicroMsg/receive/video");
		if (!file.exists()) {
			file.mkdir();
		} 
		String filePath = file.getPath().toString() + "/"
				+ CommonUtils.setFileName() + ".mp4";
		http1.download(fileUrl, filePath,true,true, new RequestCallBack<File>(){

			@Override
			public void onStart() {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.httpUtilsRequestCallback(1, "falire");
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callback.httpUtilsRequestCallback(0, responseInfo.result.getPath());
			}
			
		});
	}
	
	/**
	 * Builds the comma-separated phones of a family's members, leaving out the logged-in user.
	 * Example: phones A, B (the user) and C give "A,C". If several families share the id, the last
	 * one wins; an unknown id gives "". Exceptions while removing the user are swallowed.
	 */
	private static String getMembersByFamilyId(int id) {
		List<FriendInfo> friend_list = new ArrayList<FriendInfo>();
		for(FamilyInfo info:setting.getFamilyInfos()){
			if(info.getId()==(id)){
				friend_list = info.getMembers();
			}
		}
		
		FriendInfo user_info = null;
		try{
			
		for(int i = 0 ;i< friend_list.size() ; i++){
			if(friend_list.get(i).getPhone().equals(setting.getLoginInfo().getPhone())){
				user_info = friend_list.get(i);
			}
		}
		if(friend_list.size()>0){
    		friend_list.remove(user_info);

		}}catch(Exception e){
			
		}
    	String result = "";
    	for(int i =0; i<friend_list.size();i++){
			// When the first remaining entry still has the user's phone, that entry is left out:
			// index 1 starts the list and later entries are appended with commas.
			if(friend_list.get(0).getPhone().equals(setting.getLoginInfo().getPhone())){
				if(i == 0){
					result = "";
				}
				else if(i==1){
					result = friend_list.get(i).getPhone();
				}else{
					result = result+","+friend_list.get(i).getPhone();
				}
				
			}else{
				if(i==0){
					
					result = friend_list.get(i).getPhone();
				}
				else if(!friend_list.get(0).getPhone().equals(setting.getLoginInfo().getPhone())){
					result = result+","+friend_list.get(i).getPhone();  
				}
			}
		}
		return result;
	}

	/**
	 * Cancels the pending retry and unregisters the alarm receiver. Nulling the receiver makes a
	 * second call skip this block.
	 */
	@Override
	public void onDestroy() {
		if (mAlarmReceiver != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(mPAlarmIntent);
			unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Delegates to the inherited clearNotification with the given id.
	 */
	public void clearNotifications(String Jid){
		this.clearNotification(Jid);
	}
}
