package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.ServiceHost;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.ClipPictureActivity;
import com.norvolor.qinqingbao.activity.FindSimplePictureActivity;
import com.norvolor.qinqingbao.activity.HomeRemindDialog;
import com.norvolor.qinqingbao.activity.ForgetPwdActivity;
import com.norvolor.qinqingbao.activity.LoginActivity;
import com.norvolor.qinqingbao.activity.LoginSecondActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.RegisterActivity;
import com.norvolor.qinqingbao.activity.SettingActivity;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.PreferenceUtils;
import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs of the account: log in, re-login, register, passwords, log out. Each runs in the
 * host from the screen a user reaches it from, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	// ------------------------------------------------------------------ job 1: log in

	@Test
	public void logInWithPhoneAndPassword() {
		// Users.newPhone() gives each test its own phone, so earlier registrations never clash
		// with this one.
		String phone = Users.newPhone();
		Users.register(phone, "abc123", "小明");
		// The login action answers with a JSON array when the password is right; its first object
		// carries the id and photo that the family creation below needs.
		JSONObject user = JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5("abc123"))).getJSONObject(0);
		// The family is created before the app logs in, so the login screen's own fetch finds
		// exactly one family.
		StandIn.post("/familyAction/createFamily.action", "userID", user.getString("id"), "familyName", "小明家",
				"pictureURL", user.getString("photo"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// follow() waits until the login screen starts the home screen and builds that home
		// screen; logIn() only types and taps.
		MainActivity main = this.<MainActivity>follow(logIn(login, phone, "abc123")).get();

		Setting setting = new Setting(main);
		assertEquals(phone, setting.getLoginInfo().getPhone());
		assertEquals("小明", setting.getLoginInfo().getNickName());
		assertEquals(phone, new SharedPreferencesUtils(main).getLastUser().getPhone());
		assertEquals(1, setting.getFamilyInfos().size());
		assertEquals("小明家", setting.getFamilyInfos().get(0).getFamilyName());
		// The account and the MD5 of the password are kept as plain preferences; re-login and the
		// reconnect logic read them later.
		assertEquals(phone, PreferenceUtils.getPrefString(main, "account", ""));
		assertEquals(MD5Util.MD5("abc123"), PreferenceUtils.getPrefString(main, "password", ""));
		// The XMPP service the host runs must already be authenticated once the home screen is up.
		assertTrue(xmpp().isAuthenticated());
		// the user's families as his relatives see them: himself not among the members shown
		for (FriendInfo member : setting.getFamilyInfos().get(0).getMembers()) {
			assertFalse(phone.equals(member.getPhone()));
		}
		assertTrue(StandIn.screen(main), StandIn.screen(main).contains("小明家"));
		// openMenu returns the screen text with the side menu open, so the nickname and phone are
		// checked as the user would see them.
		String menu = openMenu(main);
		assertTrue(menu, menu.contains("小明") && menu.contains(phone));
	}

	@Test
	public void logInChecksInputAndRefusesUnknownPhoneOrWrongPassword() {
		String phone = Users.newPhone();
		Users.register(phone, "abc123", "小红");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields and the button are looked up once; the same views stay in use through the
		// phone step and the password step.
		EditText phoneText = (EditText) login.findViewById(R.id.login_phone_edittext);
		EditText password = (EditText) login.findViewById(R.id.login_password_edittext);
		View next = login.findViewById(R.id.login_next_step_btn);

		// The checks run in the order the screen applies them, so each input gets past the earlier
		// check and is refused by the next: empty, then a space, then a number with the wrong
		// prefix.
		next.performClick();
		assertEquals("手机号码不能为空", StandIn.lastToast());
		phoneText.setText("139 1234567");
		next.performClick();
		assertEquals("手机号码不能包含空格", StandIn.lastToast());
		phoneText.setText("12912345678");
		next.performClick();
		assertEquals("请输入正确的手机号码", StandIn.lastToast());

		// a phone no one registered: the password step, then "not registered" (4)
		phoneText.setText(Users.newPhone());
		toPasswordStep(login);
		next.performClick();
		assertEquals("密码不能为空", StandIn.lastToast());
		// Password rules: "ab1" is too short, and "123456" has the length but is all digits; only
		// "abc123" reaches the server.
		password.setText("ab1");
		next.performClick();
		assertEquals("密码不能小于6位", StandIn.lastToast());
		password.setText("123456");
		next.performClick();
		assertEquals("密码不能为纯数字", StandIn.lastToast());
		password.setText("abc123");
		next.performClick();
		StandIn.await("not registered", () -> "该账号尚未注册，快来加入星桥吧！".equals(StandIn.lastToast()));

		// back to the phone: a changed phone clears the password typed before
		login.findViewById(R.id.titlebar_left).performClick();
		StandIn.await("the phone step", () -> login.findViewById(R.id.login_content_item1).getVisibility() == View.VISIBLE
				&& next.isEnabled());
		phoneText.setText(phone);
		toPasswordStep(login);
		// The phone was changed, so the password typed for the earlier phone must not carry over.
		assertEquals("", password.getText().toString());
		password.setText("abc124");
		next.performClick();
		// A wrong password leaves the user on the password step, and the login screen stays open.
		StandIn.await("wrong password", () -> "您输入的账号或密码有误，请重新输入！".equals(StandIn.lastToast()));
		assertTrue(login.findViewById(R.id.login_content_item2).getVisibility() == View.VISIBLE);
		assertFalse(login.isFinishing());
	}

	// ------------------------------------------------------------------ job 2: re-login as the last user

	@Test
	public void reLoginAsTheLastUserFromTheSideMenuExit() {
		String phone = Users.newPhone();
		Users.register(phone, "abc123", "老王");
		// loggedIn() runs the whole login and closes the home's first dialog, leaving the home
		// screen as a controller that can be paused and destroyed later.
		ActivityController<MainActivity> main = loggedIn(phone, "abc123");

		// exit from the side menu: the login screen of the last user, the home screen goes
		openMenu(main.get());
		// The exit row is tapped while the side menu is open; openMenu has already checked that
		// this row is shown.
		main.get().findViewById(R.id.exit_layout).performClick();
		assertTrue(main.get().isFinishing());
		ActivityController<LoginSecondActivity> second = follow(main.get());
		// The home screen is destroyed the way the system would destroy it once it has finished,
		// so its teardown (including logging out of XMPP) runs before the checks.
		main.pause().stop().destroy();
		assertFalse(xmpp().isAuthenticated());
		assertTrue(StandIn.screen(second.get()).contains(phone));

		// one tap with the stored password
		second.get().findViewById(R.id.second_login_next_step_btn).performClick();
		MainActivity again = home(second.get()).get();
		assertEquals(phone, new Setting(again).getLoginInfo().getPhone());
		// After a re-login the reconnect flag is set, so the service may reconnect on its own.
		assertTrue(PreferenceUtils.getPrefBoolean(again, "reconnect", false));
		assertTrue(xmpp().isAuthenticated());
	}

	@Test
	public void switchToAnotherAccountFromReLogin() {
		// Two accounts with different passwords, so logging into the second one cannot work with
		// the first one's stored password.
		String first = Users.newPhone(), other = Users.newPhone();
		Users.register(first, "abc123", "甲");
		Users.register(other, "xyz789", "乙");
		ActivityController<MainActivity> main = loggedIn(first, "abc123");
		openMenu(main.get());
		main.get().findViewById(R.id.exit_layout).performClick();
		ActivityController<LoginSecondActivity> second = follow(main.get());
		main.pause().stop().destroy();

		// The re-login screen's right title button leads to the full login screen for another
		// account.
		second.get().findViewById(R.id.titlebar_right).performClick();
		LoginActivity login = this.<LoginActivity>follow(second.get()).get();
		MainActivity now = home(logIn(login, other, "xyz789")).get();
		assertEquals(other, new Setting(now).getLoginInfo().getPhone());
		// The last user and the stored account both switch to the second phone, so the next
		// re-login screen shows that phone.
		assertEquals(other, new SharedPreferencesUtils(now).getLastUser().getPhone());
		assertEquals(other, PreferenceUtils.getPrefString(now, "account", ""));
	}

	// ------------------------------------------------------------------ job 3: register

	@Test
	public void registerWithCodePasswordNameAndAvatarThenLogIn() throws Exception {
		String phone = Users.newPhone();
		// The photo written to the device is what the picker lists; the assertion on the crop
		// screen's "path" extra depends on it.
		String photo = Photos.devicePhoto("me.png", 120, 90);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_to_reg).performClick();
		// The register screen is kept as a controller, because it is paused while the picker and
		// crop screens are in front and destroyed later.
		ActivityController<RegisterActivity> reg = follow(login);
		RegisterActivity r = reg.get();

		// 1: phone and agreement
		text(r, R.id.phone_number, phone);
		((CheckBox) r.findViewById(R.id.isagree_checkbox)).setChecked(true);
		r.findViewById(R.id.next_step_btn).performClick();
		// 2: the code the stand-in "sent"
		awaitStep(r, R.id.reg_second_step);
		StandIn.await("the SMS code", () -> StandIn.server().getSmsCode(phone, "register") != null);
		text(r, R.id.input_validate_code, StandIn.server().getSmsCode(phone, "register"));
		r.findViewById(R.id.next_step_btn).performClick();
		StandIn.await("验证成功", () -> ShadowToast.showedToast("验证成功"));
		// 3: password
		awaitStep(r, R.id.reg_third_step);
		// "pass.w_1" passes every password rule (six or more characters, not all digits); it is
		// also used at the end to log in through the action.
		text(r, R.id.reg_password_edittext, "pass.w_1");
		r.findViewById(R.id.next_step_btn).performClick();
		// 4: name and avatar, picked and cropped
		awaitStep(r, R.id.reg_fourth_step);
		text(r, R.id.upload_name_photo_edittext, "新用户");
		r.findViewById(R.id.upload_name_photo_setphoto).performClick();
		ActivityController<FindSimplePictureActivity> picker = follow(r);
		// The register screen goes to the background, as it would when the picker covers it.
		reg.pause().stop();
		GridView grid = (GridView) picker.get().findViewById(R.id.find_simple_picture_gridview);
		// The grid has two entries here; position 1 is the device photo written above, which the
		// crop screen's "path" extra then confirms.
		StandIn.await("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		ActivityController<ClipPictureActivity> clip = follow(picker.get());
		assertEquals(photo, clip.get().getIntent().getStringExtra("path"));
		picker.pause().stop().destroy();
		clip.get().findViewById(R.id.clip_picture_save).performClick();
		// Saving the crop starts the register screen again, carrying the cropped picture in the
		// intent that is read here.
		Intent back = shadowOf(clip.get()).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), back.getComponent().getClassName());
		clip.pause().stop().destroy();
		reg.destroy(); // FLAG_ACTIVITY_CLEAR_TOP: the register screen starts again with the photo
		// The register screen is rebuilt from the returned intent, which has to bring it back on
		// step four with the name typed before.
		RegisterActivity r4 = Robolectric.buildActivity(RegisterActivity.class, back).setup().get();
		awaitStep(r4, R.id.reg_fourth_step);
		assertEquals("新用户", ((EditText) r4.findViewById(R.id.upload_name_photo_edittext)).getText().toString());

		// finish: avatar upload, addUsers, "注册成功", automatic login
		r4.findViewById(R.id.next_step_btn).performClick();
		MainActivity main = home(r4).get();
		assertEquals("注册成功", StandIn.lastToast());
		assertEquals(phone, new Setting(main).getLoginInfo().getPhone());
		assertTrue(xmpp().isAuthenticated());
		// Logging in through the action with the new password proves the account exists; its photo
		// path must point under "upload/", so the avatar went up to the server.
		JSONObject user = JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5("pass.w_1"))).getJSONObject(0);
		assertEquals("新用户", user.getString("nickName"));
		assertTrue(user.getString("photo"), user.getString("photo").startsWith("upload/"));
	}

	@Test
	public void registerChecksPhoneAgreementCodePasswordNameAndAvatar() {
		// One phone is registered beforehand to hit the already-registered check; the other is new
		// and carries the rest of the flow.
		String taken = Users.newPhone(), phone = Users.newPhone();
		Users.register(taken, "abc123", "有人");
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View next = r.findViewById(R.id.next_step_btn);

		// As in the login test, each input is chosen so it gets past the earlier checks and fails
		// the next one: empty, 7 digits, a wrong prefix, then the agreement left unticked.
		next.performClick();
		assertEquals("手机号码不能为空", StandIn.lastToast());
		text(r, R.id.phone_number, "1391234");
		next.performClick();
		assertEquals("手机号码不能小于11位", StandIn.lastToast());
		text(r, R.id.phone_number, "11912345678");
		next.performClick();
		assertEquals("请输入正确的手机号码", StandIn.lastToast());
		text(r, R.id.phone_number, taken);
		next.performClick();
		assertEquals("用户必须同意用户协议", StandIn.lastToast());
		((CheckBox) r.findViewById(R.id.isagree_checkbox)).setChecked(true);
		next.performClick();
		StandIn.await("当前手机号已注册", () -> "当前手机号已注册".equals(StandIn.lastToast()));

		text(r, R.id.phone_number, phone);
		next.performClick();
		awaitStep(r, R.id.reg_second_step);
		// The code has to exist before the checks on the code field, because the step only appears
		// once sending it has been started.
		StandIn.await("the SMS code", () -> StandIn.server().getSmsCode(phone, "register") != null);
		next.performClick();
		assertEquals("验证码不能为空", StandIn.lastToast());
		text(r, R.id.input_validate_code, "12");
		next.performClick();
		assertEquals("验证码不能小于4位", StandIn.lastToast());
		String code = StandIn.server().getSmsCode(phone, "register");
		// Whatever the real code is, this picks a different four-digit one: if the code is "0000"
		// the test types "1111", otherwise "0000", so the refusal is certain.
		text(r, R.id.input_validate_code, code.equals("0000") ? "1111" : "0000");
		next.performClick();
		StandIn.await("a wrong code", () -> "验证失败，请查证后重新输入".equals(StandIn.lastToast()));
		text(r, R.id.input_validate_code, code);
		next.performClick();
		awaitStep(r, R.id.reg_third_step);

		next.performClick();
		assertEquals("密码不能为空", StandIn.lastToast());
		text(r, R.id.reg_password_edittext, "abc");
		next.performClick();
		assertEquals("密码不能小于6位", StandIn.lastToast());
		// "1234567" is long enough but all digits, so it reaches the all-digits rule and no other.
		text(r, R.id.reg_password_edittext, "1234567");
		next.performClick();
		assertEquals("密码不能为纯数字", StandIn.lastToast());
		text(r, R.id.reg_password_edittext, "abc123");
		next.performClick();
		awaitStep(r, R.id.reg_fourth_step);

		// Step four without an avatar is refused; tapping the more-info row does not count as
		// choosing one, so the same refusal follows.
		next.performClick();
		assertEquals("请选择用户头像", StandIn.lastToast());
		r.findViewById(R.id.upload_name_photo_more_info).performClick();
		next.performClick();
		assertEquals("请选择用户头像", StandIn.lastToast());
		assertEquals("2", StandIn.post("/users/isRegisted.action", "phone", phone));
	}

	@Test
	public void registerLastStepChecksTheNameOnceAnAvatarIsCropped() throws Exception {
		// A cropped avatar is faked directly: a 60 by 60 PNG in the cache folder the crop screen
		// writes to, so the picker and cropper are skipped.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "familyphoto/temp");
		dir.mkdirs();
		File cropped = new File(dir, "1.png");
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", cropped);
		// as ClipPictureActivity returns to it
		Intent back = StandIn.intent(RegisterActivity.class).putExtra("stepNum", 4)
				.putExtra("picturePath", cropped.getPath());
		// The intent asks for step four and carries the picture path, so the screen opens with an
		// avatar already chosen and only the name left to check.
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, back).setup().get();
		awaitStep(r, R.id.reg_fourth_step);
		View done = r.findViewById(R.id.next_step_btn);

		done.performClick();
		assertEquals("用户姓名不能为空", StandIn.lastToast());
		text(r, R.id.upload_name_photo_edittext, "张 三");
		done.performClick();
		assertEquals("用户名不能包含空格", StandIn.lastToast());
		// This name is eleven characters, one more than the ten allowed.
		text(r, R.id.upload_name_photo_edittext, "一二三四五六七八九十壹");
		done.performClick();
		assertEquals("用户名不能大于10位", StandIn.lastToast());
		// Every refusal keeps the user on step four.
		assertTrue(r.findViewById(R.id.reg_fourth_step).isShown());
	}

	// ------------------------------------------------------------------ job 4: forgotten password

	@Test
	public void resetAForgottenPasswordWithAnSmsCodeThenLogIn() {
		String phone = Users.newPhone();
		Users.register(phone, "old123", "忘了");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgotten-password link on the login screen opens the three-step reset screen.
		login.findViewById(R.id.login_to_findpwd).performClick();
		ForgetPwdActivity forget = this.<ForgetPwdActivity>follow(login).get();

		// resetPassword goes through all three steps and returns the login screen that the reset
		// opens.
		LoginActivity again = resetPassword(forget, phone, "new456");
		MainActivity main = home(logIn(again, phone, "new456")).get();
		assertEquals(phone, new Setting(main).getLoginInfo().getPhone());
		// Logging in with the old password must now be refused: the action answers "5" instead of
		// a JSON array.
		assertEquals("5", StandIn.post("/users/clientUserLogin.action", "phone", phone, "password", MD5Util.MD5("old123")));
	}

	@Test
	public void forgottenPasswordChecksPhoneAccountCodeAndPasswords() {
		String phone = Users.newPhone();
		Users.register(phone, "old123", "忘了");
		// The reset screen is built directly, because these checks do not depend on where it was
		// opened from.
		ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		View next = f.findViewById(R.id.btn_forgetpwd_next);

		next.performClick();
		assertEquals("手机号码不能为空", StandIn.lastToast());
		// Unlike registration, this screen checks the number's prefix before its length, so
		// "12012345678" fails on the prefix and the 7-digit number on its length.
		text(f, R.id.edit_forgetpwd_phonenum, "12012345678");
		next.performClick();
		assertEquals("请输入正确的手机号段", StandIn.lastToast());
		text(f, R.id.edit_forgetpwd_phonenum, "1391234");
		next.performClick();
		assertEquals("手机号码不能少于11位", StandIn.lastToast());
		text(f, R.id.edit_forgetpwd_phonenum, Users.newPhone());
		next.performClick();
		StandIn.await("账号不存在", () -> "账号不存在".equals(StandIn.lastToast()));

		text(f, R.id.edit_forgetpwd_phonenum, phone);
		next.performClick();
		// The steps of this screen are told apart by the title text, since they share one button.
		awaitStep(f, "忘记密码（2/3）");
		// The code stored under the purpose "wjmm" is read here but typed in only after the empty
		// and wrong codes have been refused.
		String code = StandIn.server().getSmsCode(phone, "wjmm");
		next.performClick();

		assertEquals("验证码不能为空", StandIn.lastToast());
		text(f, R.id.edit_forgetpwd_checkcode, code.equals("0000") ? "1111" : "0000");
		next.performClick();
		StandIn.await("验证码错误！", () -> "验证码错误！".equals(StandIn.lastToast()));
		text(f, R.id.edit_forgetpwd_checkcode, code);
		next.performClick();
		awaitStep(f, "忘记密码（3/3）");

		next.performClick();
		assertEquals("密码不能为空", StandIn.lastToast());
		// Both password fields get the same value until the last check, so only the rule under
		// test can fail.
		text(f, R.id.edit_forgetpwd_pwd, "abc12");
		text(f, R.id.edit_forgetpwd_pwdrepeat, "abc12");
		next.performClick();
		assertEquals("密码不能小于6位", StandIn.lastToast());
		text(f, R.id.edit_forgetpwd_pwd, "123456");
		text(f, R.id.edit_forgetpwd_pwdrepeat, "123456");
		next.performClick();
		assertEquals("密码不能为纯数字", StandIn.lastToast());
		text(f, R.id.edit_forgetpwd_pwd, "abc123");
		// The passwords differ by one character to reach the mismatch rule, which comes after the
		// length and digit rules.
		text(f, R.id.edit_forgetpwd_pwdrepeat, "abc124");
		next.performClick();
		assertEquals("两次输入的密码不一致", StandIn.lastToast());
		assertFalse(f.isFinishing());
		// Nothing was changed: the old password still logs in and the action answers with a JSON
		// array.
		assertTrue(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password", MD5Util.MD5("old123"))
				.startsWith("["));
	}

	// ------------------------------------------------------------------ job 5: change the password from Settings

	@Test
	public void changeThePasswordFromSettingsSecurityRow() {
		String phone = Users.newPhone();
		Users.register(phone, "old123", "改密");
		ActivityController<MainActivity> main = loggedIn(phone, "old123");
		// openSettings leaves the home screen paused in the background and waits until Settings is
		// still open after binding.
		ActivityController<SettingActivity> settings = openSettings(main);

		settings.get().findViewById(R.id.safe).performClick();
		// The security row opens the same reset screen used for a forgotten password.
		ForgetPwdActivity change = this.<ForgetPwdActivity>follow(settings.get()).get();
		LoginActivity login = resetPassword(change, phone, "new789");
		MainActivity again = home(logIn(login, phone, "new789")).get();
		// The next login stores the MD5 of the new password, replacing the old one.
		assertEquals(MD5Util.MD5("new789"), PreferenceUtils.getPrefString(again, "password", ""));
		assertEquals("5", StandIn.post("/users/clientUserLogin.action", "phone", phone, "password", MD5Util.MD5("old123")));
	}

	// ------------------------------------------------------------------ job 6: log out, exit, kicked out

	@Test
	public void logOutFromSettings() {
		String phone = Users.newPhone();
		Users.register(phone, "abc123", "退出");
		ActivityController<MainActivity> main = loggedIn(phone, "abc123");
		ActivityController<SettingActivity> settings = openSettings(main);

		settings.get().findViewById(R.id.logout).performClick();
		// Logging out asks for confirmation in a dialog; the latest dialog is the one just shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exit_family_sure).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(settings.get().isFinishing());
		assertFalse(xmpp().isAuthenticated());
		// The default is true, so false here means logout explicitly wrote the reconnect flag off.
		assertFalse(PreferenceUtils.getPrefBoolean(settings.get(), "reconnect", true));
		// After logout the app goes to the re-login screen, which shows the phone of the last
		// user.
		LoginSecondActivity second = this.<LoginSecondActivity>follow(settings.get()).get();
		assertTrue(StandIn.screen(second).contains(phone));
	}

	@Test
	public void loggedOutWhenTheSameAccountLogsInElsewhere() throws Exception {
		String phone = Users.newPhone();
		Users.register(phone, "abc123", "两地");
		ActivityController<MainActivity> main = loggedIn(phone, "abc123");

		// A second Smack connection to the same server, without TLS and without sending presence,
		// acts as the same account logging in on another device.
		ConnectionConfiguration config = new ConnectionConfiguration(Setting.SERVER_IP, 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSendPresence(false);
		XMPPConnection elsewhere = new XMPPConnection(config);
		try {
			elsewhere.connect();
			// The resource "elsewhere" differs from the app's, so the server keeps both sessions
			// briefly and then the app is told it was replaced.
			elsewhere.login(phone, MD5Util.MD5("abc123"), "elsewhere");
			StandIn.await("the kick-out", () -> "您的账户已在其他终端登陆！".equals(StandIn.lastToast()));
			// Being pushed out takes the app from the home screen to the re-login screen, which
			// carries the extra "kickOut" set to "F".
			ActivityController<LoginSecondActivity> second = follow(main.get());
			LoginSecondActivity s = second.get();
			assertEquals("F", s.getIntent().getStringExtra("kickOut"));
			assertFalse(xmpp().isAuthenticated());
			// The stored password is cleared in both stores and in the field; the default "x"
			// makes an absent value fail the check.
			assertEquals("", PreferenceUtils.getPrefString(s, "password", "x"));
			assertEquals("", new SharedPreferencesUtils(s).getLastUser().getPassword());
			assertEquals("", text(s, R.id.second_login_password_edittext));

			View login = s.findViewById(R.id.second_login_next_step_btn);
			// With the password gone, the re-login button asks for one instead of logging in.
			login.performClick();
			assertEquals("请输入密码", StandIn.lastToast());
			((EditText) s.findViewById(R.id.second_login_password_edittext)).setText("abc124");
			login.performClick();
			StandIn.await("wrong password", () -> "您输入的账号或密码有误，请重新输入！".equals(StandIn.lastToast()));
			((EditText) s.findViewById(R.id.second_login_password_edittext)).setText("abc123");
			login.performClick();
			MainActivity again = home(s).get();
			// A correct password typed by hand is stored again as MD5 after logging in.
			assertEquals(MD5Util.MD5("abc123"), PreferenceUtils.getPrefString(again, "password", ""));
			assertTrue(xmpp().isAuthenticated());
		} finally {
			elsewhere.disconnect();
		}
	}

	// ------------------------------------------------------------------ steps a person takes

	/** Types phone, next, password, next on the login screen; returns it (it then opens the home screen). */
	private static LoginActivity logIn(LoginActivity login, String phone, String password) {
		// The phone goes in first and toPasswordStep waits for the second panel; typing the
		// password before that would land in a field not yet shown.
		text(login, R.id.login_phone_edittext, phone);
		toPasswordStep(login);
		text(login, R.id.login_password_edittext, password);
		login.findViewById(R.id.login_next_step_btn).performClick();
		return login;
	}

	/**
	 * Taps the shared next button on the phone step and waits until the password panel shows and
	 * the button can be tapped again.
	 */
	private static void toPasswordStep(LoginActivity login) {
		View next = login.findViewById(R.id.login_next_step_btn);
		next.performClick();
		StandIn.await("the password step", () -> login.findViewById(R.id.login_content_item2)
				.getVisibility() == View.VISIBLE && next.isEnabled());
	}

	/**
	 * Builds a fresh login screen, logs in and returns the home screen with its first dialog
	 * closed.
	 */
	private ActivityController<MainActivity> loggedIn(String phone, String password) {
		return home(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password));
	}

	/** The side menu's Settings row; the home screen goes to the background as the system does. */
	private ActivityController<SettingActivity> openSettings(ActivityController<MainActivity> main) {
		// Settings is only reached from the side menu, so the menu is opened first.
		openMenu(main.get());
		main.get().findViewById(R.id.menu_setting).performClick();
		ActivityController<SettingActivity> settings = follow(main.get());
		main.pause().stop();
		// Settings may finish itself straight after it starts, so the wait requires that it stays
		// open.
		StandIn.await("Settings bound to the service", () -> !settings.get().isFinishing());
		return settings;
	}

	/** Forgotten password, three steps, from the screen given; returns the login screen it opens. */
	private LoginActivity resetPassword(ForgetPwdActivity f, String phone, String password) {
		// The same next button serves all three steps; each awaitStep waits for the title of the
		// following step and for the button to be enabled.
		View next = f.findViewById(R.id.btn_forgetpwd_next);
		text(f, R.id.edit_forgetpwd_phonenum, phone);
		next.performClick();
		awaitStep(f, "忘记密码（2/3）");
		text(f, R.id.edit_forgetpwd_checkcode, StandIn.server().getSmsCode(phone, "wjmm"));
		next.performClick();
		awaitStep(f, "忘记密码（3/3）");
		text(f, R.id.edit_forgetpwd_pwd, password);
		text(f, R.id.edit_forgetpwd_pwdrepeat, password);
		next.performClick();
		// Saving the new password opens the login screen and finishes the reset screen.
		LoginActivity login = this.<LoginActivity>follow(f).get();
		assertTrue(f.isFinishing());
		return login;
	}

	/** The home screen an account opens; a new one (no family yet) first closes the family dialog. */
	private ActivityController<MainActivity> home(Activity from) {
		// The home screen that opens, then the activity the home screen itself starts next.
		ActivityController<MainActivity> main = follow(from);
		ActivityController<Activity> dialog = follow(main.get());
		// A newly opened home always shows this remind dialog first; it is closed by its close
		// button and torn down like a finished activity.
		assertTrue(dialog.get() instanceof HomeRemindDialog);
		dialog.get().findViewById(R.id.ibt_close).performClick();
		assertTrue(dialog.get().isFinishing());
		dialog.pause().stop().destroy();
		return main;
	}

	/** Opens the side menu with the home screen's menu button; returns what the screen shows then. */
	private static String openMenu(MainActivity main) {
		// The menu button opens the side menu; the exit row being shown proves it is open before
		// the screen text is read.
		main.findViewById(R.id.ibtn_slidingmenu).performClick();
		assertTrue(main.findViewById(R.id.exit_layout).isShown());
		return StandIn.screen(main);
	}

	private static void awaitStep(RegisterActivity r, int step) {
		// The register screen's steps all use one next button.
		awaitStep(r, step, R.id.next_step_btn);
	}

	private static void awaitStep(Activity a, int step, int button) {
		// A step counts as reached once its panel is visible and the given button is enabled
		// again; the resource entry name makes a timeout message readable.
		StandIn.await("step " + a.getResources().getResourceEntryName(step), () -> a.findViewById(step)
				.getVisibility() == View.VISIBLE && a.findViewById(button).isEnabled());
	}

	/** A step of the forgotten password screen, by the title it shows. */
	private static void awaitStep(ForgetPwdActivity f, String title) {
		// Reads the title bar's middle text with the other text helper and also waits for the next
		// button, which stays disabled while a request is running.
		StandIn.await(title, () -> title.equals(text(f, R.id.titlebar_middle))
				&& f.findViewById(R.id.btn_forgetpwd_next).isEnabled());
	}

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads any TextView, EditText included, as a plain string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the activity starts another one, and opens it as the system does (a controller kept). */
	@SuppressWarnings("unchecked")
	private <T extends Activity> ActivityController<T> follow(Activity from) {
		// A one-element array lets the await lambda hand the intent it found back out.
		final Intent[] started = new Intent[1];
		StandIn.await(from.getClass().getSimpleName() + " to start a screen", () -> {
			// getNextStartedActivity removes the intent from the shadow's queue, so each intent is
			// followed only once and the next call sees a later one.
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		try {
			// The class named in the intent is loaded and built with that same intent and set up,
			// as the system would create it; the controller is returned so the caller can drive
			// its lifecycle.
			Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(cls, started[0]).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The XMPP service instance that ServiceHost runs for these tests; it is used to check whether
	 * the app is authenticated.
	 */
	private static XMMPPService xmpp() {
		return (XMMPPService) ServiceHost.get(XMMPPService.class);
	}
}
