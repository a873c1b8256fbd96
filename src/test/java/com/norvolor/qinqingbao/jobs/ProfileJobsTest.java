/*
 * Drives the profile, settings, theme, feedback, help, about and update screens as a user would.
 * Each test logs in through Users, opens a screen from MainActivity's side menu with fromMenu, and
 * works its popups, dialogs and switches. Each result is checked on the screen and again in what
 * was kept: the StandIn server's records (read through user, allowSearch and lastFeedback), the
 * phone's preferences, or the local chat table. StandIn.host runs before each test and StandIn.end
 * after it. The client version the server offers is shared server state, so it is cleared after
 * every test. Started screens are drained or awaited with nextStarted, so each check sees only the
 * screen the last action opened.
 */
package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.AboutAppActivity;
import com.norvolor.qinqingbao.activity.ClipPictureActivity;
import com.norvolor.qinqingbao.activity.FeedBackActivity;
import com.norvolor.qinqingbao.activity.FindSimplePictureActivity;
import com.norvolor.qinqingbao.activity.FunctionActivity;
import com.norvolor.qinqingbao.activity.HelpActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.PersonInfoActivity;
import com.norvolor.qinqingbao.activity.SettingActivity;
import com.norvolor.qinqingbao.activity.ShanPingActivity;
import com.norvolor.qinqingbao.activity.ThemeActivity;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.db.DBInitHelper;
import com.norvolor.qinqingbao.ui.MyControlButton;
import com.norvolor.qinqingbao.ui.datepicker.WheelView;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SPUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs: my profile, settings, theme, feedback, help and feature pages, about and
 * update. Each runs in the host from the screen a user reaches it from, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * The one password every account registered in this file uses; home logs in with it as typed,
	 * and user sends it MD5Util-hashed to the login action.
	 */
	private static final String PASSWORD = "abc123";

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void noUpdateOffered() {
		StandIn.end();
		// Runs after StandIn.end so that a version offered by offerUpdate or by a test's own
		// setClientVersion does not reach the next test, whose about screen would otherwise find a
		// newer version.
		StandIn.server().setClientVersion(null, null, null);
	}

	// ------------------------------------------------------------------ job 1: my profile

	@Test
	public void profileFieldsAreSavedOneByOne() {
		String phone = Users.newPhone();
		// home registers the account as 小明 and logs in; the profile screen opens from the
		// user_photo row of the side menu.
		PersonInfoActivity p = (PersonInfoActivity) fromMenu(home(phone), R.id.user_photo);

		typeIn(p, R.id.nickName_PersonInfo, "小明明");
		typeIn(p, R.id.txt_personinfomenu_qq, "10001");
		typeIn(p, R.id.txt_personinfomenu_sign, "一家人");
		// choose clicks the option and then its own confirm button; the sex is stored as F while
		// the screen shows 女, as checked below.
		choose(p, R.id.txt_personinfomenu_sex, R.id.layout_personinfo_woman, R.id.txt_personinfo_sure_sex);
		choose(p, R.id.txt_personinfomenu_bloodtype, R.id.layout_personinfo_bloodtype_AB,
				R.id.txt_personinfo_sure_bloodtype);
		p.findViewById(R.id.txt_personinfomenu_birth).performClick();
		// The birthday picker's wheels count from their first value: year 1990 is item 90 of a
		// wheel that starts at 1900, month 5 is item 4 and day 20 is item 19.
		View picker = popup().getContentView();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(1990 - 1900);
		((WheelView) picker.findViewById(R.id.mouth)).setCurrentItem(5 - 1);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(20 - 1);
		picker.findViewById(R.id.txt_ensure).performClick();
		// The birthday is saved in the background, so the server's copy is polled until it appears
		// before the other fields are read.
		StandIn.await("the birthday saved", () -> "1990-05-20".equals(user(phone).getString("birthday")));

		JSONObject u = user(phone);
		assertEquals("小明明", u.getString("nickName"));
		assertEquals("10001", u.getString("qq"));
		assertEquals("一家人", u.getString("signature"));
		assertEquals("F", u.getString("sex"));
		assertEquals("AB型", u.getString("bloodtype"));
		// Zodiac and constellation are never typed: they are expected to be derived from the
		// chosen birthday, 马 from the year and 金牛座 from the month and day.
		assertEquals("马", u.getString("zodiac"));
		assertEquals("金牛座", u.getString("constellation"));
		StandIn.await("the screen", () -> "金牛座".equals(text(p, R.id.txt_personinfomenu_constellation)));
		// Each expected value is looked for wrapped in brackets in StandIn.screen's output, so it
		// must match a whole shown text.
		String screen = StandIn.screen(p);
		for (String shown : new String[] { "小明明", "10001", "一家人", "女", "AB型", "1990-05-20", "马" }) {
			assertTrue(shown + " in " + screen, screen.contains("[" + shown + "]"));
		}
		// Besides the server and the screen, the login info that Setting keeps on the phone must
		// carry the new nickname and zodiac.
		assertEquals("小明明", new Setting(p).getLoginInfo().getNickName());
		assertEquals("马", new Setting(p).getLoginInfo().getZodiac());
	}

	@Test
	public void idCardNeeds15Or18CharactersAndEmptyInputIsRefused() {
		String phone = Users.newPhone();
		PersonInfoActivity p = (PersonInfoActivity) fromMenu(home(phone), R.id.user_photo);

		// 16 characters, or letters before the last place: nothing is sent, the editor stays open
		for (String wrong : new String[] { "1234567890123456", "11010119900520123", "A1010119900520123X" }) {
			p.findViewById(R.id.txt_personinfomenu_personid).performClick();
			((EditText) popup().getContentView().findViewById(R.id.edit_popupwindow_input)).setText(wrong);
			popup().getContentView().findViewById(R.id.txt_popupwindow_sure).performClick();
			idle();
			// A refused number leaves the editor showing, so cancel closes it before the next try
			// opens a fresh one.
			assertTrue(popup().isShowing());
			popup().getContentView().findViewById(R.id.txt_popupwindow_cancel).performClick();
		}
		// None of the three was saved, so the field still holds the empty value a new account
		// starts with.
		assertEquals("", user(phone).getString("personCardID"));
		// Two accepted forms: 18 characters ending in X, and 15 characters ending in a lower-case
		// x.
		typeIn(p, R.id.txt_personinfomenu_personid, "11010119900520123X");
		assertEquals("11010119900520123X", user(phone).getString("personCardID"));
		typeIn(p, R.id.txt_personinfomenu_personid, "11010119900520x");
		assertEquals("11010119900520x", user(phone).getString("personCardID"));

		p.findViewById(R.id.nickName_PersonInfo).performClick();
		((EditText) popup().getContentView().findViewById(R.id.edit_popupwindow_input)).setText("");
		popup().getContentView().findViewById(R.id.txt_popupwindow_sure).performClick();
		// An empty nickname is refused with a toast, and the stored nickname stays 小明, the one
		// home registered.
		assertEquals("请输入后再确定！", StandIn.lastToast());
		idle();
		assertEquals("小明", user(phone).getString("nickName"));
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		String phone = Users.newPhone();
		// The account is registered here rather than by home, so the photo field can be read
		// before any change; home(phone, false) then only logs in.
		Users.register(phone, PASSWORD, "小明");
		String before = user(phone).getString("photo");
		// Puts a 120 by 90 image on the device and returns its path, which the crop screen must
		// later receive.
		String photo = Photos.devicePhoto("me.png", 120, 90);
		PersonInfoActivity p = (PersonInfoActivity) fromMenu(home(phone, false), R.id.user_photo);

		p.findViewById(R.id.person_portrait).performClick();
		ActivityController<FindSimplePictureActivity> picker = follow(p);
		assertEquals("ChangeUserPhoto", picker.get().getIntent().getStringExtra("tag"));
		GridView grid = (GridView) picker.get().findViewById(R.id.find_simple_picture_gridview);
		// The picker's grid fills in the background and is expected to hold two items; position 1
		// is clicked, and the path check on the crop screen confirms it is the device photo.
		StandIn.await("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		ActivityController<ClipPictureActivity> clip = follow(picker.get());
		assertEquals(photo, clip.get().getIntent().getStringExtra("path"));
		clip.get().findViewById(R.id.clip_picture_save).performClick();
		// Saving the crop finishes the profile screen that started the picker and opens a new one,
		// with the cropped file in picturePath.
		assertTrue("the old profile screen closes", p.isFinishing());
		ActivityController<PersonInfoActivity> again = follow(clip.get());
		String cropped = again.get().getIntent().getStringExtra("picturePath");
		assertTrue(cropped, new File(cropped).length() > 0);

		// The upload runs in the background, so the test waits until the stored photo differs from
		// the one read before.
		StandIn.await("the new avatar saved", () -> !before.equals(user(phone).getString("photo")));
		String stored = user(phone).getString("photo");
		assertTrue(stored, stored.startsWith("upload/") && stored.endsWith(".png"));
		// The stored value is a path relative to Setting.BASE_DOWNLOAD_URL; a 200 answer shows the
		// file is on the server.
		assertEquals(200, get(Setting.BASE_DOWNLOAD_URL + stored).getResponseCode());
		StandIn.await("login_info", () -> stored.equals(new Setting(again.get()).getLoginInfo().getPhoto()));
		// the portrait is then loaded again from the server's copy
		String shown = Setting.BASE_DOWNLOAD_URL + stored + "&width=200&fileType=image_";
		// A prefix match is used because the cache key goes on past fileType=image_.
		StandIn.await("the portrait from the server", () -> ImageLoader.getInstance().getMemoryCache().keys()
				.stream().anyMatch(key -> key.startsWith(shown)));
	}

	// ------------------------------------------------------------------ job 2: settings

	@Test
	public void settingsSwitchesAreKeptPerUserAndFindingMeByTheServer() {
		// other is registered now but logged in only later, so this phone holds no switch
		// preferences for it yet.
		String phone = Users.newPhone(), other = Users.newPhone();
		Users.register(other, PASSWORD, "小红");
		SettingActivity s = (SettingActivity) fromMenu(home(phone), R.id.menu_setting);
		// The search switch is set from the server's answer, so the test waits for it to open
		// before tapping anything.
		StandIn.await("the server's search setting", () -> button(s, R.id.search_way).isOpen);

		tap(button(s, R.id.notifaction_detail));
		tap(button(s, R.id.enter_setting));
		tap(button(s, R.id.search_way));
		// Closing search is saved in two places: as F in the server's user setting, and as COLSE
		// in the phone's preferences under the phone number plus the switch name.
		StandIn.await("search saved", () -> "F".equals(allowSearch(phone))
				&& "COLSE".equals(PreferenceUtils.getPrefString(s, phone + "search_way", null)));
		assertEquals("COLSE", PreferenceUtils.getPrefString(s, phone + "notifaction_detail", null));
		assertEquals("COLSE", PreferenceUtils.getPrefString(s, phone + "enter_setting", null));
		assertEquals("COLSE", PreferenceUtils.getPrefString(s, phone + "search_way", null));

		// another user on this phone starts from the defaults and the server's "T"
		SettingActivity s2 = (SettingActivity) fromMenu(home(other, false), R.id.menu_setting);
		StandIn.await("the other user's search setting", () -> button(s2, R.id.search_way).isOpen);
		assertTrue(button(s2, R.id.notifaction_detail).isOpen);
		assertTrue(button(s2, R.id.enter_setting).isOpen);

		// back to the first user: the switches come back from the phone, search from the server
		StandIn.post("/users/setUserSetting.action", "userId", userId(phone), "allowsearch", "T");
		// Search was put back to T at the server just before, so s3 shows it open; the two
		// switches closed earlier stay closed from this phone's preferences; shock was never
		// touched and stays open.
		SettingActivity s3 = (SettingActivity) fromMenu(home(phone, false), R.id.menu_setting);
		StandIn.await("the first user's search setting", () -> button(s3, R.id.search_way).isOpen);
		assertFalse(button(s3, R.id.notifaction_detail).isOpen);
		assertFalse(button(s3, R.id.enter_setting).isOpen);
		assertTrue(button(s3, R.id.shock).isOpen);
	}

	@Test
	public void newMessageOffSilencesItsSwitchesAndTextSizeChangesOnlyOnConfirm() {
		String phone = Users.newPhone();
		SettingActivity s = (SettingActivity) fromMenu(home(phone), R.id.menu_setting);

		// Turning new-message reminders off hides the voice section and writes COLSE for that
		// switch and for the three that depend on it.
		tap(button(s, R.id.new_message_remind));
		assertEquals(View.GONE, s.findViewById(R.id.voice_part).getVisibility());
		for (String key : new String[] { "new_message_remind", "shock", "night_remind", "voice_sound" }) {
			assertEquals(key, "COLSE", PreferenceUtils.getPrefString(s, phone + key, null));
		}
		assertFalse(button(s, R.id.shock).isOpen);
		tap(button(s, R.id.new_message_remind));
		assertEquals(View.VISIBLE, s.findViewById(R.id.voice_part).getVisibility());
		assertFalse("turning it on again restores none", button(s, R.id.voice_sound).isOpen);

		String label = text(s, R.id.txt_setting_size);
		// The size popup holds its choice until confirmed: cancel leaves the label as it was, and
		// only the sure button applies 大号.
		s.findViewById(R.id.layout_setting_txtsize).performClick();
		popup().getContentView().findViewById(R.id.layout_setting_big).performClick();
		popup().getContentView().findViewById(R.id.txt_setting_cancel_txtsize).performClick();
		assertEquals(label, text(s, R.id.txt_setting_size));
		s.findViewById(R.id.layout_setting_txtsize).performClick();
		popup().getContentView().findViewById(R.id.layout_setting_big).performClick();
		popup().getContentView().findViewById(R.id.txt_setting_sure_txtsize).performClick();
		assertEquals("大号", text(s, R.id.txt_setting_size));
	}

	@Test
	public void clearingChatsDeletesEveryRecordOnlyWhenConfirmed() {
		SettingActivity s = (SettingActivity) fromMenu(home(Users.newPhone()), R.id.menu_setting);
		// Two chat rows in different groups are written straight into the app's SQLite table, so
		// the clearing can be counted.
		SQLiteDatabase db = new DBInitHelper(s).getWritableDatabase();
		for (String groupId : new String[] { "3", "4" }) {
			ContentValues row = new ContentValues();
			row.put("sender", "7");
			row.put("groupId", groupId);
			row.put("textContent", "你好");
			db.insert(DBInitHelper.SINGLECHAT, null, row);
		}

		s.findViewById(R.id.delete_record).performClick();
		// The latest dialog is the confirmation that the delete row opened; cancel must leave both
		// rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_family_cancel).performClick();
		assertEquals(2, chatRows(db));
		s.findViewById(R.id.delete_record).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.exit_family_sure).performClick();
		// Confirming empties the whole table, not just one group, shows the toast and dismisses
		// the dialog.
		assertEquals(0, chatRows(db));
		assertEquals("删除成功", StandIn.lastToast());
		assertFalse(confirm.isShowing());
	}

	// ------------------------------------------------------------------ job 3: theme

	@Test
	public void chosenThemeIsKeptAndTheHomeBackgroundFollowsIt() {
		String phone = Users.newPhone();
		MainActivity main = home(phone);
		SettingActivity s = (SettingActivity) fromMenu(main, R.id.menu_setting);
		// main is paused and stopped by hand, as happens when another screen covers it, so that
		// bringing it back later shows whether the home background follows the new theme.
		Instrumentation system = ActivityThread.currentActivityThread().getInstrumentation();
		system.callActivityOnPause(main);
		system.callActivityOnStop(main);
		s.findViewById(R.id.ll_theme).performClick();
		ThemeActivity t = (ThemeActivity) StandIn.next(s);
		// Opening the theme screen finishes the settings screen.
		assertTrue(s.isFinishing());
		t.findViewById(R.id.ibtn_next).performClick();
		t.findViewById(R.id.ibtn_next).performClick();
		// Two taps on next, from where a new user starts, show the third of five themes.
		assertTrue(text(t, R.id.tv_name), text(t, R.id.tv_name).endsWith("(3/5)"));
		t.findViewById(R.id.tv_sure).performClick();
		assertTrue(t.isFinishing());
		// The choice is kept per user as drawable resource ids, under theme_ and menuTheme_
		// followed by the phone number.
		assertEquals(R.drawable.background_xia_1, SPUtil.getInt(t, "theme_" + phone, 0));
		assertEquals(R.drawable.summer_menu, SPUtil.getInt(t, "menuTheme_" + phone, 0));

		system.callActivityOnRestart(main);
		system.callActivityOnStart(main);
		// Restart, start and resume is the order in which the system brings back a stopped
		// activity; idle then runs what the resume posted.
		system.callActivityOnResume(main);
		idle();
		// support-v4 r7 wraps a fragment's own view in a frame
		View home = ((ViewGroup) main.getHomeFragment().getView()).getChildAt(0);
		assertEquals(R.drawable.background_xia_1, shadowOf(home.getBackground()).getCreatedFromResId());

		// the theme screen marks the kept theme as the current one
		ThemeActivity t2 = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		t2.findViewById(R.id.ibtn_next).performClick();
		assertEquals(View.INVISIBLE, t2.findViewById(R.id.tv_current_theme).getVisibility());
		t2.findViewById(R.id.ibtn_next).performClick();
		assertEquals(View.VISIBLE, t2.findViewById(R.id.tv_current_theme).getVisibility());
	}

	// ------------------------------------------------------------------ job 4: feedback

	@Test
	public void feedbackIsSentWithItsType() {
		String phone = Users.newPhone();
		FeedBackActivity f = (FeedBackActivity) fromMenu(home(phone), R.id.menu_advice);
		// The type popup takes a choice and then its sure button; the chosen label then shows on
		// the form.
		f.findViewById(R.id.layout_feedback_typechoice).performClick();
		popup().getContentView().findViewById(R.id.layout_feedbackpopup_demand).performClick();
		popup().getContentView().findViewById(R.id.txt_feedbackpopup_sure).performClick();
		assertEquals("新的需求", text(f, R.id.txt_feedback_type));
		((EditText) f.findViewById(R.id.editText_feedback_content)).setText("希望能加相册");
		f.findViewById(R.id.txt_feedback_submit).performClick();

		// Sending runs in the background; on success the toast shows and the text box is cleared.
		StandIn.await("反馈成功~", () -> "反馈成功~".equals(StandIn.lastToast()));
		assertEquals("", text(f, R.id.editText_feedback_content));
		Map<String, String> row = lastFeedback();
		assertEquals(userId(phone), row.get("userId"));
		assertEquals("希望能加相册", row.get("feedBackDetail"));
		assertEquals("新的需求", row.get("feedBackType"));
		// The server's row also carries the client version and a device string built from
		// Build.MODEL and Build.VERSION.RELEASE.
		assertEquals("1.0", row.get("clientVersion"));
		assertEquals(Build.MODEL + " Android" + Build.VERSION.RELEASE, row.get("mobileType"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		FeedBackActivity f = (FeedBackActivity) fromMenu(home(Users.newPhone()), R.id.menu_advice);
		// Counting stored feedbacks before and after the click shows that nothing was sent for
		// empty content.
		int before = StandIn.server().getFeedbacks().size();
		f.findViewById(R.id.txt_feedback_submit).performClick();
		assertEquals("输入内容后提交", StandIn.lastToast());
		idle();
		assertEquals(before, StandIn.server().getFeedbacks().size());
	}

	@Test
	public void feedbackWithNoTypePickedIsSentWithTheDefaultType() {
		FeedBackActivity f = (FeedBackActivity) fromMenu(home(Users.newPhone()), R.id.menu_advice);
		((EditText) f.findViewById(R.id.editText_feedback_content)).setText("字再大一点");
		f.findViewById(R.id.txt_feedback_submit).performClick();
		StandIn.await("反馈成功~", () -> "反馈成功~".equals(StandIn.lastToast()));
		// With no type picked, the form sends 功能意见.
		assertEquals("功能意见", lastFeedback().get("feedBackType"));
	}

	// ------------------------------------------------------------------ job 5: help and feature pages

	@Test
	public void helpAndFeaturePagesComeFromTheServer() throws Exception {
		MainActivity main = home(Users.newPhone());
		// root is BASE_URL up to its last slash (a/b/c gives a/b); both pages live under that
		// root, not under BASE_URL itself.
		String root = Setting.BASE_URL.substring(0, Setting.BASE_URL.lastIndexOf("/"));
		HelpActivity help = (HelpActivity) fromMenu(main, R.id.menu_help);
		// The shadow WebView records the URL the screen loaded; that URL is then fetched to see
		// that the server serves HTML there.
		String helpUrl = shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl();
		assertEquals(root + "/ennewhelp/", helpUrl);
		FunctionActivity function = (FunctionActivity) fromMenu(main, R.id.menu_function);
		String functionUrl = shadowOf((WebView) function.findViewById(R.id.help_webview)).getLastLoadedUrl();
		assertEquals(root + "/about/index.html", functionUrl);
		for (String url : new String[] { helpUrl, functionUrl }) {
			HttpURLConnection c = get(url);
			assertEquals(url, 200, c.getResponseCode());
			assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
		}
	}

	// ------------------------------------------------------------------ job 6: about and update

	@Test
	public void aboutDownloadsTheNewVersionWithProgressAndOpensTheInstaller() throws Exception {
		byte[] apk = "an update".getBytes("UTF-8");
		// offerUpdate puts the bytes on the server and has it offer them as version 2.0; the
		// settings screen is opened only after that.
		String url = offerUpdate(apk);
		SettingActivity s = (SettingActivity) fromMenu(home(Users.newPhone()), R.id.menu_setting);
		// Both the version answer and the end of the loading dialog are awaited, so the row and
		// the label checked next reflect the offered update.
		StandIn.await("the settings' loading dialog gone", () -> StandIn.answered()
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		StandIn.await("the update row", () -> s.findViewById(R.id.update_app).isClickable());
		assertEquals("V2.0可升级", text(s, R.id.tv_version));
		s.findViewById(R.id.ll_detail).performClick();
		AboutAppActivity about = (AboutAppActivity) StandIn.next(s);
		assertTrue(text(about, R.id.tv_version).endsWith(" V1.0"));

		// The button is clicked again on every poll, so the test does not depend on when the
		// screen's version check answers.
		StandIn.await("the update dialog", () -> {
			about.findViewById(R.id.ibtn_update).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.exit_family_sure) != null;
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_family_sure).performClick();
		assertEquals(View.VISIBLE, about.findViewById(R.id.rl_progress).getVisibility());
		// After confirming, the progress area shows while the download runs; nextStarted waits for
		// the installer intent, by which time the progress reads 100%.
		Intent install = nextStarted(about);
		assertEquals("100%", text(about, R.id.tv_down_progress));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The file is named after the last path segment of the offered URL and holds exactly the
		// uploaded bytes.
		assertEquals(url.substring(url.lastIndexOf('/') + 1), file.getName());
		assertEquals("an update", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertTrue(about.isFinishing());
	}

	@Test
	public void aboutSaysNewestWithoutAnUpdateAndGivesTheButtonBackWhenTheDownloadFails() throws Exception {
		// No version is set at the server here, so the check finds nothing newer and the button
		// only toasts.
		AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		StandIn.await("the version check to answer", StandIn::answered);
		about.findViewById(R.id.ibtn_update).performClick();
		assertEquals("已是最新版本！", StandIn.lastToast());
		assertNull(ShadowDialog.getLatestDialog());

		// This offer points at a file the server does not have, so the download fails.
		StandIn.server().setClientVersion("2.0", Setting.BASE_DOWNLOAD_URL + "upload/none/missing.apk", "");
		AboutAppActivity about2 = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		StandIn.await("the update dialog", () -> {
			about2.findViewById(R.id.ibtn_update).performClick();
			return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_family_sure).performClick();
		// A failed download hides the progress again, gives the update button back, starts nothing
		// and leaves the screen open.
		StandIn.await("the failed download", () -> about2.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, about2.findViewById(R.id.ibtn_update).getVisibility());
		assertNull(shadowOf(about2).getNextStartedActivity());
		assertFalse(about2.isFinishing());
	}

	@Test
	public void splashRefusesAnUpdateNotSignedAsThisApp() throws Exception {
		// The uploaded bytes are not an archive signed as this app; the splash screen is expected
		// to download them, check them and refuse them.
		String url = offerUpdate("not this app".getBytes("UTF-8"));
		// Set again to give a description; its parts separated by ! are shown as numbered lines.
		StandIn.server().setClientVersion("2.0", url, "更快!更稳");
		ShanPingActivity splash = Robolectric.buildActivity(ShanPingActivity.class).setup().get();
		StandIn.await("the new version's dialog",
				() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：V2.0", ((TextView) dialog.findViewById(R.id.shanping_newversion)).getText().toString());
		String lines = dialogText(dialog);
		assertTrue(lines, lines.contains("[1、更快]") && lines.contains("[2、更稳]"));
		dialog.findViewById(R.id.ok).performClick();

		// downloaded, refused, deleted; the program goes on to its first screen instead of an installer
		Intent next = nextStarted(splash);
		assertNotEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("com.norvolor.qinqingbao.activity.GuideViewPagerActivity", next.getComponent().getClassName());
		// The download's path is the external storage path followed by
		// ShanPingActivity.getName(url); after the refusal the file must be gone.
		File downloaded = new File(Environment.getExternalStorageDirectory().getPath() + ShanPingActivity.getName(url));
		assertFalse(downloaded.exists());
	}

	// ------------------------------------------------------------------ steps a person takes

	/** A registered user, logged in through LoginActivity, on the home screen. */
	private static MainActivity home(String phone) {
		return home(phone, true);
	}

	/**
	 * Pass register false for an account registered earlier in the test, so that this call only
	 * logs in.
	 */
	private static MainActivity home(String phone, boolean register) {
		if (register) {
			Users.register(phone, PASSWORD, "小明");
		}
		MainActivity main = Users.login(phone, PASSWORD);
		// Draining every started intent here means a later nextStarted sees only what the test's
		// own click opens.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the no-family prompt the home screen opens
		}
		return main;
	}

	/** A row of the side menu; returns the screen it opens. */
	private static Activity fromMenu(MainActivity main, int row) {
		// The menu is the fragment tagged MENU; its row is clicked directly, without sliding the
		// menu open, and StandIn.next returns the activity that click started.
		main.getSupportFragmentManager().findFragmentByTag("MENU").getView().findViewById(row).performClick();
		return StandIn.next(main);
	}

	/** Opens a field's text editor, types, confirms and waits until the field shows the new text. */
	private static void typeIn(PersonInfoActivity p, int field, String value) {
		p.findViewById(field).performClick();
		View editor = popup().getContentView();
		((EditText) editor.findViewById(R.id.edit_popupwindow_input)).setText(value);
		editor.findViewById(R.id.txt_popupwindow_sure).performClick();
		// Waits for the field to show the value and also for the popup to close, so the next
		// popup() call returns a new editor.
		StandIn.await(value + " shown", () -> value.equals(text(p, field)) && !popup().isShowing());
	}

	/** Opens a field's choices, picks one, confirms and waits until the choices close. */
	private static void choose(PersonInfoActivity p, int field, int option, int sure) {
		p.findViewById(field).performClick();
		// The popup is held in a local so that its own isShowing is polled, not whichever popup is
		// latest later.
		PopupWindow choices = popup();
		choices.getContentView().findViewById(option).performClick();
		choices.getContentView().findViewById(sure).performClick();
		StandIn.await("the choice saved", () -> !choices.isShowing());
	}

	/** A tap on a switch: finger down and up in one place. */
	private static void tap(MyControlButton b) {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point (2,2) inside the switch, 50 ms apart, make a tap rather
		// than a drag; idle then runs what the switch posted.
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		idle();
	}

	private static MyControlButton button(Activity a, int id) {
		return (MyControlButton) a.findViewById(id);
	}

	private static PopupWindow popup() {
		// Returns the latest popup window the application opened; each caller uses it right after
		// the click that opens one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText(Dialog d) {
		StringBuilder b = new StringBuilder();
		ViewGroup g = (ViewGroup) d.findViewById(R.id.shanping_versiondiv);
		for (int i = 0; i < g.getChildCount(); i++) {
			// Each child of the version box is wrapped in brackets (lines A and B give "[A] [B]
			// "), so checks match whole lines.
			b.append('[').append(((TextView) g.getChildAt(i)).getText()).append("] ");
		}
		return b.toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another one, and opens it as the system does (a controller kept). */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> follow(Activity from) {
		Intent started = nextStarted(from);
		try {
			// The started intent's component names the class; buildActivity with that intent and
			// setup runs create, start and resume, and the controller is returned so the new
			// screen can be driven further.
			return Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started)
					.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Intent nextStarted(Activity from) {
		// A one-slot array lets the lambda hand out the intent; getNextStartedActivity removes the
		// intent it returns, so it must be kept on the poll that finds it.
		final Intent[] started = new Intent[1];
		StandIn.await(from.getClass().getSimpleName() + " to start a screen", () -> {
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		return started[0];
	}

	// ------------------------------------------------------------------ the stand-in's data

	private static JSONObject user(String phone) {
		// The login action answers a JSON array whose first element is the user's record as the
		// server holds it.
		return JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5(PASSWORD))).getJSONObject(0);
	}

	private static String userId(String phone) {
		return user(phone).getString("id");
	}

	private static String allowSearch(String phone) {
		// Reads the user's setting from the server; these tests expect T or F.
		return JSON.parseObject(StandIn.post("/users/getUserSetting.action", "userId", userId(phone)))
				.getString("allowSearch");
	}

	private static Map<String, String> lastFeedback() {
		java.util.List<Map<String, String>> all = StandIn.server().getFeedbacks();
		// The last element is taken as the newest feedback; an empty list would throw.
		return all.get(all.size() - 1);
	}

	private static int chatRows(SQLiteDatabase db) {
		Cursor c = db.rawQuery("select count(*) from " + DBInitHelper.SINGLECHAT, null);
		// count(*) yields exactly one row with one column.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private static HttpURLConnection get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Calling getResponseCode sends the request, so the status and headers are ready for the
		// caller.
		c.getResponseCode();
		return c;
	}

	/** Puts a file on the stand-in (as an upload) and has getVersion offer it as version 2.0. */
	private static String offerUpdate(byte[] apk) throws Exception {
		// A nanoTime suffix makes the multipart boundary unlikely to occur inside the uploaded
		// bytes.
		String boundary = "----update" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL(Setting.BASE_URL + "/UploadServlet").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		// One part named file with filename app.apk, then the raw bytes, then the closing boundary
		// with its two trailing dashes.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"app.apk\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(apk);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads the whole answer, which is the stored path relative to BASE_DOWNLOAD_URL.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		String url = Setting.BASE_DOWNLOAD_URL + body.toString("UTF-8");
		// Version 2.0 with an empty description; a caller may set the version again with its own
		// description.
		StandIn.server().setClientVersion("2.0", url, "");
		return url;
	}
}
