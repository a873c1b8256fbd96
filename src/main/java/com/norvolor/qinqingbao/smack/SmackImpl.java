package com.norvolor.qinqingbao.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.activity.LoginActivity;
import com.norvolor.qinqingbao.activity.SingleChatActivity;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.PreferenceConstants;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.db.ChatlogDbUtil;
import com.norvolor.qinqingbao.service.IForwardMessageCallBack;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.utils.HttpUtilsRequest;
import com.norvolor.qinqingbao.utils.L;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.Calendar;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class SmackImpl {
	static {
		// Smack starts first, so its startup classes register in their own order
		// (ServiceDiscoveryManager before XHTMLManager, which asks it on each new connection).
		SmackConfiguration.getVersion();
		registerSmackProviders();
	}
	// this is the listener for incoming messages
	private PacketListener mPacketListener;
	// this is the listener for outgoing messages
	private PacketListener mSendFailureListener;
	// listener for ping replies
	private PacketListener mPongListener;
	// listener for connection errors
	private ConnectionListener mConnectionListener;

	private ConnectionConfiguration mXMPPConfig;
	public XMPPConnection mXMPPConnection;// the connection
	private static final int PACKET_TIMEOUT = 20000;

	// alarm for scheduling pings
	private PendingIntent mPingAlarmPendIntent;
	// receiver that wakes up the Service to send server pings.
	private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
	// alarm for scheduling ping timeouts
	private PendingIntent mPongTimeoutAlarmPendIntent;
	// time the last ping was sent
	private long mPingTimestamp;
	// ping packet ID expected in the next ping timeout
	private String mPingID;

	private static ChatlogDbUtil chatDbUtil = null;

	// alarm that fires when a new ping should be sent
	private static final String PING_ALARM = "com.qinqingbao.PING_ALARM";
	private Intent mPingAlarmIntent = new Intent(PING_ALARM);

	// alarm that fires when a ping times out
	private static final String PONG_TIMEOUT_ALARM = "com.qinqingbao.PONG_TIMEOUT_ALARM";
	private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
	private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();

	private XMMPPService mService;

	Message newMessage = null;

	public SmackImpl(XMMPPService service) {
		// creates a connection to the server
		mXMPPConfig = new ConnectionConfiguration(Setting.SERVER_IP, 5222);
		mXMPPConfig.setReconnectionAllowed(false);

		// we don't want Smack to send presence packets on its own.
		// The presence is our presence, it is managed by the XMPPs itself.
		// if Smack sends presence packets on its own, we are seen as
		// online all the time, which we do not want. I.e. we want the
		// presence packets we send in setStatusFromConfig to be
		// the ONLY presence packets the server sees from us.
		mXMPPConfig.setSendPresence(false);
		// Not needed
		mXMPPConfig.setCompressionEnabled(false);
		mXMPPConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		// Disable the debugger (Shows a window with output in)
		mXMPPConfig.setDebuggerEnabled(false);
		mXMPPConnection = new XMPPConnection(mXMPPConfig);
		mService = service;

		chatDbUtil = new ChatlogDbUtil(mService);
	}

	/**
	 * Add all services to the provider manager
	 */
	static void registerSmackProviders() {
		ProviderManager pm = ProviderManager.getInstance();
		// add IQ handling
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());

		// Time
		pm.addExtensionProvider("delay", "urn:xmpp:delay",
				new DelayInfoProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());

		// ping-pong support
		pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());

		/*
		 * Support for Carbons XEP-0280
		 */
		pm.addExtensionProvider("forwarded", "urn:xmpp:forward:0",
				new Forwarded.Provider());
		pm.addExtensionProvider("sent", "urn:xmpp:carbons:2",
				new Carbon.Provider());
		pm.addExtensionProvider("received", "urn:xmpp:carbons:2",
				new Carbon.Provider());

		// XEP-0184 Message Delivery Receipts
		pm.addExtensionProvider("received", "urn:xmpp:receipts",
				new DeliveryReceipt.Provider());
		pm.addExtensionProvider("request", "urn:xmpp:receipts",
				new DeliveryReceiptRequest.Provider());

		// service discovery identity of this client
		ServiceDiscoveryManager.setIdentityName(XMPP_IDENTITY_NAME);
		ServiceDiscoveryManager.setIdentityType(XMPP_IDENTITY_TYPE);
	}

	public static final String XMPP_IDENTITY_NAME = "QinQing";
	public static final String XMPP_IDENTITY_TYPE = "phone";

	/**
	 * Try to establish a connection to the XMPP server
	 * 
	 * @return has it succeeded?
	 * @throws XMPPException
	 *             when SMACK or Jabberd encountered and error
	 */
	public boolean login(String loginUser, String passwordUser)
			throws XMPPException {
		try {
			// make sure we close any old connection first
			if (mXMPPConnection.isConnected())
				try {
					mXMPPConnection.disconnect();
				} catch (Exception e) {
					L.d("conn.disconnect() failed: " + e);
				}
			// 设置默认等待服务器响应包的超时时间
			SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
			// 设置心跳
			SmackConfiguration.setKeepAliveInterval(-1);
			// connect to the server
			mXMPPConnection.connect();
			if (!mXMPPConnection.isConnected())
				throw new XMPPException("SMACK connect failed without exception!");

			if (mConnectionListener != null)
				mXMPPConnection.removeConnectionListener(mConnectionListener);
			mConnectionListener = new ConnectionListener() {

				@Override
				public void reconnectionSuccessful() {
				}

				@Override
				public void reconnectionFailed(final Exception e) {
				}

				@Override
				public void reconnectingIn(int seconds) {
				}

				@Override
				public void connectionClosedOnError(final Exception e) {
					mService.postConnectionFailed(e.getMessage());
				}

				@Override
				public void connectionClosed() {
				}

			};
			mXMPPConnection.addConnectionListener(mConnectionListener);

			// packet extenstions
			initServiceDiscovery();

			if (!mXMPPConnection.isAuthenticated())
				mXMPPConnection.login(loginUser, passwordUser, Build.SERIAL);
			setStatusFromConfig();

		} catch (XMPPException e) {
			e.printStackTrace();
			throw new XMPPException(e.getLocalizedMessage(),
					e.getWrappedThrowable());
		} catch (Exception e) {
			L.e(LoginActivity.class, "login(): " + Log.getStackTraceString(e));
			throw new XMPPException(e.getLocalizedMessage(), e.getCause());
		}
		// 初始化所有连接监听器
		registerAllListener();
		return mXMPPConnection.isAuthenticated();
	}

	/**
	 * Initilize everything that needs to be configured upon a successfull login
	 */
	private void registerAllListener() {
		if (isAuthenticated()) {
			registerMessageListener();
			registerMessageSendFailureListener();
			registerPongListener();

			if (mService == null) {
				mXMPPConnection.disconnect();
			}
		}
	}

	private void registerPongListener() {
		// reset ping expectation on new connection
		mPingID = null;

		if (mPongListener != null)
			mXMPPConnection.removePacketListener(mPongListener);

		mPongListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet == null)
					return;

				if (packet.getPacketID().equals(mPingID)) {
					L.i(String.format("Ping: server latency %1.3fs",
							(System.currentTimeMillis() - mPingTimestamp) / 1000.0));
					mPingID = null;
					((AlarmManager) mService
							.getSystemService(Context.ALARM_SERVICE))
							.cancel(mPongTimeoutAlarmPendIntent);
				}
			}
		};

		mXMPPConnection.addPacketListener(mPongListener, new PacketTypeFilter(
				IQ.class));

		AlarmManager alarmMgr = ((AlarmManager) mService
				.getSystemService(Context.ALARM_SERVICE));
		mPingAlarmPendIntent = PendingIntent.getBroadcast(
				mService.getApplicationContext(), 0, mPingAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(
				mService.getApplicationContext(), 0, mPongTimeoutAlarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// register both alarms
		mService.registerReceiver(mPingAlarmReceiver,
				new IntentFilter(PING_ALARM));
		mService.registerReceiver(mPongTimeoutAlarmReceiver,
				new IntentFilter(PONG_TIMEOUT_ALARM));

		// ping every 10 seconds, starting in one second
		alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 1000,
				10 * 1000, mPingAlarmPendIntent);
	}


	public boolean logout() {
		L.d("unRegisterCallback()");
		boolean unregistered = true;
		// remove callbacks _before_ tossing old connection
		try {
			mXMPPConnection.removePacketListener(mPacketListener);
			mXMPPConnection.removePacketListener(mPongListener);
			((AlarmManager) mService
					.getSystemService(Context.ALARM_SERVICE))
					.cancel(mPingAlarmPendIntent);
			((AlarmManager) mService
					.getSystemService(Context.ALARM_SERVICE))
					.cancel(mPongTimeoutAlarmPendIntent);
			mService.unregisterReceiver(mPingAlarmReceiver);
			mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
		} catch (Exception e) {
			// ignore it!
			unregistered = false;
		}
		if (mXMPPConnection.isConnected()) {
			// disconnect in the background
			Thread shutDowmThread = new Thread() {
				public void run() {
					L.d("shutDown thread started");
					mXMPPConnection.disconnect();
					L.d("shutDown thread finished");
				}
			};
			shutDowmThread.start();
		}
		mService = null;
		return unregistered;
	}

	/**
	 * 注册消息监听
	 */
	private void registerMessageListener() {
		// do not register multiple packet listeners
		if (mPacketListener != null)
			mXMPPConnection.removePacketListener(mPacketListener);

		PacketTypeFilter filter = new PacketTypeFilter(Message.class);
		// 实例化消息监听
		mPacketListener = new PacketListener() {
			public void processPacket(Packet packet) {
				try {
					if (packet instanceof Message) {
						Message msg=(Message) packet;
						boolean isOfflineMessage=false;
						try {
							msg.toXML();
						} catch (Exception e) {
							e.toString();
						}
						if (msg.getExtension("delay", "urn:xmpp:delay") != null
								|| msg.getExtension("x", "jabber:x:delay") != null) {
							isOfflineMessage=true;
						}
						String chatMessage = msg.getBody();
						Carbon cc = CarbonManager.getCarbon(msg);
						if (cc != null
								&& cc.getDirection() == Carbon.Direction.received) {
							L.d("carbon: " + cc.toXML());
							msg = (Message) cc.getForwarded()
									.getForwardedPacket();
							chatMessage = msg.getBody();
						} else if (cc != null
								&& cc.getDirection() == Carbon.Direction.sent) {
							L.d("carbon: " + cc.toXML());
							msg = (Message) cc.getForwarded()
									.getForwardedPacket();
							if (msg.getBody() == null)
								return;
							return;
						}
						// ignore empty messages
						if (chatMessage != null) {
							if (msg.getType() == Message.Type.error)
								chatMessage = "<Error> " + chatMessage;

							String fromJID = getJabberID(msg.getFrom());
							// messages from admin accounts are reminders
							if (fromJID.startsWith("admin")) {
								mService.receiveRemindBroadcast(chatMessage);
							// 群消息
							} else if (fromJID.startsWith("family")) {
								MessageItem messageItem=JSON.parseObject(chatMessage, MessageItem.class);
								messageItem.setPackage_id(msg.getPacketID());
								messageItem
										.setDelivery_status(0);
								messageItem.setDirection(String
										.valueOf(0));
								long chatId = addChatMessageToDB(messageItem,
										0);
								messageItem.setId(String.valueOf(chatId));
								messageItem.setDelay(isOfflineMessage);
								mService.receiveMessageBroadcast(messageItem);
							} else {
								MessageItem messageItem=JSON.parseObject(chatMessage, MessageItem.class);
								messageItem.setPackage_id(msg.getPacketID());
								messageItem
										.setDelivery_status(0);
								messageItem.setDirection(String
										.valueOf(0));
								messageItem.setDelay(isOfflineMessage);
								long chatId = addChatMessageToDB(messageItem,
										0);
								messageItem.setId(String.valueOf(chatId));
								mService.receiveMessageBroadcast(messageItem);
							}
						}
					}
				} catch (Exception e) {
					// SMACK silently discards exceptions dropped from
					// processPacket :(
					L.e("failed to process packet:");
					e.printStackTrace();
				}
			}
		};
		mXMPPConnection.addPacketListener(mPacketListener, filter);
	}

	private String getJabberID(String from) {
		return from.split("/")[0].toLowerCase();
	}

	public static long addChatMessageToDB(MessageItem messageItem,int delivery_status) {
		ContentValues values = new ContentValues();
		values.put("sender", messageItem.getSender());
		values.put("groupId", messageItem.getGroupId());
		values.put("textContent", messageItem.getTextContent());
		values.put("attachType", messageItem.getAttachType());
		values.put("hasAttach", messageItem.getHasAttach());
		values.put("fileUrl", messageItem.getFileUrl());
		values.put("voiceLength", messageItem.getVoiceLength());
		values.put("uploadProgress", messageItem.getUploadProgress());
		values.put("filePath", messageItem.getFilePath());
		values.put("isShowTime", messageItem.getIsShowTime());
		values.put("package_id", messageItem.getPackage_id());
		values.put("delivery_status", String.valueOf(delivery_status));
		values.put("senderPhone", messageItem.getSenderPhone());
		values.put("receiveId", messageItem.getReceiveId());
		values.put("receivePhone", messageItem.getReceivePhone());
		values.put("direction", messageItem.getDirection());
		values.put("imageWidth", messageItem.getImageWidth());
		values.put("imageHeight", messageItem.getImageHeight());
		values.put("isCalendar", messageItem.getIsCalendar());
		values.put("isGroup", messageItem.getIsGroup());
		values.put("senderPhoto", messageItem.getSenderPhoto());
		values.put("location", messageItem.getLocation());
		values.put("sendAddress", messageItem.getSendAddress());
		values.put("sendTime", messageItem.getSendTime());
		values.put("reviceTime", messageItem.getReviceTime());
		values.put("listPosition", messageItem.getListPosition());
		values.put("addTime", messageItem.getAddTime());
		values.put("serverTime", messageItem.getServerTime());

		long id = chatDbUtil.saveChatRecord(values);
		return id;
	}

	private void registerMessageSendFailureListener() {
		PacketTypeFilter filter = new PacketTypeFilter(Message.class);
		// logs messages that could not be sent
		mSendFailureListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				try {
					if (packet instanceof Message) {
						Message msg = (Message) packet;
						String chatMessage = msg.getBody();
						Log.d("SmackableImp",
								"message "
										+ chatMessage
										+ " could not be sent (ID:"
										+ (msg.getPacketID() == null ? "null" : msg
												.getPacketID()) + ")");
					}
				} catch (Exception e) {
					// SMACK silently discards exceptions dropped from
					// processPacket :(
					L.e("failed to process packet:");
					e.printStackTrace();
				}
			}
		};
	}

	public void setStatusFromConfig() {
		Presence presence = new Presence(Presence.Type.available);
		mXMPPConnection.sendPacket(presence);
	}

	public boolean isAuthenticated() {
		return (mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection
				.isAuthenticated());
	}
	/***
	 * Sends a chat message after fetching the server time; marks it as
	 * failed (status 3) when not connected or the request fails.
	 *
	 * @param userId
	 * @param UserPhone
	 * @param message
	 * @param members
	 * @param groupType
	 */
	public void sendMessage(String userId, String UserPhone, 
			String message, String members, String groupType) {
		newMessage = null;
		
		if (groupType.toUpperCase().equals("S")) {
			newMessage = new Message(UserPhone + "@"
					+ mXMPPConnection.getServiceName(), Message.Type.chat);
		} else {
			newMessage = new Message("family-" + userId + "@"
					+ mXMPPConnection.getServiceName(), Message.Type.chat);
		}
		newMessage.setSubject(members);
		newMessage.addExtension(new DeliveryReceiptRequest());
		
		final MessageItem messageItem=JSON.parseObject(message, MessageItem.class);
		
		if (isAuthenticated())
		{
			String Url = Setting.BASE_URL + "/photo/getTime.action";
			RequestParams params = new RequestParams();
			if (messageItem.getDelivery_status()==3) {
				chatDbUtil.UpdateById(messageItem.getId(),"delivery_status",String.valueOf(1));
				SingleChatActivity.updateMessage(messageItem.getListPosition(), 1);
				try {
				HttpUtilsRequest.ForwardMessageItem(params, Url, messageItem,newMessage, 
						new IForwardMessageCallBack() {
				 			@Override
				 			public void forwardMessageCallBack(int type, 
				 					final MessageItem mmessageItem, final Message MMessage, String serverTime) 
				 			{
				 				if (type == 0) 
				 				{
				 					mmessageItem.setDelivery_status(1);
				 					chatDbUtil.UpdateById(mmessageItem.getId(),"serverTime",serverTime);
				 					final String json = JSON.toJSONString(mmessageItem);
				 					MMessage.setBody(json);
				 					mXMPPConnection.sendPacket(MMessage);
				 				} else {
				 					chatDbUtil.UpdateById(messageItem.getId(),"delivery_status",String.valueOf(3));
				 					SingleChatActivity.updateMessage(messageItem.getListPosition(), 3);
				 				}
				 			}
				 		});
				} catch (Exception e) {
					chatDbUtil.UpdateById(messageItem.getId(),"delivery_status",String.valueOf(3));
					SingleChatActivity.updateMessage(messageItem.getListPosition(), 3);
				}
			}else {
				try {
					HttpUtilsRequest.ForwardMessageItem(params, Url, messageItem,newMessage,
							new IForwardMessageCallBack() {

								@Override
								public void forwardMessageCallBack(int type, MessageItem 
										mmessageItem, Message MMessage,
										String serverTime) {
									if (type==0) {
										mmessageItem.setDelivery_status(1);
										chatDbUtil.UpdateById(mmessageItem.getId(),"serverTime",serverTime);
										String json =JSON.toJSONString(mmessageItem);
										MMessage.setBody(json);
										mXMPPConnection.sendPacket(MMessage);
									}else {
										messageItem.setDelivery_status(3);
										Calendar CD = Calendar.getInstance();
										chatDbUtil.UpdateById(messageItem.getId(),"serverTime",String.valueOf(CD.getTimeInMillis()));
										chatDbUtil.UpdateById(messageItem.getId(),"delivery_status",String.valueOf(3));
										
									}
								}
							});
				} catch (Exception e) {
				}
				
			}
		} else {
			if (messageItem.getDelivery_status() != 3) {
				messageItem.setDelivery_status(3);
				Calendar CD = Calendar.getInstance();
				chatDbUtil.UpdateById(messageItem.getId(),"serverTime",String.valueOf(CD.getTimeInMillis()));
				SingleChatActivity.updateMessage(
						messageItem.getListPosition(), 
						3);
				chatDbUtil.UpdateById(messageItem.getId(),"delivery_status",String.valueOf(3));
			}
		}
		
	}
	
	private class PingAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			if (mXMPPConnection.isAuthenticated())
				sendServerPing();
			else
				L.d("Ping: alarm received, but not connected to server.");
		}
	};

	/**
	 * Send a "ping" to the server. If no reply arrives in time, the pong
	 * timeout alarm reports the connection as failed.
	 */
	public void sendServerPing() {
		if (mPingID != null) {
			L.d("Ping: requested, but still waiting for " + mPingID);
			return;
		}

		Ping ping = new Ping();
		ping.setType(IQ.Type.GET);
		ping.setTo(PreferenceUtils.getPrefString(mService, "server",PreferenceConstants.GMAIL_SERVER));

		mPingID = ping.getPacketID();
		mPingTimestamp = System.currentTimeMillis();
		// the timeout is set before the ping goes out, so a quick pong can cancel it
		((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).set(
				AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);
		L.d("Ping: sending ping " + mPingID);
		mXMPPConnection.sendPacket(ping);
	}

	private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			L.d("Ping: timeout for " + mPingID);
			mService.postConnectionFailed("pong timeout");
			logout();
		}
	};

	private void initServiceDiscovery() {
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager
				.getInstanceFor(mXMPPConnection);
		if (sdm == null)
			sdm = new ServiceDiscoveryManager(mXMPPConnection);

		sdm.addFeature("http://jabber.org/protocol/disco#info");

		// reference PingManager, set ping flood protection to 10s
		PingManager.getInstanceFor(mXMPPConnection).setPingMinimumInterval(
				10 * 1000);

		// reference DeliveryReceiptManager, add listener
		DeliveryReceiptManager dm = DeliveryReceiptManager
				.getInstanceFor(mXMPPConnection);
		dm.enableAutoReceipts();
		dm.registerReceiptReceivedListener(new DeliveryReceiptManager.ReceiptReceivedListener() {
			public void onReceiptReceived(final String fromJid,
					final String toJid, final String receiptId) {
				L.d(SmackImpl.class, "got delivery receipt for " + receiptId);
			}
		});

	}
	/***
	 * Stores a message in the local chat log without sending it.
	 *
	 * @param userId
	 * @param UserPhone
	 * @param message
	 * @param members
	 * @param groupType
	 */
	public static void sendOfflineMessage(String userId,String UserPhone,String message,
			String members,String groupType) 
	{
		addChatMessageToDB(JSON.parseObject(message, MessageItem.class), 0);
	}
}
