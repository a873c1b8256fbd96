/*
 * Base service for posting new-message notifications, one per conversation, with a running unread
 * count. onCreate sets up the vibrator, a partial wake lock, the notification manager and the chat
 * intent. setNotifaction downloads the sender's or family's avatar off the main thread, then calls
 * notifyClient. notifyClient builds the notification with setNotification, adds LED settings with
 * setLEDNotification, picks the conversation's id, vibrates and posts it. Conversation keys map to
 * notification ids in mNotificationId and to unread counts in the static mNotificationCount.
 */
package com.norvolor.qinqingbao.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Html;
import android.widget.RemoteViews;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.activity.SingleChatActivity;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseService extends Service {
	private static final String TAG = "BaseService";
	

	protected static int SERVICE_NOTIFICATION = 1;

	/**
	 * One shared instance is rebuilt by setNotification for each message, then changed by
	 * setLEDNotification and posted by notifyClient, in that order.
	 */
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	/**
	 * 
	 * mVibrator
	 * 
	 * Vibrator对象，实现震动的功能
	 */
	private Vibrator mVibrator;
	
	
	/**
	 * Created in onCreate and held only while notifyClient builds and posts a notification.
	 */
	protected PowerManager.WakeLock mWakeLock;

	/**
	 * 
	 * mNotificationId
	 * 
	 * 不同用户对应的通知ID的容器，
	 * key值是账号id，
	 * value值是第几个来的通知；
	 */
	private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
	/**
	 * 
	 * mNotificationCount
	 * 
	 * 某人的通知信息的数量，
	 * key值是账号id，
	 * value值是条数；
	 */
	public static Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
	
	/**
	 * 
	 * mLastNotificationId
	 * 
	 * 最后一个
	 */
	private int mLastNotificationId = 2;
	
	/**
	 * A single Intent is reused for every notification; its data and "user" extra are overwritten
	 * for each message.
	 */
	private Intent mNotificationIntent;

	/**
	 * 
	 * MAX_TICKER_MSG_LEN
	 * 
	 * 最大消息提示长度
	 */

	private static final int MAX_TICKER_MSG_LEN = 50;

	/**
	 * 
	 * APP_NAME
	 * 
	 * 软件的名称
	 */

	private static final String APP_NAME = "xx";

	@Override
	public IBinder onBind(Intent intent) {
		L.i(TAG, "called onBind()");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		L.i(TAG, "called onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		L.i(TAG, "called onRebind()");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		L.i(TAG, "called onCreate()");
		super.onCreate();

		// initialize
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		// a lock for the service and all the enabled packet service
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// APP_NAME is used only as the wake lock tag.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
		
		// add notification manager
		addNotificationMGR();
	}

	@Override
	public void onDestroy() {
		L.i(TAG, "called onDestroy()");
		
		super.onDestroy();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(TAG, "called onStartCommand()");
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	/**
	 * addNotificationMGR(添加通知栏管理器)
	 */
	private void addNotificationMGR() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationIntent = new Intent(this, SingleChatActivity.class);
	}
	
	/**
	 * 新消息来了，通知框提示
	 * @param item
	 * @param showNotification
	 * @param bit
	 */
	protected void notifyClient(MessageItem item,boolean showNotification,Bitmap bit) {
		// When false, nothing is shown, even though the avatar has already been downloaded.
		if(showNotification){
			mWakeLock.acquire();
			setNotification(item,bit);
			setLEDNotification();
			String key ;
			// Both branches choose the same key: the family id for group type "F", otherwise the
			// sender.
			if(item.getSendName() != null && item.getSendName().length() !=0){
				if(item.getIsGroup().toUpperCase().equals("F")){
					key = item.getFamilyId();
				}else{
					key = item.getSender();
				}
			}else{
				if(item.getIsGroup().toUpperCase().equals("F")){
					key = item.getFamilyId();
				}else{
					key = item.getSender();
				}
			}
			
			int notifyId = 0;
			// check whether the notification for this user is already displayed
			if (mNotificationId.containsKey(key)) {
				notifyId = mNotificationId.get(key);
			} else {
				mLastNotificationId++;
				notifyId = mLastNotificationId;
				mNotificationId.put(key, notifyId);
			}
			// Vibration setting
			boolean vibraNotify = PreferenceUtils.getPrefBoolean(this, "vibration_list", true);
			if(vibraNotify){
				// This vibrates for 400 ms; the preference defaults to on.
				mVibrator.vibrate(400);
			}
			mNotificationManager.notify(notifyId, mNotification);
			mWakeLock.release();
		}
	}
	
	/**
	 * setNotification(设置通知栏)
	 * @param item 消息
	 * @param bit 发送者头像
	 */
	private void setNotification(MessageItem item,Bitmap bit) {
		String key ;
		if(item.getSendName() != null && item.getSendName().length() !=0){
			if(item.getIsGroup().toUpperCase().equals("F")){
				key = item.getFamilyId();
			}else{
				key = item.getSender();
			}
		}else{
			if(item.getIsGroup().toUpperCase().equals("F")){
				key = item.getFamilyId();
			}else{
				key = item.getSender();
			}
		}
		// get count
		int mNotificationCounter = 0;
		// check whether the notification for this user is already displayed
		if (mNotificationCount.containsKey(key)) {
			// The counter lives in a static map, so it is shared by every instance and lasts until
			// resetNotificationCounter or clearNotification removes the key.
			mNotificationCounter = mNotificationCount.get(key);
		} 
		// increment it
		mNotificationCounter++;
		mNotificationCount.put(key, mNotificationCounter);
		
		String humanName;
		if(item.getSendName() != null && item.getSendName().length() !=0){
			if(item.getIsGroup().toUpperCase().equals("F")){
				humanName = item.getFamilyName() ; 
			}else{
				humanName = item.getSendName();
			}
		}else{
			if(item.getIsGroup().toUpperCase().equals("F")){
				humanName = item.getFamilyName() ; 
			}else{
				humanName = item.getSendName();
			}
		}
		// create a new notification
        boolean isTicker = PreferenceUtils.getPrefBoolean(this, "ticker", true);
        
        String title = humanName;
        
		String message = "";
		String message2 = "";
		// 根据消息类型生成摘要
		if(item.getAttachType().toUpperCase().equals("T")){
			// Each type code maps to a summary; any other type leaves the summary empty.
			message2 = item.getTextContent();
		}else if(item.getAttachType().toUpperCase().equals("S")){
			message2 ="[语音]";
		}else if(item.getAttachType().toUpperCase().equals("L")){
			message2 ="[位置]";
		}else if(item.getAttachType().toUpperCase().equals("P")){
			message2 ="[图片]";
		}
		String tickerText = title;
		// The summary is cut at its first newline or at 50 characters. For example, "hi\nthere"
		// becomes "hi [...]" and a 60-character line becomes its first 50 characters plus "
		// [...]". A 10-character line with no newline stays whole.
		if (isTicker) {
			String names = message2;
			final int  n = names.indexOf('\n');
			int end = n >= 0 ? n : 0;
			if (end > MAX_TICKER_MSG_LEN || names.length() > MAX_TICKER_MSG_LEN) {
				end = MAX_TICKER_MSG_LEN;
			}
			if (end > 0) {
				message2 = names.substring(0, end) + " [...]";
			}
			tickerText = title + ":" +  message2;
		}

		// build notification
		mNotification = new Notification(R.drawable.notify_newmessage, tickerText, System.currentTimeMillis());
		
		RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notifaction);
		/** 修改自定义View中的图片 显示的内容 */
		remoteView.setTextViewText(R.id.nickname, humanName);
		// The count includes this message, so the first message shows 1.
		remoteView.setTextViewText(R.id.message_count, "你有"+mNotificationCounter+"条未读消息");
		if(item.getIsGroup().toUpperCase().equals("F")){
			// The group prefix is added after the ticker is built, so only the notification body
			// shows who sent the message in the family chat.
			message2 = item.getSendName()+":"+message2;
		}
		remoteView.setTextViewText(R.id.content, message2);
		if (bit != null) {
			remoteView.setImageViewBitmap(R.id.sendPhoto, bit);
		}
		
		Uri userNameUri = Uri.parse(item.getSender());
		mNotificationIntent.setData(userNameUri);
		
		Person person = new Person();
		if(item.getIsGroup().toUpperCase().equals("F")){
			person.setName(item.getFamilyName());
			// groupId, familyId and sender must be numeric strings; Integer.parseInt throws
			// otherwise.
			person.setGroupId(Integer.parseInt(item.getGroupId()));
			person.setGroupType("F");
			person.setIsRemind("F");
			person.setPhone(item.getSenderPhone());
			person.setPhoto(item.getSenderPhoto());
			person.setId(Integer.parseInt(item.getFamilyId()));
		}else{
			person.setName(item.getSendName());
			person.setGroupId(Integer.parseInt(item.getGroupId()));
			person.setGroupType("S");
			person.setIsRemind("F");
			person.setPhone(item.getSenderPhone());
			person.setPhoto(item.getSenderPhoto());
			person.setId(Integer.parseInt(item.getSender()));
		}
		mNotificationIntent.putExtra("user",person);
		
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Every notification uses request code 0. With FLAG_UPDATE_CURRENT, a later message whose
		// intent matches (same sender data) replaces the extras of the earlier pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The text passed here is empty because contentView is replaced by the custom layout a few
		// lines below.
		mNotification.setLatestEventInfo(this, title, message, pendingIntent);

		// set the number
		if (mNotificationCounter > 1) {
			// The number is set only from the second unread message onward.
			mNotification.number = mNotificationCounter;
		}
		// 设置属性参数
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = remoteView;
	}

	/**
	 * setLEDNotification(设置呼吸灯)
	 */
	private void setLEDNotification() {
		// flash the led
        boolean isLEDNotify = PreferenceUtils.getPrefBoolean(this, "led", true);
        // This must run after setNotification: its flags assignment replaces all flags, and the OR
        // here adds the lights on top.
        if (isLEDNotify) {
            mNotification.ledARGB = Color.MAGENTA;
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
	}

	/**
	 * resetNotificationCounter(重置通知计数器).
	 * @param userJid
	 */
	public void resetNotificationCounter(String userJid) {
		// Only the count is dropped; the key keeps its notification id, so the next message counts
		// from 1 again under the same id.
		mNotificationCount.remove(userJid);
	}
	
	/**
	 * clearNotification(清除通知栏).
	 * @param Jid
	 */
	public void clearNotification(String Jid) {
		// This acts only for keys that already have an id. The id mapping is kept, so a later
		// notification for the key reuses it.
		if (mNotificationId.containsKey(Jid)) {
			int notifyId =  mNotificationId.get(Jid);
			mNotificationCount.remove(Jid);
			mNotificationManager.cancel(notifyId);
		} 
	}
	
	public void setNotifaction(final MessageItem item,final boolean showNotification){
		// doInBackground runs the download off the main thread, and onPostExecute then calls
		// notifyClient on the main thread.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String , Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bitmap = null; 
				HttpURLConnection conn = null;
				try {  
					 URL url = new URL(params[0]);  
					 conn = (HttpURLConnection)url.openConnection();   
					 // Only a 6000 ms connect timeout is set here.
					 conn.setConnectTimeout(6000);   
					 conn.setDoInput(true);   
					 conn.setUseCaches(false);   
					 conn.connect();   
					 int code = conn.getResponseCode();  
					 // Only a 200 response is decoded; any other code or I/O error returns null,
					 // and the notification is then shown without an avatar.
					 if (code == 200) {  
						InputStream is = conn.getInputStream();  
						try {
							bitmap = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					 }   
				} catch (MalformedURLException e) {   
					 e.printStackTrace();
				} catch (IOException e) {   
					 e.printStackTrace();   
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				notifyClient(item,showNotification,result);
			}
		};
      // Group messages ("F") use the family photo path; all others use the sender's photo path.
      task.execute(item.getIsGroup().toUpperCase().equals("F") ? Setting.BASE_URL + "/picDownload?path=" + item.getFamilyPhoto() : Setting.BASE_URL + "/picDownload?path=" + item.getSenderPhoto());
	}
	/**
	 * Html 显示图片用的 ImageGetter，source 为资源ID，图片按 3/4 缩放。
	 */
	  Html.ImageGetter imageGetter = new Html.ImageGetter() {
		  public Drawable getDrawable(String source) {
			  // source must be a numeric drawable resource id. The bounds use integer math, so a
			  // 40x40 drawable becomes 30x30.
			  int resource = Integer.parseInt(source);
			  Drawable d = getResources().getDrawable(resource);
			  d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 4, d.getIntrinsicHeight() * 3 / 4);
			  return d;
			  }
		  };
}
