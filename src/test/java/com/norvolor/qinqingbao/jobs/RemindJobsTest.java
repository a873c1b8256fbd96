/*
 * Builds a family of two accounts at the StandIn server, seeds reminders through its remind
 * action, and drives the reminder list, the add and edit form with its pickers, and the alarm
 * screen as a user would. family() sets meId and kinId, which remind and reminds then use to write
 * and read the server's records; the tests compare the screen with those records.
 * Setting.isRemindNew is static state shared with the app: setUp clears it and openList waits for
 * the list to set it. Results of a finished screen are handed back with receiveResult, so
 * pickPeople and save pass each result to the screen that started the one that finished.
 */
package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.AddRemindActivity;
import com.norvolor.qinqingbao.activity.AlertRemindActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.RemindActivity;
import com.norvolor.qinqingbao.activity.ShowRemindActivity;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.ui.MyControlButton;
import com.norvolor.qinqingbao.ui.datepicker.WheelView;
import com.norvolor.qinqingbao.utils.Lunar;
import com.norvolor.qinqingbao.utils.LunarCalendar;
import com.norvolor.qinqingbao.utils.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reminder jobs: the list (filters, swipe to delete), adding and editing a reminder,
 * and the alarm. Each runs from the side menu's "提醒" against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

	private static final String PW = "abc123";
	/**
	 * Read once when the class loads; the next-year and this-year dates in the seeds are built
	 * from it.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Set by family(); remind and reminds rely on it, so family() must run first.
	 */
	private int meId;
	private int kinId;

	@Before
	public void setUp() {
		StandIn.host();
		// as at the start of the app's process: the list is not cached yet (a static outlives a test)
		Setting.isRemindNew = false;
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	// ------------------------------------------------------------------ set-up and steps

	private static JSONObject account(String phone) {
		return JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5(PW))).getJSONObject(0);
	}

	/** I (小明) and 外婆 share a family at the stand-in; I log in through LoginActivity. */
	private MainActivity family() {
		String me = Users.newPhone(), kin = Users.newPhone();
		Users.register(me, PW, "小明");
		Users.register(kin, PW, "外婆");
		// The login record's id is what the family, invite and reminder actions take as user id.
		meId = account(me).getIntValue("id");
		kinId = account(kin).getIntValue("id");
		// The action's whole answer is the new family's id, passed straight on to the invite.
		String family = StandIn.post("/familyAction/createFamily.action", "userID", "" + meId, "familyName", "一家",
				"pictureURL", "");
		StandIn.post("/userFamilyInviteAction/userInvite.action", "familyId", family, "userId", "" + kinId,
				"inviter", "" + meId);
		// The invite is read back from the invitee's login record and answered with inviteStatus 2
		// on the invitee's behalf.
		String invite = account(kin).getJSONArray("inviteList").getJSONObject(0).getString("inviteID");
		StandIn.post("/userFamilyInviteAction/userInvitePassOrNoPass.action", "inviteId", invite, "inviteStatus",
				"2");
		return Users.login(me, PW);
	}

	/** A reminder of mine already at the stand-in (what an earlier add left). */
	private void remind(String... keysAndValues) {
		// Six strings (three key-value pairs) come first: type add, and userID and alarmUser both
		// set to meId. The caller's pairs follow, so a key given again, such as alarmUser in
		// editAnniversary, appears twice in the post.
		String[] kv = new String[keysAndValues.length + 6];
		System.arraycopy(new String[] { "type", "add", "userID", "" + meId, "alarmUser", "" + meId }, 0, kv, 0, 6);
		System.arraycopy(keysAndValues, 0, kv, 6, keysAndValues.length);
		// The action must answer 1, so a refused seed fails the test at once.
		assertEquals("1", StandIn.post("/remind/remindUser.action", kv));
	}

	/** My reminders at the stand-in. */
	private JSONArray reminds() {
		return JSON.parseArray(StandIn.post("/remind/selectRemindUser.action", "userId", "" + meId));
	}

	private static String time(long ms) {
		// Gives times to the second, as the alarm test needs for alarms a few seconds from now.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The side menu's "提醒"; the list loaded (from the stand-in or, once loaded, its cache). */
	private static ShowRemindActivity openList(MainActivity main) {
		// Opens the sliding menu and then its remind row; StandIn.next returns the list that was
		// started.
		main.findViewById(R.id.ibtn_slidingmenu).performClick();
		main.findViewById(R.id.menu_remind).performClick();
		ShowRemindActivity list = StandIn.next(main);
		// The list sets Setting.isRemindNew once it has its data; because setUp clears it, the
		// first open in a test waits for the server.
		StandIn.await("the list to load", () -> Setting.isRemindNew);
		return list;
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.show_remind_scrolllist);
	}

	private static void tab(Activity a, int id) {
		((RadioButton) a.findViewById(id)).performClick();
		StandIn.await("the tab", () -> true);
	}

	/** A finger drawn from right to left over a row, as a person swipes it open. */
	private static void swipe(ListView list, int row) {
		View v = list.getChildAt(row);
		// The events go at the row's vertical middle; x runs 600, 500, 350 and 200, then lifts at
		// 200, 20 ms apart: a 400-pixel leftward drag.
		int y = v.getTop() + v.getHeight() / 2;
		int[] xs = { 600, 500, 350, 200, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		// An open row has its content scrolled left, which getScrollX reports as positive.
		StandIn.await("the row to open", () -> v.getScrollX() > 0);
	}

	/** A finger's tap (down, up) on a view, e.g. a switch. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 2, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Turns a wheel to an item (first past it, so that it turns even when it already stood there). */
	private static void turn(View pop, int wheel, int item) {
		WheelView w = (WheelView) pop.findViewById(wheel);
		w.setCurrentItem(item + 1);
		w.setCurrentItem(item);
	}

	/** The date picker (PopUtil) opened from a row: solar or lunar, year, month, day, then 确定. */
	private static void pickDate(Activity a, int row, boolean lunar, int y, int m, int d) {
		a.findViewById(row).performClick();
		View pop = popup();
		((RadioButton) pop.findViewById(lunar ? R.id.calendar_lunar : R.id.calendar_solar)).performClick();
		// Wheel items count from the first value: years from 1900, months and days from 1, so a
		// date in 1950 on month 6, day 15 sets items 50, 5 and 14.
		turn(pop, R.id.year, y - 1900);
		turn(pop, R.id.mouth, m - 1);
		turn(pop, R.id.day, d - 1);
		pop.findViewById(R.id.txt_ensure).performClick();
	}

	/** The time picker (PopUtilTime): hour, minute, then 确定. */
	private static void pickTime(Activity a, int row, int hour, int minute) {
		a.findViewById(row).performClick();
		View pop = popup();
		// The time picker reuses the year and mouth wheel ids for hour and minute, whose items are
		// the values themselves: 8:05 turns to items 8 and 5.
		turn(pop, R.id.year, hour);
		turn(pop, R.id.mouth, minute);
		pop.findViewById(R.id.txt_ensure).performClick();
	}

	/** The "how many days before" choice: R.id.choose_remind_date_rb1 3 days, rb2 1 day, rb3 the day. */
	private static void pickAhead(Activity a, int row, int choice) {
		a.findViewById(row).performClick();
		View pop = popup();
		((RadioButton) pop.findViewById(choice)).performClick();
		pop.findViewById(R.id.choose_remind_date_sure).performClick();
	}

	/** RemindActivity: ticks the people with these names, then 确定; the result goes back to the form. */
	private static void pickPeople(AddRemindActivity add, int row, String... names) {
		add.findViewById(row).performClick();
		RemindActivity people = StandIn.next(add);
		ListView lv = (ListView) people.findViewById(R.id.lv);
		// Waits until the family list has rows; only rows already laid out are searched for the
		// names.
		StandIn.await("the family members", () -> lv.getAdapter() != null && lv.getChildCount() > 0);
		for (String name : names) {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v = lv.getChildAt(i);
				if (name.equals(((TextView) v.findViewById(R.id.tv_family)).getText().toString())) {
					lv.performItemClick(v, i, i);
				}
			}
		}
		people.findViewById(R.id.confirm).performClick();
		assertTrue(people.isFinishing());
		// Robolectric does not pass results between screens by itself, so the finished picker's
		// result is handed to the form here.
		shadowOf(add).receiveResult(people.getIntent(), shadowOf(people).getResultCode(),
				shadowOf(people).getResultIntent());
	}

	/** 保存; the form closes, its result goes to the list, whose reload is awaited (no answer left over). */
	private void save(ShowRemindActivity list, AddRemindActivity add, String toast) {
		add.findViewById(R.id.add_remind_save).performClick();
		// The form finishes on success; the toast tells an add apart from an edit.
		StandIn.await(toast, () -> add.isFinishing());
		assertEquals(toast, StandIn.lastToast());
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The reload is complete once the list has as many rows as the server has records, so no
		// answer is still pending when the test goes on.
		StandIn.await("the list to reload", () -> rows(list).getAdapter().getCount() == reminds().size());
	}

	/** From the list: 外婆's solar birthday on this day and month, born that year, reminded ahead at that time; saved. */
	private void addBirthday(ShowRemindActivity list, int born, Calendar day, int ahead, int hour, int minute) {
		list.findViewById(R.id.show_remind_add).performClick();
		AddRemindActivity add = StandIn.next(list);
		pickPeople(add, R.id.birthday_user_layout, "外婆");
		// Calendar months count from 0, so one is added for the picker.
		pickDate(add, R.id.birthday_date_layout, false, born, day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		pickAhead(add, R.id.birthday_remind_date_layout, ahead);
		pickTime(add, R.id.birthday_remind_time_layout, hour, minute);
		save(list, add, "添加成功");
	}

	/** The anniversary's title: its row, typing, 确定 (where the system reports the focused field). */
	private static void title(Activity a, String title) {
		a.findViewById(R.id.memorial_title_layout).performClick();
		((EditText) a.findViewById(R.id.update_memorial_title_input)).setText(title);
		shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
		a.findViewById(R.id.update_memorial_title_sure).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ------------------------------------------------------------------ job 1: the list

	@Test
	public void listFiltersAndDeletesBySwipe() {
		MainActivity main = family();
		// Three types, all next year and with alarms off: a birthday B for kin, an anniversary M,
		// and a to-do T whose January alarm is the earliest of the three.
		remind("remindType", "B", "birthUser", "" + kinId, "markDate", "1950-06-15", "markDateType", "G",
				"alarmTimeType", "G", "alarmTime", (YEAR + 1) + "-06-12 09:00", "isAlarm", "F", "isAlarmPerYear", "T");
		remind("remindType", "M", "markDetail", "结婚纪念日", "markDate", "2000-10-01", "markDateType", "G",
				"alarmTimeType", "G", "alarmTime", (YEAR + 1) + "-09-30 09:00", "isAlarm", "F", "isAlarmPerYear", "T");
		remind("remindType", "T", "markDetail", "交电费", "markDateType", "G", "alarmTimeType", "G", "alarmTime",
				(YEAR + 1) + "-01-05 18:30", "isAlarm", "F");
		ShowRemindActivity list = openList(main);
		StandIn.await("three rows", () -> rows(list).getChildCount() == 3);
		String screen = StandIn.screen(list);
		assertTrue(screen, screen.contains("外婆") && screen.contains("1950-06-15(公历)")
				&& screen.contains("结婚纪念日") && screen.contains("交电费"));
		// the earliest alarm comes first
		assertTrue(screen, screen.indexOf("交电费") < screen.indexOf("外婆"));
		// the heading: today in the lunar calendar
		assertTrue(screen, screen.contains(new Lunar(Calendar.getInstance()).toString()));

		// Each tab keeps only one type, so each tab shows exactly one row.
		tab(list, R.id.remind_birthday_remind);
		StandIn.await("birthdays only", () -> rows(list).getChildCount() == 1);
		assertTrue(StandIn.screen(list).contains("外婆"));
		tab(list, R.id.remind_memorial_remind);
		StandIn.await("anniversaries only", () -> rows(list).getChildCount() == 1
				&& StandIn.screen(list).contains("结婚纪念日"));
		tab(list, R.id.remind_wait_remind);
		StandIn.await("to-dos only", () -> rows(list).getChildCount() == 1 && StandIn.screen(list).contains("交电费"));

		// In the to-do tab the only row is the to-do; deleting it leaves two records at the server
		// and an empty tab.
		swipe(rows(list), 0);
		rows(list).getChildAt(0).findViewById(R.id.scroll_delete).performClick();
		StandIn.await("the to-do gone", () -> reminds().size() == 2 && rows(list).getChildCount() == 0);
		tab(list, R.id.remind_all_remind);
		StandIn.await("two rows", () -> rows(list).getChildCount() == 2);
		assertFalse(StandIn.screen(list).contains("交电费"));
	}

	// ------------------------------------------------------------------ job 2: add and edit

	@Test
	public void addLunarBirthday() {
		MainActivity main = family();
		ShowRemindActivity list = openList(main);
		// A new family has no reminders, so the list toasts that it is empty.
		StandIn.await("the empty list", () -> "您还未添加任何提醒".equals(StandIn.lastToast()));
		list.findViewById(R.id.show_remind_add).performClick();
		AddRemindActivity add = StandIn.next(list);

		// the birthday 100 days from now, taken as a lunar date born in 1950
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 100);
		// lunarMonthDay may move next forward to a day that exists in every lunar year, so next is
		// the birthday that is actually picked.
		int[] md = lunarMonthDay(next);
		pickPeople(add, R.id.birthday_user_layout, "外婆");
		pickDate(add, R.id.birthday_date_layout, true, 1950, md[0], md[1]);
		// rb1 is three days ahead; both switches are then tapped on, which gives isAlarm T and
		// isAlarmPerYear T.
		pickAhead(add, R.id.birthday_remind_date_layout, R.id.choose_remind_date_rb1);
		pickTime(add, R.id.birthday_remind_time_layout, 8, 5);
		tap(add.findViewById(R.id.birthday_is_alarm_button));
		tap(add.findViewById(R.id.birthday_is_repeat_every_year_button));
		save(list, add, "添加成功");

		JSONObject r = reminds().getJSONObject(0);
		// markDate is stored as the solar date of the lunar birthday in 1950.
		int[] born = LunarCalendar.lunarToSolar(1950, md[0], md[1], false);
		assertEquals(String.format(Locale.US, "%04d-%02d-%02d", born[0], born[1], born[2]), r.getString("markDate"));
		// The alarm falls three days before this year's birthday, at the picked time 08:05.
		next.add(Calendar.DATE, -3);
		assertEquals(day(next) + " 08:05:00", r.getString("alarmTime"));
		// L marks both the mark date and the alarm time as lunar.
		assertEquals("B L L T T " + kinId, r.getString("remindType") + " " + r.getString("markDateType") + " "
				+ r.getString("alarmTimeType") + " " + r.getString("isAlarm") + " " + r.getString("isAlarmPerYear")
				+ " " + r.getIntValue("birthUser"));
		StandIn.await("the new row", () -> rows(list).getChildCount() == 1);
		assertTrue(StandIn.screen(list), StandIn.screen(list).contains("外婆")
				&& StandIn.screen(list).contains(String.format(Locale.US, "1950-%02d-%02d(农历)", md[0], md[1])));
	}

	/** Month and day of a solar date in the lunar calendar, moved on past leap months and 29th/30th days. */
	private static int[] lunarMonthDay(Calendar c) {
		while (true) {
			Lunar l = new Lunar(c);
			// Skips leap months and lunar days 29 and 30, which not every month or year has; for
			// example, a 30th moves on to the next month's 1st.
			if (!l.isLeap() && l.getDay() <= 28) {
				return new int[] { l.getMonth(), l.getDay() };
			}
			c.add(Calendar.DATE, 1);
		}
	}

	@Test
	public void editAnniversary() {
		MainActivity main = family();
		// Two alarm users are seeded, me and kin, and the edit must keep both.
		remind("remindType", "M", "markDetail", "结婚纪念日", "markDate", "2000-10-01", "markDateType", "G",
				"alarmTimeType", "G", "alarmTime", (YEAR + 1) + "-09-30 09:00", "isAlarm", "T", "isAlarmPerYear", "T",
				"alarmUser", meId + "," + kinId);
		ShowRemindActivity list = openList(main);
		StandIn.await("the row", () -> rows(list).getChildCount() == 1);
		rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
		AddRemindActivity edit = StandIn.next(list);
		StandIn.await("the reminder", () -> "结婚纪念日".equals(text(edit, R.id.memorial_title_view)));
		// The form shows the stored date, 提前一天 for an alarm one day ahead, and the alarm time.
		assertEquals("2000-10-01 提前一天 09:00:00", text(edit, R.id.memorial_date_view) + " "
				+ text(edit, R.id.memorial_remind_date_view) + " " + text(edit, R.id.memorial_remind_time_view));

		title(edit, "银婚");
		// rb3 moves the alarm onto the day itself, so the stored alarm becomes the next month 10,
		// day 1 at 09:00.
		pickAhead(edit, R.id.memorial_remind_date_layout, R.id.choose_remind_date_rb3);
		save(list, edit, "修改成功");

		JSONObject r = reminds().getJSONObject(0);
		assertEquals("银婚 " + nextOccurrence(10, 1) + " 09:00:00 T", r.getString("markDetail") + " "
				+ r.getString("alarmTime") + " " + r.getString("isAlarmPerYear"));
		assertEquals(2, r.getJSONArray("alarmUser").size());
		StandIn.await("the new title", () -> StandIn.screen(list).contains("银婚"));
	}

	/** This year's month/day, or next year's once this year's has passed (at 09:00). */
	private static String nextOccurrence(int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(YEAR, month - 1, day, 9, 0, 0);
		// If this year's date and hour have passed, a year is added; checked in November, for
		// example, month 10 day 1 gives next year's date.
		if (c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.YEAR, 1);
		}
		return day(c);
	}

	// ------------------------------------------------------------------ job 3: the alarm

	@Test
	public void alarmFiresAndCloseMovesOnOrDeletes() {
		MainActivity main = family();
		long now = System.currentTimeMillis();
		// Four seeds: one a minute in the past, one silent due in 2 s, a to-do due in 5 s, and a
		// yearly birthday due in 10 s. Only the last two have alarms on and in the future.
		remind("remindType", "T", "markDetail", "过去的", "markDateType", "G", "alarmTimeType", "G", "alarmTime",
				time(now - 60000), "isAlarm", "T");
		remind("remindType", "T", "markDetail", "静音的", "markDateType", "G", "alarmTimeType", "G", "alarmTime",
				time(now + 2000), "isAlarm", "F");
		remind("remindType", "T", "markDetail", "交电费", "markDateType", "G", "alarmTimeType", "G", "alarmTime",
				time(now + 5000), "isAlarm", "T");
		String birthday = time(now + 10000);
		Calendar mark = Calendar.getInstance();
		// The birthday falls three days after the alarm day, moved back to 1950 as a birth date,
		// so the alert can say 3天后生日.
		mark.setTimeInMillis(now + 10000 + 3 * 24 * 3600 * 1000L);
		mark.set(Calendar.YEAR, 1950);
		remind("remindType", "B", "birthUser", "" + kinId, "markDate", day(mark), "markDateType", "G",
				"alarmTimeType", "G", "alarmTime", birthday, "isAlarm", "T", "isAlarmPerYear", "T");
		ShowRemindActivity list = openList(main);
		StandIn.await("four rows", () -> rows(list).getChildCount() == 4);

		// the one-off to-do rings first: the past one and the silent one do not
		AlertRemindActivity alert = StandIn.next(list);
		assertTrue(StandIn.screen(alert).contains("交电费"));
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration pattern's second entry, the first vibrate length, must be 1500 ms.
		assertEquals(1500, shadowOf(vibrator).getPattern()[1]);
		alert.findViewById(R.id.alert_remind_close).performClick();
		StandIn.await("the alert to close", () -> alert.isFinishing());
		// Closing a one-off to-do deletes it at the server, so four records become three.
		assertEquals(3, reminds().size());

		// the list reloaded, the service moved on to the birthday
		AlertRemindActivity second = StandIn.next(list);
		assertTrue(StandIn.screen(second), StandIn.screen(second).contains("外婆3天后生日"));
		second.findViewById(R.id.alert_remind_close).performClick();
		StandIn.await("the alert to close", () -> second.isFinishing());
		JSONArray left = reminds();
		// A yearly alarm moves on one year: the first four characters (the year) are raised by one
		// and the rest is kept.
		String moved = (Integer.parseInt(birthday.substring(0, 4)) + 1) + birthday.substring(4);
		assertEquals(birthday + " -> " + moved, moved, left.getJSONObject(left.size() - 1).getString("alarmTime"));

		// the list, opened again, shows what the alarm left
		ShowRemindActivity again = openList(main);
		StandIn.await("three rows", () -> rows(again).getChildCount() == 3);
		assertFalse(StandIn.screen(again).contains("交电费"));
	}

	// ------------------------------------------------------------------ rules the jobs rest on

	@Test
	public void deleteRefusedKeepsTheRow() {
		MainActivity main = family();
		remind("remindType", "T", "markDetail", "交电费", "markDateType", "G", "alarmTimeType", "G", "alarmTime",
				(YEAR + 1) + "-01-05 18:30", "isAlarm", "F");
		ShowRemindActivity list = openList(main);
		StandIn.await("the row", () -> rows(list).getChildCount() == 1);
		// deleted meanwhile on another phone: the stand-in refuses
		int id = reminds().getJSONObject(0).getIntValue("id");
		// The record is deleted at the server behind the list's back, so the list's own delete is
		// refused.
		StandIn.post("/remind/remindUser.action", "type", "delete", "id", "" + id, "userID", "" + meId);
		swipe(rows(list), 0);
		rows(list).getChildAt(0).findViewById(R.id.scroll_delete).performClick();
		// The refusal shows the network_error string and keeps the row on screen.
		StandIn.await("the refusal", () -> list.getString(R.string.network_error).equals(StandIn.lastToast()));
		assertEquals(1, rows(list).getChildCount());
	}

	@Test
	public void lastRowDeletedLeavesTheEmptyListMessage() {
		MainActivity main = family();
		remind("remindType", "T", "markDetail", "买菜", "markDateType", "G", "alarmTimeType", "G", "alarmTime",
				(YEAR + 1) + "-01-06 18:30", "isAlarm", "F");
		ShowRemindActivity list = openList(main);
		StandIn.await("the row", () -> rows(list).getChildCount() == 1);
		swipe(rows(list), 0);
		rows(list).getChildAt(0).findViewById(R.id.scroll_delete).performClick();
		// Both the server and the list must be empty before the list is finished.
		StandIn.await("the row gone", () -> reminds().isEmpty() && rows(list).getChildCount() == 0);
		list.finish();
		// opened again, the list comes from what the delete left cached
		ShowRemindActivity again = openList(main);
		assertEquals("您还未添加任何提醒", StandIn.lastToast());
		assertEquals(0, rows(again).getChildCount());
	}

	@Test
	public void saveChecksEachTab() {
		MainActivity main = family();
		ShowRemindActivity list = openList(main);
		list.findViewById(R.id.show_remind_add).performClick();
		AddRemindActivity add = StandIn.next(list);
		View save = add.findViewById(R.id.add_remind_save);

		// Each press of save reports the first missing field in form order; filling fields one at
		// a time walks through every message on each tab.
		save.performClick();
		assertEquals("请选择寿星", StandIn.lastToast());
		pickPeople(add, R.id.birthday_user_layout, "外婆");
		save.performClick();
		assertEquals("请选择生辰", StandIn.lastToast());
		pickDate(add, R.id.birthday_date_layout, false, 1950, 6, 15);
		save.performClick();
		assertEquals("请选择提醒日期", StandIn.lastToast());
		pickAhead(add, R.id.birthday_remind_date_layout, R.id.choose_remind_date_rb2);
		save.performClick();
		assertEquals("请选择提醒时间", StandIn.lastToast());

		tab(add, R.id.add_remind_memorial_remind);
		save.performClick();
		assertEquals("请输入纪念日主题", StandIn.lastToast());
		title(add, "结婚纪念日");
		save.performClick();
		assertEquals("请选择纪念日期", StandIn.lastToast());
		pickDate(add, R.id.memorial_date_layout, false, 2000, 10, 1);
		save.performClick();
		assertEquals("请选择提醒日期", StandIn.lastToast());
		pickAhead(add, R.id.memorial_remind_date_layout, R.id.choose_remind_date_rb2);
		save.performClick();
		assertEquals("请选择提醒时间", StandIn.lastToast());

		tab(add, R.id.add_remind_wait_remind);
		save.performClick();
		assertEquals("请输入待办内容", StandIn.lastToast());
		((EditText) add.findViewById(R.id.wait_input_edittext)).setText("交电费");
		save.performClick();
		assertEquals("请选择提醒日期", StandIn.lastToast());
		// A date of yesterday passes the date check; once a time is picked, saving is refused as a
		// time in the past.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		pickDate(add, R.id.wait_remind_date_layout, false, yesterday.get(Calendar.YEAR),
				yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH));
		save.performClick();
		assertEquals("请选择提醒时间", StandIn.lastToast());
		pickTime(add, R.id.wait_remind_time_layout, 12, 0);
		save.performClick();
		assertEquals("不能设置过去时间", StandIn.lastToast());

		// A last wait whose condition holds at once; after it the form must still be open and
		// nothing stored.
		StandIn.await("a while", () -> true);
		assertFalse(add.isFinishing());
		assertTrue(reminds().isEmpty());
	}

	@Test
	public void everyYearSwitchFollowsTheAlarmSwitch() {
		MainActivity main = family();
		ShowRemindActivity list = openList(main);
		list.findViewById(R.id.show_remind_add).performClick();
		AddRemindActivity add = StandIn.next(list);
		MyControlButton alarm = (MyControlButton) add
				.findViewById(R.id.birthday_is_alarm_button);
		MyControlButton everyYear = (MyControlButton) add
				.findViewById(R.id.birthday_is_repeat_every_year_button);
		// The every-year switch cannot open while the alarm is off; opening the alarm unlocks it,
		// and closing the alarm closes both.
		tap(everyYear);
		assertFalse("locked while the alarm is off", everyYear.isOpen);
		tap(alarm);
		tap(everyYear);
		assertTrue(alarm.isOpen && everyYear.isOpen);
		tap(alarm);
		assertFalse("closed with the alarm", alarm.isOpen || everyYear.isOpen);
	}

	@Test
	public void toDoLunarDateIsCheckedAndSentAsSolar() {
		MainActivity main = family();
		ShowRemindActivity list = openList(main);
		list.findViewById(R.id.show_remind_add).performClick();
		AddRemindActivity add = StandIn.next(list);
		tab(add, R.id.add_remind_wait_remind);
		((EditText) add.findViewById(R.id.wait_input_edittext)).setText("扫墓");
		// People are picked for the to-do too; the stored alarm users are me and then kin.
		pickPeople(add, R.id.wait_add_remind_image, "外婆");
		pickTime(add, R.id.wait_remind_time_layout, 7, 30);

		// last year's lunar 3-15 lies in the past once turned into its solar date
		pickDate(add, R.id.wait_remind_date_layout, true, YEAR - 1, 3, 15);
		add.findViewById(R.id.add_remind_save).performClick();
		assertEquals("不能设置过去时间", StandIn.lastToast());

		// Next year's lunar 3-15 lies ahead; it is stored as its solar date with alarmTimeType L.
		pickDate(add, R.id.wait_remind_date_layout, true, YEAR + 1, 3, 15);
		save(list, add, "添加成功");
		JSONObject r = reminds().getJSONObject(0);
		int[] solar = LunarCalendar.lunarToSolar(YEAR + 1, 3, 15, false);
		assertEquals(String.format(Locale.US, "%04d-%02d-%02d 07:30:00 L", solar[0], solar[1], solar[2]),
				r.getString("alarmTime") + " " + r.getString("alarmTimeType"));
		assertEquals("扫墓 " + meId + "," + kinId, r.getString("markDetail") + " "
				+ r.getJSONArray("alarmUser").getJSONObject(0).getIntValue("alarmUser") + ","
				+ r.getJSONArray("alarmUser").getJSONObject(1).getIntValue("alarmUser"));
	}

	@Test
	public void alarmDayIsTheNextOccurrence() {
		MainActivity main = family();
		ShowRemindActivity list = openList(main);

		// a birthday today, reminded on the day at 23:59: today, unless that minute has passed
		Calendar today = Calendar.getInstance();
		// rb3 reminds on the day itself.
		addBirthday(list, 1950, today, R.id.choose_remind_date_rb3, 23, 59);
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.HOUR_OF_DAY, 23);
		expected.set(Calendar.MINUTE, 59);
		expected.set(Calendar.SECOND, 0);
		// today holds the clock read before the save; once 23:59 has passed, the next birthday is
		// a year later.
		if (expected.before(today)) {
			expected.add(Calendar.YEAR, 1);
		}
		assertEquals(day(expected) + " 23:59:00", reminds().getJSONObject(0).getString("alarmTime"));

		// an anniversary whose day has passed this year: next year's, a day before
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		list.findViewById(R.id.show_remind_add).performClick();
		AddRemindActivity second = StandIn.next(list);
		tab(second, R.id.add_remind_memorial_remind);
		title(second, "相识");
		pickDate(second, R.id.memorial_date_layout, false, 2000, yesterday.get(Calendar.MONTH) + 1,
				yesterday.get(Calendar.DAY_OF_MONTH));
		pickAhead(second, R.id.memorial_remind_date_layout, R.id.choose_remind_date_rb2);
		pickTime(second, R.id.memorial_remind_time_layout, 9, 0);
		save(list, second, "添加成功");
		// Yesterday's date a year later, then one day back for rb2's one day ahead.
		yesterday.set(Calendar.YEAR, yesterday.get(Calendar.YEAR) + 1);
		yesterday.add(Calendar.DATE, -1);
		// The anniversary is the second record at the server.
		assertEquals(day(yesterday) + " 09:00:00", reminds().getJSONObject(1).getString("alarmTime"));
	}

	@Test
	public void alarmAheadOfTomorrowsBirthdayIsTheNextToCome() {
		MainActivity main = family();
		ShowRemindActivity list = openList(main);

		// a birthday tomorrow (born in a leap year, so that any day can be picked), reminded three days ahead
		Calendar alarm = Calendar.getInstance();
		alarm.add(Calendar.DATE, 1);
		addBirthday(list, 1952, alarm, R.id.choose_remind_date_rb1, 9, 0);
		// three days before tomorrow has passed: three days before the birthday a year on
		alarm.set(Calendar.YEAR, alarm.get(Calendar.YEAR) + 1);
		alarm.add(Calendar.DATE, -3);
		// Tomorrow's date a year later, then three days back for rb1.
		assertEquals(day(alarm) + " 09:00:00", reminds().getJSONObject(0).getString("alarmTime"));
	}

	@Test
	public void closingALunarYearlyAlarmMovesItALunarYear() {
		family();
		// a lunar birthday, its alarm on one of the coming days (in no leap month, before the 29th)
		Calendar alarm = Calendar.getInstance();
		// lunarMonthDay moves alarm forward to the first coming day that exists in every lunar
		// year; md is that day's lunar month and day.
		int[] md = lunarMonthDay(alarm);
		int[] born = LunarCalendar.lunarToSolar(1950, md[0], md[1], false);
		remind("remindType", "B", "birthUser", "" + kinId, "markDate", String.format(Locale.US, "%04d-%02d-%02d",
				born[0], born[1], born[2]), "markDateType", "L", "alarmTimeType", "L", "alarmTime", day(alarm) + " 09:00",
				"isAlarm", "T", "isAlarmPerYear", "T");
		// The alert is opened directly with the record as RemindData, without waiting for the
		// alarm service.
		Activity alert = StandIn.open(StandIn.intent(AlertRemindActivity.class).putExtra("RemindData",
				reminds().getJSONObject(0).toJSONString()));
		alert.findViewById(R.id.alert_remind_close).performClick();
		StandIn.await("the alert to close", () -> alert.isFinishing());
		// The next alarm is the solar date of the same lunar month and day in the following lunar
		// year, which need not fall a solar year later.
		int[] next = LunarCalendar.lunarToSolar(new Lunar(alarm).getYear() + 1, md[0], md[1], false);
		assertEquals(String.format(Locale.US, "%04d-%02d-%02d 09:00:00", next[0], next[1], next[2]),
				reminds().getJSONObject(0).getString("alarmTime"));
	}

	@Test
	public void alertSaysHowSoon() {
		family();
		// lunarToday is the solar date of lunar 8-15 this year, used as an alarm on the birthday
		// itself.
		int[] lunarToday = LunarCalendar.lunarToSolar(YEAR, 8, 15, false);
		int[] born = LunarCalendar.lunarToSolar(1950, 8, 15, false);
		// Columns: type, date type, mark date, alarm time, detail, and the expected text. The
		// second case crosses the year end: an alarm on the 29th of the last month is three days
		// before a birthday on the year's first day.
		String[][] cases = {
				{ "B", "G", "1950-06-15", YEAR + "-06-12 09:00:00", "", "外婆3天后生日" },
				{ "B", "G", "1950-01-01", YEAR + "-12-29 09:00:00", "", "外婆3天后生日" },
				{ "B", "L", String.format(Locale.US, "%04d-%02d-%02d", born[0], born[1], born[2]),
						String.format(Locale.US, "%04d-%02d-%02d 09:00:00", lunarToday[0], lunarToday[1], lunarToday[2]),
						"", "外婆今天生日" },
				{ "M", "G", "2000-10-01", YEAR + "-09-30 09:00:00", "结婚纪念日", "小明1天结婚纪念日" },
				{ "T", "G", "", YEAR + "-09-30 09:00:00", "交电费", "交电费" } };
		for (String[] c : cases) {
			JSONObject r = new JSONObject();
			r.put("id", 1);
			r.put("remindType", c[0]);
			r.put("markDateType", c[1]);
			r.put("alarmTimeType", c[1]);
			r.put("markDate", c[2]);
			r.put("alarmTime", c[3]);
			r.put("markDetail", c[4]);
			r.put("birthUserName", "外婆");
			r.put("isAlarm", "T");
			r.put("isAlarmPerYear", "T");
			Intent intent = StandIn.intent(AlertRemindActivity.class).putExtra("RemindData", r.toJSONString());
			Activity alert = StandIn.open(intent);
			// The alert shows the text together with the alarm time's first ten characters, which
			// are its date.
			assertEquals(c[5] + " " + c[3].substring(0, 10), text(alert, R.id.alert_remind_content) + " "
					+ text(alert, R.id.alert_remind_date));
		}
	}
}
