package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.ServiceHost;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.ChatPhotoShowActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.SingleChatActivity;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.db.ChatlogDbUtil;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.utils.MD5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat jobs, run from the screens a user reaches them from, against the stand-in.
 * The user of the app is a family's head; the other member is a plain Smack client logged in to
 * the stand-in with its phone and MD5 password.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The password of every account made here; Other logs in with its MD5.
	 */
	public static final String PW = "abc123";

	/** A family of two registered users: the app's user (a) and the other member (b). */
	public static final class Family {
		/**
		 * a and b are the two phones, and aPhoto and bPhoto the photo paths the login action
		 * returned.
		 */
		public String a, b, aPhoto, bPhoto;
		/**
		 * id is the family's id; groupId is the family chat's group; pairGroup is the group of the
		 * one-to-one chat between a and b.
		 */
		public int aId, bId, id, groupId, pairGroup;
	}

	/** The other member's phone: a plain Smack 3.2.1 client. */
	public static final class Other {
		/**
		 * The other member's connection, connected without TLS and with reconnection off, so a
		 * dropped link stays dropped.
		 */
		public final XMPPConnection x;
		/**
		 * Collects every incoming Message packet; it is created before login, so no message that
		 * arrives right after login is missed.
		 */
		private final PacketCollector in;

		/**
		 * Connects, creates the collector, then logs in with the MD5 of the shared password under
		 * the resource "other".
		 */
		public Other(String phone) throws Exception {
			ConnectionConfiguration c = new ConnectionConfiguration(Setting.SERVER_IP, 5222);
			c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			c.setReconnectionAllowed(false);
			x = new XMPPConnection(c);
			x.connect();
			in = x.createPacketCollector(new PacketTypeFilter(Message.class));
			x.login(phone, MD5Util.MD5(PW), "other");
		}

		/** The next chat message (not the server's notices), waiting while the app's main looper runs. */
		public Message next() {
			// A one-element array carries the message out of the await lambda.
			final Message[] m = new Message[1];
			StandIn.await("a message to the other member", () -> {
				// Drains the collector until a message with a body arrives that is not from a
				// sender starting with "admin"; skipped packets are dropped, so each call returns
				// the next chat message.
				for (Message p; m[0] == null && (p = (Message) in.pollResult()) != null;)
					if (p.getBody() != null && !p.getFrom().startsWith("admin"))
						m[0] = p;
				return m[0] != null;
			});
			return m[0];
		}

		/**
		 * Sends a chat to a bare user name on the server; the subject names the recipient the app
		 * should show the message under, and the body is the item serialized as JSON.
		 */
		public void send(String to, String subject, JSONObject item) {
			Message m = new Message(to + "@" + x.getServiceName(), Message.Type.chat);
			m.setSubject(subject);
			m.setBody(item.toJSONString());
			x.sendPacket(m);
		}
	}

	/**
	 * Every Other made by a test is listed so teardown can disconnect it.
	 */
	private final List<Other> others = new ArrayList<Other>();
	/**
	 * The active network at start, put back in teardown after drop(false) has removed it.
	 */
	private NetworkInfo network;
	/**
	 * The default time zone at start, restored after hour() has moved it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		StandIn.host();
		// Every media the players open reports a 3000 ms length, so playback of voice and
		// notification sounds can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Mounted external storage lets the app write voice files, saved photos and downloads
		// under the SD path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network = cm().getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		StandIn.end();
		// The time zone and network go back before the next test, since hour() and drop() change
		// both for the whole JVM.
		TimeZone.setDefault(zone);
		shadowOf(cm()).setActiveNetworkInfo(network);
		// The app's service is logged out if it still exists, so a session does not outlive the
		// test.
		XMMPPService service = (XMMPPService) ServiceHost.get(XMMPPService.class);
		if (service != null)
			service.logout();
		for (Other o : others)
			o.x.disconnect();
	}

	// ------------------------------------------------------------------------------------ the jobs

	/** Job 1: family chat from the home's family picture: text and an emoticon go out and come in. */
	@Test
	public void familyChat() throws Exception {
		// family() gives a family with a head (a) and a member (b); b's connection is opened
		// before a logs in.
		Family f = family();
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		// tap() sends a real down and up, since the family picture reacts to touch events, not to
		// performClick.
		tap(main.findViewById(R.id.pic_family_isshowing_layout));
		SingleChatActivity chat = chat(main);

		((EditText) chat.findViewById(R.id.editText_chat)).setText("晚饭好了");
		chat.findViewById(R.id.imageView_chat_face).performClick();
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.face_pager);
		StandIn.await("the emoticons", () -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0)).performItemClick(null, 1, 1);
		chat.findViewById(R.id.btn_chat_send).performClick();

		Message got = b.next();
		// A family message reaches b from the family's own address "family-<id>", with b's phone
		// as the subject.
		assertTrue(got.getFrom(), got.getFrom().startsWith("family-" + f.id + "@"));
		assertEquals(f.b, got.getSubject());
		JSONObject body = JSON.parseObject(got.getBody());
		assertEquals("晚饭好了[f_static_001]", body.getString("textContent"));
		assertEquals(String.valueOf(f.id), body.getString("familyId"));
		// The local row is written once and marked delivered (status 1) after the server confirms
		// it.
		StandIn.await("delivered", () -> rows(f.groupId).size() == 1 && rows(f.groupId).get(0).getDelivery_status() == 1);
		// one body went out, the one with the server time the app keeps
		List<MessageItem> log = JSON.parseArray(StandIn.post("/plugins/chatlogs/userchatrecord", "groupId", "" + f.groupId,
				"fromtime", "2435716874294", "count", "10"), MessageItem.class);
		assertEquals(1, log.size());
		assertEquals("晚饭好了[f_static_001] 1 " + rows(f.groupId).get(0).getServerTime(), log.get(0).getTextContent() + " "
				+ log.get(0).getDelivery_status() + " " + log.get(0).getServerTime());

		// b's reply goes to the family address with a as the subject and must appear on a's open
		// chat, making two local rows.
		b.send("family-" + f.id, f.a, item(f, "F", "T").fluentPut("textContent", "马上来"));
		StandIn.await("the reply on the screen", () -> bottom(chat).contains("马上来"));
		assertEquals(2, rows(f.groupId).size());
	}

	/** Job 2: one-to-one chat from a member on the home; a message sent offline fails and is resent. */
	@Test
	public void oneToOneChatAndResend() throws Exception {
		Family f = family();
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		// Opens the one-to-one chat from b's picture on the home.
		SingleChatActivity chat = chatWithB(main, f);
		send(chat, "在吗");
		Message got = b.next();
		// A one-to-one message comes from a's own address, not from the family's.
		assertTrue(got.getFrom(), got.getFrom().startsWith(f.a + "@"));
		assertEquals("在吗", JSON.parseObject(got.getBody()).getString("textContent"));

		// The socket stops reading and the network disappears, so the next send fails.
		drop(false);
		send(chat, "还在吗");
		StandIn.await("the failed mark", () -> row(chat, R.id.iv_send_fail_txt) != null);
		// The failed message is the second local row and is stored with status 3.
		assertEquals(3, rows(f.pairGroup).get(1).getDelivery_status());
		row(chat, R.id.iv_send_fail_txt).performClick();
		// Tapping the failed mark while there is no network only shows the no-network toast.
		assertEquals(chat.getString(R.string.no_network), StandIn.lastToast());

		shadowOf(cm()).setActiveNetworkInfo(network);
		// With the network back, the first tap on the mark starts the reconnect, and once logged
		// in again a second tap resends the message.
		row(chat, R.id.iv_send_fail_txt).performClick();
		StandIn.await("logged in again", () -> XMMPPService.mSmackable != null && XMMPPService.mSmackable.isAuthenticated());
		row(chat, R.id.iv_send_fail_txt).performClick();
		assertEquals("还在吗", JSON.parseObject(b.next().getBody()).getString("textContent"));
		// After the resend the same row becomes delivered, and the failed mark is no longer shown
		// on any row.
		assertEquals(1, rows(f.pairGroup).get(1).getDelivery_status());
		assertNull(row(chat, R.id.iv_send_fail_txt));
	}

	/** Job 2b: the side list from the title's contacts button: a family message meanwhile marks the title; the family's row switches the chat. */
	@Test
	public void sideListMarksNewsAndSwitchesChats() throws Exception {
		Family f = family();
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		SingleChatActivity chat = chatWithB(main, f);
		b.send("family-" + f.id, f.a, item(f, "F", "T").fluentPut("textContent", "开饭了"));
		// A family message that arrives while the one-to-one chat is open shows the remind mark on
		// the title.
		StandIn.await("the family's news on the title", () -> chat.findViewById(R.id.title_remind).isShown());

		View contacts = chat.findViewById(R.id.image_contacts);
		int[] at = new int[2];
		contacts.getLocationInWindow(at);
		// The centre of the contacts button in window coordinates; the down and up go to the decor
		// view, so the touch reaches the button through the view tree's own hit testing.
		float x = at[0] + contacts.getWidth() / 2f, y = at[1] + contacts.getHeight() / 2f;
		touch(chat.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
		touch(chat.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
		ListView friends = (ListView) chat.findViewById(R.id.fridends_list);
		// The side list shows two rows: the family first, then the member.
		StandIn.await("the family and the member", () -> friends.isShown() && friends.getChildCount() == 2);
		assertTrue(StandIn.screen(chat), StandIn.screen(chat).contains("[暖家] [Bob]"));

		View family = friends.getChildAt(0);
		// Tapping the family row switches the same screen to the family chat: its title, its new
		// message, the list closed and the mark cleared.
		friends.performItemClick(family, 0, 0);
		assertEquals("暖家", ((TextView) chat.findViewById(R.id.txt_chat_title)).getText().toString());
		StandIn.await("the family's chat", () -> bottom(chat).contains("开饭了"));
		assertTrue(!friends.isShown() && !chat.findViewById(R.id.title_remind).isShown());
	}

	/** Job 3, going out: a voice message, a gallery picture, a doodle and the location. */
	@Test
	public void voicePictureDoodleAndLocationGoOut() throws Exception {
		Family f = family();
		Other b = other(f.b);
		// A camera photo on the SD card, registered with the gallery the picker reads.
		File photo = new File(sd() + "/DCIM/Camera/IMG_0001.jpg");
		write(photo, jpeg());
		Photos.gallery(photo.getPath());
		MainActivity main = Users.login(f.a, PW);
		SingleChatActivity chat = chatWithB(main, f);

		// The voice button switches the input to the record button, which records while it is held
		// down.
		chat.findViewById(R.id.imageView_chat_yuyin).performClick();
		View record = chat.findViewById(R.id.btn_record);
		touch(record, MotionEvent.ACTION_DOWN, 5, 5);
		// Moving the looper on lets the timer start; the wait then lasts until the screen shows
		// two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		TextView time = (TextView) chat.findViewById(R.id.recording_time);
		StandIn.await("two seconds of recording", () -> "00:02".equals(time.getText().toString()));
		// what the microphone recorded
		write(new File(sd() + "/norvolor/MicroMsg/voice/file/" + ReflectionHelpers.getField(chat, "voiceName")),
				"#!AMR\n".getBytes("UTF-8"));
		// Lifting the finger sends the voice: type "S", a length of 2 seconds, and a file on the
		// server holding those same bytes.
		touch(record, MotionEvent.ACTION_UP, 5, 5);
		JSONObject voice = JSON.parseObject(b.next().getBody());
		assertEquals("S", voice.getString("attachType"));
		assertEquals("2", voice.getString("voiceLength"));
		assertEquals("#!AMR\n", new String(download(voice.getString("fileUrl")), "UTF-8"));

		pick(chat, R.id.imageView_add_pic);
		// StandIn.next opens the activity the chat started; the picture picker shows a grid, and
		// index 1 is taken as the photo written above.
		Activity gallery = StandIn.next(chat);
		GridView grid = (GridView) gallery.findViewById(R.id.find_picture_gridview);
		StandIn.await("the gallery", () -> grid.getChildCount() > 1);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		gallery.findViewById(R.id.find_pic_sure_txt).performClick();
		JSONObject picture = JSON.parseObject(b.next().getBody());
		assertEquals("P", picture.getString("attachType"));
		assertTrue(download(picture.getString("fileUrl")).length > 0);

		pick(chat, R.id.imageView_add_tuya);
		Activity doodle = StandIn.next(chat);
		View canvas = doodle.findViewById(R.id.gradditi_draw);
		// A down, a move and an up draw one stroke, so the doodle has content to send.
		touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
		touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
		touch(canvas, MotionEvent.ACTION_UP, 60, 80);
		doodle.findViewById(R.id.img_operate).performClick();
		JSONObject drawing = JSON.parseObject(b.next().getBody());
		assertEquals("P", drawing.getString("attachType"));
		assertTrue(download(drawing.getString("fileUrl")).length > 0);

		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned on before the location screen opens, so it listens on that provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		pick(chat, R.id.imageView_add_dingwei);
		Activity where = StandIn.next(chat);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		// The fix is given after the screen opens; its button only becomes enabled once a fix has
		// arrived.
		shadowOf(lm).simulateLocation(here);
		StandIn.await("a fix", () -> where.findViewById(R.id.btn_location).isEnabled());
		where.findViewById(R.id.btn_location).performClick();
		JSONObject location = JSON.parseObject(b.next().getBody());
		assertEquals("L", location.getString("attachType"));
		// The location is sent as latitude and longitude with six decimals, along with a map image
		// uploaded to the server.
		assertEquals("39.915000,116.404000", location.getString("location"));
		assertTrue(download(location.getString("fileUrl")).length > 0);
		StandIn.await("the location on the screen", () -> bottom(chat).contains("我在：39.915000,116.404000"));
		// The four outgoing messages leave four rows in the one-to-one group.
		assertEquals(4, rows(f.pairGroup).size());
	}

	/** Job 3, coming in: voice played, picture shown, location shown, video played. */
	@Test
	public void voicePictureLocationAndVideoComeIn() throws Exception {
		Family f = family();
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		SingleChatActivity chat = chatWithB(main, f);
		// they come one after another
		arrive(chat, b, f, item(f, "S", "S").fluentPut("voiceLength", "3").fluentPut("fileUrl", upload("v.amr", "#!AMR\n".getBytes("UTF-8"))));
		arrive(chat, b, f, item(f, "S", "P").fluentPut("imageWidth", 40).fluentPut("imageHeight", 30).fluentPut("fileUrl", upload("p.jpg", jpeg())));
		arrive(chat, b, f, item(f, "S", "L").fluentPut("location", "31.230400,121.473700").fluentPut("sendAddress", "上海市黄浦区")
				.fluentPut("fileUrl", upload("m.jpg", jpeg())));
		// The video bytes are just the start of an MP4 header; only the file's presence and
		// extension are checked.
		arrive(chat, b, f, item(f, "S", "V").fluentPut("fileUrl", upload("v.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' })));
		// Each incoming attachment has been downloaded to a non-empty local file.
		for (MessageItem m : rows(f.pairGroup))
			assertTrue(m.getAttachType() + " " + m.getFilePath(), new File(m.getFilePath()).length() > 0);
		// The voice row shows its length as "3''", from the voiceLength of 3.
		assertEquals("3''", ((TextView) row(chat, R.id.voice_time_re)).getText().toString());
		assertEquals("我在：上海市黄浦区", ((TextView) row(chat, R.id.location_description_re)).getText().toString());

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects each MediaPlayer created from here on, so the tap below can be shown to have
		// created exactly one player and started it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		row(chat, R.id.voice_image).performClick();
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());

		row(chat, R.id.receiveImage).performClick();
		Activity photo = StandIn.next(chat);
		assertEquals(ChatPhotoShowActivity.class, photo.getClass());

		row(chat, R.id.map_image_re).performClick();
		Activity map = StandIn.next(chat);
		assertTrue(StandIn.screen(map).contains("31.230400,121.473700"));

		row(chat, R.id.video_view_re).performClick();
		Activity video = StandIn.next(chat);
		// The video screen puts a VideoView as the first child of its content; the shadow reports
		// the path and that playback was started.
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(view).getVideoPath().endsWith(".mp4"));
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	/** Job 4: on the home, messages light the red dots and give a notification with sound and vibration. */
	@Test
	public void messagesElsewhereLightTheHomeAndNotify() throws Exception {
		Family f = family();
		Other b = other(f.b);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The local hour is set to 12 before login, so the notification behaviour below is checked
		// at midday.
		hour(12);
		MainActivity main = Users.login(f.a, PW);
		// A one-to-one message with no subject, sent while a is on the home, lights the red dot on
		// b's picture.
		b.send(f.a, null, item(f, "S", "T").fluentPut("textContent", "回家吃饭"));
		StandIn.await("Bob's red dot", () -> member(main, f.bId).findViewById(R.id.redpoint_message).getVisibility() == View.VISIBLE);
		b.send("family-" + f.id, f.a, item(f, "F", "T").fluentPut("textContent", "周末聚餐"));
		StandIn.await("the family's red dot", () -> main.findViewById(R.id.pic_family_isshowing_point).getVisibility() == View.VISIBLE);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The one-to-one and family messages each give one notification; their ticker texts are
		// "name:text".
		StandIn.await("two notifications", () -> shadowOf(nm).getAllNotifications().size() == 2);
		List<String> tickers = new ArrayList<String>();
		Notification family = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			tickers.add(String.valueOf(n.tickerText));
			if ("暖家:周末聚餐".equals(String.valueOf(n.tickerText)))
				family = n;
		}
		assertTrue(tickers.toString(), tickers.contains("Bob:回家吃饭") && family != null);
		// The notification sound is a MediaPlayer that is playing, and the phone vibrates.
		assertTrue(players.size() > 0 && players.get(0).isPlaying());
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		// a tap on the notification opens the chat it tells of
		SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class,
				shadowOf(family.contentIntent).getSavedIntent()).setup().windowFocusChanged(true).get();
		assertTrue(bottom(chat).contains("周末聚餐"));
	}

	/** Job 5: the chat log's older messages come on opening and on pulling down, and are kept. */
	@Test
	public void olderMessagesComeOnPullingDown() throws Exception {
		Family f = family();
		// A second connection logged in as a itself sends twelve old family messages to b, one
		// second apart and an hour in the past.
		Other elsewhere = other(f.a);
		long t0 = System.currentTimeMillis() - 3600000;
		for (int i = 1; i <= 12; i++) {
			long t = t0 + i * 1000;
			elsewhere.send("family-" + f.id, f.b, item(f, "F", "T").fluentPut("sender", "" + f.aId).fluentPut("senderPhone", f.a)
					.fluentPut("sendName", "Ann").fluentPut("textContent", "第" + i + "条").fluentPut("serverTime", "" + t)
					.fluentPut("addTime", "" + t).fluentPut("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t))));
		}
		StandIn.await("the chat log", () -> JSON.parseArray(StandIn.post("/plugins/chatlogs/userchatrecord", "groupId",
				"" + f.groupId, "fromtime", "2435716874294", "count", "20")).size() == 12);
		// The sending session is closed before the app logs in as the same account.
		elsewhere.x.disconnect();
		MainActivity main = Users.login(f.a, PW);
		tap(main.findViewById(R.id.pic_family_isshowing_layout));
		SingleChatActivity chat = chat(main);
		// Opening the chat loads the ten newest messages into the local log; the list shows 11
		// entries.
		StandIn.await("the last ten", () -> rows(f.groupId).size() == 10);
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		StandIn.await("shown", () -> list.getAdapter().getCount() == 11);
		// The list is scrolled to its top and laid out, so the following drag starts at the top
		// and pulls down.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// A drag from y 10 to 600 in steps of 60 pulls the list down to load older messages.
		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		for (int y = 60; y <= 600; y += 60)
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, 600);
		// Pulling loads the two remaining ones: 12 rows, 13 list entries, and both the first and
		// the last message among them.
		StandIn.await("two older", () -> rows(f.groupId).size() == 12 && list.getAdapter().getCount() == 13);
		List<String> texts = new ArrayList<String>();
		for (MessageItem m : rows(f.groupId))
			texts.add(m.getTextContent());
		assertTrue(texts.toString(), texts.contains("第1条") && texts.contains("第12条"));
	}

	/** Job 6: a chat photo is saved, favorited and forwarded to the family and a member. */
	@Test
	public void chatPhotoIsSavedFavoritedAndForwarded() throws Exception {
		Family f = family();
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		SingleChatActivity chat = chatWithB(main, f);
		// The picture is uploaded first and its server path sent in the item, so the later checks
		// can match it by that path.
		String url = upload("p.jpg", jpeg());
		b.send(f.a, null, item(f, "S", "P").fluentPut("imageWidth", 40).fluentPut("imageHeight", 30).fluentPut("fileUrl", url));
		// The row is found and the local file exists before the photo is opened.
		StandIn.await("the picture", () -> row(chat, R.id.receiveImage) != null && rows(f.pairGroup).size() == 1
				&& new File(rows(f.pairGroup).get(0).getFilePath()).exists());
		row(chat, R.id.receiveImage).performClick();
		Activity show = StandIn.next(chat);

		// The long-press menu's save writes one file into the save folder and tells where.
		menu(show, R.id.chat_image_save);
		assertTrue(StandIn.lastToast(), StandIn.lastToast().startsWith("图片保存到"));
		File saved = new File(sd() + "/norvolor/MicroMsg/save");
		assertEquals(1, saved.list().length);

		menu(show, R.id.chat_image_collect);
		StandIn.await("收藏成功！", () -> "收藏成功！".equals(StandIn.lastToast()));
		assertTrue(StandIn.post("/userFavorite/queryUserFavorite.action", "userId", "" + f.aId).contains(url));

		menu(show, R.id.chat_image_forward);
		Activity forward = StandIn.next(show);
		forward.findViewById(R.id.chat_content_forward_send).performClick();
		// Sending with nothing ticked is refused.
		assertEquals("至少选择一个家人或家庭", StandIn.lastToast());
		AdapterView<?> families = (AdapterView<?>) forward.findViewById(R.id.chat_famliy_list_selected_photo);
		AdapterView<?> people = (AdapterView<?>) forward.findViewById(R.id.chat_content_forword_grid_family_member);
		StandIn.await("families and members", () -> families.getChildCount() == 1 && people.getChildCount() == 1);
		// One family and one member are ticked, so the photo goes out twice.
		families.performItemClick(families.getChildAt(0), 0, 0);
		people.performItemClick(people.getChildAt(0), 0, 0);
		forward.findViewById(R.id.chat_content_forward_send).performClick();
		assertTrue(forward.isFinishing());
		// b gets both: once from the family address and once from a's own address, each with the
		// same file path.
		Message one = b.next(), two = b.next();
		List<String> from = new ArrayList<String>();
		for (Message m : new Message[] { one, two }) {
			assertEquals(url, JSON.parseObject(m.getBody()).getString("fileUrl"));
			from.add(m.getFrom().split("@")[0]);
		}
		assertTrue(from.toString(), from.contains(f.a) && from.contains("family-" + f.id));
	}

	/** Job 6: unticking a member, or a family, on the forward screen takes off that one where their ids are the same. */
	@Test
	public void forwardUntickTakesOffWhatWasUnticked() throws Exception {
		// families of someone else, or users, made until the family made next gets Bob's id
		String probe = Users.newPhone();
		Users.register(probe, PW, "Cy");
		int users = user(probe).getIntValue("id"), families = 0;
		while (families < users + 1)
			families = Integer.parseInt(StandIn.post("/familyAction/createFamily.action", "userID", "" + users,
					"familyName", "别家", "pictureURL", ""));
		for (; users < families - 1; users++)
			Users.register(Users.newPhone(), PW, "Cy");
		Family f = family();
		// The setup only works when the member and the family have the same id, which this checks
		// before going on.
		assertEquals(f.bId, f.id);
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		SingleChatActivity chat = chatWithB(main, f);
		b.send(f.a, null, item(f, "S", "P").fluentPut("imageWidth", 40).fluentPut("imageHeight", 30)
				.fluentPut("fileUrl", upload("p.jpg", jpeg())));
		StandIn.await("the picture", () -> row(chat, R.id.receiveImage) != null && rows(f.pairGroup).size() == 1
				&& new File(rows(f.pairGroup).get(0).getFilePath()).exists());
		row(chat, R.id.receiveImage).performClick();
		Activity show = StandIn.next(chat);

		int family = R.id.chat_famliy_list_selected_photo, bob = R.id.chat_content_forword_grid_family_member;
		// The family is ticked, then Bob ticked and unticked; only the family send must remain,
		// which an untick keyed by id alone would get wrong.
		forward(show, family, bob, bob);
		String from = b.next().getFrom();
		assertTrue(from, from.startsWith("family-" + f.id + "@"));
		// The reverse order: the member stays ticked, the family is unticked, so only the
		// one-to-one copy from a goes out.
		forward(show, bob, family, family);
		from = b.next().getFrom();
		assertTrue(from, from.startsWith(f.a + "@"));
	}

	/** Job 7: pings are answered; after a drop the service reconnects after its first wait. */
	@Test
	public void pingPongAndReconnectAfterADrop() throws Exception {
		Family f = family();
		Other b = other(f.b);
		MainActivity main = Users.login(f.a, PW);
		SingleChatActivity chat = chatWithB(main, f);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// The ping alarm repeats every 10000 ms; firing it sends one ping.
		ShadowAlarmManager.ScheduledAlarm ping = alarm(alarms, "com.qinqingbao.PING_ALARM");
		assertEquals(10000, ping.interval);
		ping.operation.send();
		// The pong has arrived once the timeout alarm is gone and no ping id is pending.
		StandIn.await("the pong", () -> alarm(alarms, "com.qinqingbao.PONG_TIMEOUT_ALARM") == null
				&& ReflectionHelpers.getField(XMMPPService.mSmackable, "mPingID") == null);

		// The socket drops while the network stays, so the service schedules a reconnect.
		drop(true);
		StandIn.await("a reconnect alarm", () -> alarm(alarms, "com.way.xx.RECONNECT_ALARM") != null);
		ShadowAlarmManager.ScheduledAlarm reconnect = alarm(alarms, "com.way.xx.RECONNECT_ALARM");
		// The first reconnect wait is about 5 seconds, rounded to whole seconds.
		assertEquals(5, Math.round((reconnect.triggerAtTime - System.currentTimeMillis()) / 1000.0));
		// Firing the alarm reconnects, and a message sent afterwards has to reach the open chat.
		reconnect.operation.send();
		StandIn.await("back online", () -> XMMPPService.mSmackable.isAuthenticated());
		b.send(f.a, null, item(f, "S", "T").fluentPut("textContent", "又连上了"));
		StandIn.await("the message after the drop", () -> bottom(chat).contains("又连上了"));
	}

	// ------------------------------------------------------------------------------------ helpers

	static String sd() {
		// The SD card root as Robolectric maps it; voice, save and camera paths hang off it.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	static void write(File file, byte[] data) throws Exception {
		// Creates the parent folders so any path under the SD root can be written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/** A small photo, as a camera writes it. */
	public static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 40 by 30 image with one red pixel, so the JPEG is not uniform.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 3, 0xff0000);
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	static byte[] download(String path) throws Exception {
		// Reads the whole file served at the download base URL plus the server path.
		InputStream in = new URL(Setting.BASE_DOWNLOAD_URL + path).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static void touch(View v, int action, float x, float y) {
		// Down and event time are the same, so every event looks like the first of a gesture; a
		// tap with time between is in tap().
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The other member sends a message to the open chat; it is shown before the next one comes. */
	static void arrive(SingleChatActivity chat, Other b, Family f, JSONObject item) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The count is read before sending, so the wait needs exactly one more entry.
		int count = list.getCount();
		b.send(f.a, null, item);
		StandIn.await("the message on the screen", () -> list.getCount() == count + 1);
	}

	/** The chat's "+" menu, then one of its choices. */
	static void pick(SingleChatActivity chat, int choice) {
		// The "+" button opens a dialog of choices; the one with the given id is tapped.
		chat.findViewById(R.id.image_add_edit).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** A shown view with this id in the chat's rows, scrolling from the newest row up as a user does. */
	public static View row(SingleChatActivity chat, int id) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Rows are scrolled into view one at a time from the newest, because a ListView has views
		// only for the rows on screen; the first shown match wins, so the newest one is found
		// first.
		for (int p = list.getCount() - 1; p >= 0; p--) {
			list.setSelection(p);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (int i = 0; i < list.getChildCount(); i++) {
				View v = list.getChildAt(i).findViewById(id);
				if (v != null && v.isShown())
					return v;
			}
		}
		return null;
	}

	/** What the chat shows with its newest row scrolled into view. */
	public static String bottom(SingleChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Scrolls to the last entry and lets layout run, so the screen text holds the newest
		// message.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return StandIn.screen(chat);
	}

	/** A member's picture on the home. */
	static View member(MainActivity main, int id) {
		ViewGroup friends = (ViewGroup) main.findViewById(R.id.ll_friend);
		// The home keeps its members in orderMembers, and the view for a member carries its index
		// in that list as its view id.
		List<?> members = ReflectionHelpers.getField(main.getHomeFragment(), "orderMembers");
		for (int i = 0; i < members.size(); i++)
			if (((FriendInfo) members.get(i)).getId() == id)
				for (int k = 0; k < friends.getChildCount(); k++)
					if (friends.getChildAt(k).getId() == i)
						return friends.getChildAt(k);
		return null;
	}

	/** A long press on the shown photo, then one of the menu's choices. */
	static void menu(Activity show, int choice) {
		ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager_chat);
		// A one-second hold between down and cancel counts as a long press and opens the menu
		// dialog.
		StandIn.await("the photo", () -> pager.getChildCount() > 0);
		View photo = pager.getChildAt(0).findViewById(R.id.chat_photo_item);
		touch(photo, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(photo, MotionEvent.ACTION_CANCEL, 5, 5);
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** The photo's forward screen: taps on the one family or member of the lists given, in turn, then send. */
	static void forward(Activity show, int... lists) {
		// Each call opens a new forward screen from the shown photo; both lists must have exactly
		// their one row before the taps.
		menu(show, R.id.chat_image_forward);
		Activity forward = StandIn.next(show);
		StandIn.await("families and members", () -> ((AdapterView<?>) forward.findViewById(lists[0])).getChildCount() == 1
				&& ((AdapterView<?>) forward.findViewById(lists[1])).getChildCount() == 1);
		// The lists are tapped in the order given, so a list named twice is ticked and then
		// unticked.
		for (int list : lists) {
			AdapterView<?> l = (AdapterView<?>) forward.findViewById(list);
			l.performItemClick(l.getChildAt(0), 0, 0);
		}
		forward.findViewById(R.id.chat_content_forward_send).performClick();
	}

	static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
		// Finds the scheduled alarm whose pending intent carries this action; null if there is
		// none.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** The default time zone moved so that the local hour is this one. */
	public static void hour(int hour) {
		// The UTC hour now; the offset brings it to the hour wanted, kept between -12 and 11. E.g.
		// hour 12 at UTC 4 gives (12 - 4 + 36) % 24 - 12 = 8, so GMT+08:00. The +36 keeps the
		// remainder non-negative.
		long utcHour = (System.currentTimeMillis() / 3600000) % 24;
		int offset = (int) ((hour - utcHour + 36) % 24 - 12);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	static ConnectivityManager cm() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	Other other(String phone) throws Exception {
		// Every Other is kept so that teardown disconnects it.
		Other o = new Other(phone);
		others.add(o);
		return o;
	}

	/** Two users, a family of the first that the second joined by invitation. */
	public static Family family() {
		Family f = new Family();
		f.a = Users.newPhone();
		f.b = Users.newPhone();
		Users.register(f.a, PW, "Ann");
		Users.register(f.b, PW, "Bob");
		// Each user's id and photo come from the login action's answer.
		JSONObject a = user(f.a), b = user(f.b);
		f.aId = a.getIntValue("id");
		f.bId = b.getIntValue("id");
		f.aPhoto = a.getString("photo");
		f.bPhoto = b.getString("photo");
		f.id = Integer.parseInt(StandIn.post("/familyAction/createFamily.action", "userID", "" + f.aId, "familyName", "暖家",
				"pictureURL", f.aPhoto));
		// a invites b, then b accepts each invitation with a non-zero inviteId, with status "2".
		StandIn.post("/userFamilyInviteAction/usersFamilyInvite.action", "userId", "" + f.bId, "inviter", "" + f.aId,
				"familyId", "" + f.id);
		for (Object o : JSON.parseArray(StandIn.post("/userFamilyApplyAction/findUserApplyAndInvite.action", "userId",
				"" + f.bId)))
			if (!"0".equals(((JSONObject) o).getString("inviteId")))
				StandIn.post("/userFamilyInviteAction/userInvitePassOrNoPass.action", "inviteId",
						((JSONObject) o).getString("inviteId"), "inviteStatus", "2", "userId", "" + f.bId);
		// The first family in a's list gives the family group; the first member of that family
		// gives the one-to-one group with b.
		JSONObject fam = JSON.parseArray(StandIn.post("/plugins/chatlogs/familyalluserwithinvite", "userId", "" + f.aId,
				"isFilter", "T")).getJSONObject(0);
		f.groupId = fam.getIntValue("groupId");
		f.pairGroup = fam.getJSONArray("members").getJSONObject(0).getIntValue("groupId");
		return f;
	}

	/**
	 * The first object the login action answers for this phone and the shared password.
	 */
	static JSONObject user(String phone) {
		return JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password", MD5Util.MD5(PW)))
				.getJSONObject(0);
	}

	/** A message as the other member's app writes it: "F" to the family, "S" to the app's user. */
	public static JSONObject item(Family f, String isGroup, String attachType) {
		// The time is taken once, so addTime and serverTime are equal.
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject().fluentPut("sender", "" + f.bId).fluentPut("senderPhone", f.b)
				.fluentPut("sendName", "Bob").fluentPut("senderPhoto", f.bPhoto).fluentPut("isGroup", isGroup)
				.fluentPut("attachType", attachType).fluentPut("hasAttach", "T").fluentPut("textContent", "")
				.fluentPut("fileUrl", "").fluentPut("filePath", "").fluentPut("voiceLength", "")
				.fluentPut("uploadProgress", "").fluentPut("sendAddress", "").fluentPut("addTime", "" + now)
				.fluentPut("serverTime", "" + now)
				.fluentPut("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// "F" addresses the family and its group; anything else addresses a directly within the
		// pair's group.
		if ("F".equals(isGroup))
			m.fluentPut("groupId", "" + f.groupId).fluentPut("receiveId", "" + f.id).fluentPut("familyId", "" + f.id)
					.fluentPut("familyName", "暖家").fluentPut("familyPhoto", f.aPhoto);
		else
			m.fluentPut("groupId", "" + f.pairGroup).fluentPut("receiveId", "" + f.aId).fluentPut("receivePhone", f.a);
		return m;
	}

	/** A tap as a finger makes it: down and up on the same spot. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The chat screen the activity starts, opened as the system does, window focus included. */
	public static SingleChatActivity chat(Activity from) {
		// Like follow() in the account tests, but it asserts the chat class and gives the window
		// focus.
		final Intent[] started = new Intent[1];
		StandIn.await("a chat screen", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(SingleChatActivity.class.getName(), started[0].getComponent().getClassName());
		SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, started[0]).setup()
				.windowFocusChanged(true).get();
		// Waits until the chat's static service field holds the host's XMPP service, since sending
		// needs it bound.
		StandIn.await("the chat service", () -> ReflectionHelpers.getStaticField(SingleChatActivity.class, "mXxService") == ServiceHost
				.get(XMMPPService.class));
		return chat;
	}

	/** The one-to-one chat with the other member, from his picture on the home. */
	public static SingleChatActivity chatWithB(MainActivity main, Family f) {
		// Tapping b's picture on the home starts the one-to-one chat.
		member(main, f.bId).performClick();
		return chat(main);
	}

	static void send(SingleChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.editText_chat)).setText(text);
		chat.findViewById(R.id.btn_chat_send).performClick();
	}

	/** The app's connection drops (nothing more comes in on its socket), with or without a network left. */
	static void drop(boolean networkStays) throws Exception {
		// Without the network the app cannot reconnect at once; shutting down the socket's input
		// ends the reading side of the session.
		if (!networkStays)
			shadowOf(cm()).setActiveNetworkInfo(null);
		((Socket) ReflectionHelpers.getField(XMMPPService.mSmackable.mXMPPConnection, "socket")).shutdownInput();
		StandIn.await("the drop", () -> !XMMPPService.mSmackable.isAuthenticated());
	}

	public static List<MessageItem> rows(int groupId) {
		// At most 1000 rows of the group from the local chat database.
		return ChatlogDbUtil.findChatRecordByGroupId(1000, groupId);
	}

	/** Uploads a file as the other member's app does (multipart, field "file"); returns its path. */
	public static String upload(String name, byte[] data) throws Exception {
		// The boundary is made unique with nanoTime; the part is framed by CRLF lines and the
		// closing boundary after the data.
		String boundary = "----chat" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(Setting.BASE_URL + "/UploadServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// The servlet answers with the stored file's path as its whole body.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
