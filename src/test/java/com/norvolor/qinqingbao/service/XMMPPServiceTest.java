/*
 * Robolectric tests that drive XMMPPService directly: they build it with an account and an MD5
 * password in preferences, feed it connection failures and new messages, and read the results from
 * shadowed system services. Reconnect waits are read from the one scheduled RECONNECT_ALARM. Sound
 * is read from MediaPlayers caught by a create listener and vibration from the shadow vibrator's
 * pattern. A kick-out shows in the toast, the next started activity and the reconnect preference.
 * Most checks first idle the main looper, because the service posts its reactions there, and
 * tearDown puts back the time zone saved when the test object was built.
 */
package com.norvolor.qinqingbao.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.LoginSecondActivity;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.jobs.ChatJobsTest;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/** The rules XMMPPService keeps: reconnect waits, the kick-out, and how a new message reminds. */
@RunWith(RobolectricTestRunner.class)
public class XMMPPServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Filled in creation order by the listener set in setUp; remind clears it so index 0 is the
	 * player made for the message under test.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		StandIn.host();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every data source reports a 500 ms clip with no preparation delay, so the shadow player
		// can prepare and play whatever sound the service loads.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@After
	public void tearDown() {
		StandIn.end();
		TimeZone.setDefault(zone);
	}

	/**
	 * The account and the MD5 of ChatJobsTest.PW are stored before the service is created, so they
	 * are already in place when onCreate runs.
	 */
	private XMMPPService service(String account) {
		PreferenceUtils.setPrefString(app, "account", account);
		PreferenceUtils.setPrefString(app, "password", MD5Util.MD5(ChatJobsTest.PW));
		return Robolectric.buildService(XMMPPService.class).create().get();
	}

	/**
	 * Returns the seconds until the reconnect alarm fires, rounded, or -1 when none is scheduled;
	 * for example, an alarm 9 999 ms away gives round(9.999) = 10.
	 */
	private long failAndWait(XMMPPService s, String reason) {
		s.postConnectionFailed(reason);
		shadowOf(Looper.getMainLooper()).idle();
		// Only alarms whose saved intent has the reconnect action count; any other scheduled alarm
		// is skipped.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if ("com.way.xx.RECONNECT_ALARM".equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return Math.round((a.triggerAtTime - System.currentTimeMillis()) / 1000.0);
		return -1;
	}

	/** Waits of 5 s doubling up to 600 s, back to 5 s after a login; none offline, switched off or after logout. */
	@Test
	public void reconnectWaitsGrowAndStop() {
		String phone = Users.newPhone();
		Users.register(phone, ChatJobsTest.PW, "Ann");
		XMMPPService s = service(phone);
		List<Long> waits = new ArrayList<Long>();
		// Nine network errors with no successful login in between: the wait doubles 5, 10, 20 …
		// 320, then 640 is capped at 600 and stays there.
		for (int i = 0; i < 9; i++)
			waits.add(failAndWait(s, XMMPPService.NETWORK_ERROR));
		assertEquals(Arrays.asList(5L, 10L, 20L, 40L, 80L, 160L, 320L, 600L, 600L), waits);
		// Each failure replaces the pending reconnect alarm instead of adding one, so after nine
		// failures only one is scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());

		// A one-element array, because the lambda can only write to a final variable.
		final int[] state = { XMMPPService.DISCONNECTED };
		s.registerConnectionStatusCallback((connectedState, reason) -> state[0] = connectedState);
		s.Login(phone, MD5Util.MD5(ChatJobsTest.PW));
		StandIn.await("logged in", () -> state[0] == XMMPPService.CONNECTED);
		// A successful login resets the backoff, so the next failure, a pong timeout here, waits 5
		// s again.
		assertEquals(5L, failAndWait(s, XMMPPService.PONG_TIMEOUT));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, no reconnect alarm is set.
		assertEquals(-1L, failAndWait(s, XMMPPService.NETWORK_ERROR));
		shadowOf(cm).setActiveNetworkInfo(network);

		PreferenceUtils.setPrefBoolean(app, "reconnect", false);
		// Nor is one set while the "reconnect" preference is false; the next line turns it back
		// on.
		assertEquals(-1L, failAndWait(s, XMMPPService.NETWORK_ERROR));
		PreferenceUtils.setPrefBoolean(app, "reconnect", true);

		// The two failures that set no alarm did not advance the backoff, so this one follows the
		// 5 s wait with 10 s.
		assertEquals(10L, failAndWait(s, XMMPPService.NETWORK_ERROR));
		s.logout();
		// logout cancels the pending reconnect alarm.
		assertEquals(0, alarms.getScheduledAlarms().size());

		// a failure of the first login (bound with the login action) goes to the login screen only
		s.onBind(new Intent("com.way.action.LOGIN"));
		// The callback is registered again after the rebind, so state[0] records what this failure
		// reports.
		s.registerConnectionStatusCallback((connectedState, reason) -> state[0] = connectedState);
		assertEquals(-1L, failAndWait(s, XMMPPService.LOGIN_FAILED));
		assertEquals(XMMPPService.DISCONNECTED, state[0]);
	}

	/** Signed in elsewhere: a toast, the re-login screen with kickOut=F, and no more reconnecting. */
	@Test
	public void signedInElsewhereKicksOut() {
		XMMPPService s = service(Users.newPhone());
		// A reason containing the conflict stream error means the account was signed in elsewhere;
		// no reconnect alarm follows.
		assertEquals(-1L, failAndWait(s, "stream:error (conflict) undefined-condition"));
		assertEquals("您的账户已在其他终端登陆！", StandIn.lastToast());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginSecondActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("F", next.getStringExtra("kickOut"));
		// The kick-out writes "reconnect" as false, which, as reconnectWaitsGrowAndStop shows,
		// stops later failures from scheduling anything.
		assertEquals(false, PreferenceUtils.getPrefBoolean(app, "reconnect", true));
	}

	/**
	 * A fixed text message; only the send time changes, and burstsRingOnce uses it to space
	 * messages apart.
	 */
	private MessageItem message(String sendTime) {
		MessageItem m = new MessageItem();
		m.setSender("7");
		m.setSendName("Bob");
		m.setIsGroup("S");
		m.setGroupId("9");
		m.setAttachType("T");
		m.setTextContent("回家吃饭");
		m.setSenderPhoto("none/none.png");
		m.setSendTime(sendTime);
		return m;
	}

	/** Whether a new message rings (sound) and shakes (the vibration pattern), for one hour and settings. */
	private boolean[] remind(int hour, String... settings) {
		// A fresh account is used on each call because the switches are stored under the account
		// as a prefix, so settings from an earlier call don't carry over.
		ChatJobsTest.hour(hour);
		players.clear();
		ShadowVibrator.reset();
		String account = Users.newPhone();
		XMMPPService s = service(account);
		// notifaction_detail is set to "COLSE" so no notification is involved here;
		// notificationOnlyInTheBackground shows that "OPEN" is what allows one.
		PreferenceUtils.setPrefString(app, account + "notifaction_detail", "COLSE");
		for (int i = 0; i < settings.length; i++)
			PreferenceUtils.setPrefString(app, account + settings[i], "COLSE");
		s.newMessage(message(now()), false);
		shadowOf(Looper.getMainLooper()).idle();
		// Vibration counts only when the shadow vibrator holds exactly the pattern 100, 400, 100,
		// 400.
		long[] pattern = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
		// Sound counts only if a player was created and the first one is playing.
		return new boolean[] { !players.isEmpty() && players.get(0).isPlaying(),
				Arrays.equals(new long[] { 100, 400, 100, 400 }, pattern) };
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Sound and vibration follow the user's switches; the night (22:00 to 09:00) is quiet unless switched off. */
	@Test
	public void remindersFollowTheSettingsAndTheNight() {
		assertArrayEquals(new boolean[] { true, true }, remind(12));
		// Nine o'clock already rings while 8 and 23 are quiet. Closing night_remind at 23 brings
		// both back, and closing new_message_remind silences both. Closing voice_sound leaves only
		// vibration and closing shock leaves only sound.
		assertArrayEquals(new boolean[] { true, true }, remind(9));
		assertArrayEquals(new boolean[] { false, false }, remind(23));
		assertArrayEquals(new boolean[] { false, false }, remind(8));
		assertArrayEquals(new boolean[] { true, true }, remind(23, "night_remind"));
		assertArrayEquals(new boolean[] { false, false }, remind(12, "new_message_remind"));
		assertArrayEquals(new boolean[] { false, true }, remind(12, "voice_sound"));
		assertArrayEquals(new boolean[] { true, false }, remind(12, "shock"));
	}

	/** Messages in one moment ring once, and a burst of stored messages rings once in 10 s. */
	@Test
	public void burstsRingOnce() {
		ChatJobsTest.hour(12);
		XMMPPService s = service(Users.newPhone());
		PreferenceUtils.setPrefString(app, PreferenceUtils.getPrefString(app, "account", "") + "notifaction_detail", "COLSE");
		s.newMessage(message(now()), false);
		s.newMessage(message(now()), false);
		shadowOf(Looper.getMainLooper()).idle();
		// Two messages with the same send time create one player between them.
		assertEquals(1, players.size());
		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5000));
		// The two stored messages (true) are sent 5 s and 8 s ahead, 3 s apart and so within 10 s,
		// which adds one ring for two in all.
		s.newMessage(message(later), true);
		s.newMessage(message(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 8000))), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, players.size());
	}

	/** The notification: only with the app in the background and the detail switch on. */
	@Test
	public void notificationOnlyInTheBackground() {
		ChatJobsTest.hour(12);
		String phone = Users.newPhone();
		Users.register(phone, ChatJobsTest.PW, "Bob");
		MessageItem m = message(now());
		// The photo path comes from the login response of a registered user, in place of the
		// placeholder path that message() sets.
		m.setSenderPhoto(com.alibaba.fastjson.JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone,
				"password", MD5Util.MD5(ChatJobsTest.PW))).getJSONObject(0).getString("photo"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		XMMPPService s = service(Users.newPhone());
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, LoginSecondActivity.class);
		// LoginSecondActivity at the top of the task list puts the app in the foreground, so no
		// notification is posted.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		s.newMessage(m, false);
		// Idling two seconds of looper time lets any delayed posting run before the notifications
		// are counted.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// An empty task list puts the app in the background, but with detail set to "COLSE" there
		// is still no notification.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(new ArrayList<ActivityManager.RunningTaskInfo>());
		PreferenceUtils.setPrefString(app, PreferenceUtils.getPrefString(app, "account", "") + "notifaction_detail", "COLSE");
		s.newMessage(m, false);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		PreferenceUtils.setPrefString(app, PreferenceUtils.getPrefString(app, "account", "") + "notifaction_detail", "OPEN");
		s.newMessage(m, false);
		StandIn.await("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		// The ticker is the sender name, a colon and the text; the service also vibrates.
		assertEquals("Bob:回家吃饭", String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}
}
