/*
 * Runs family features end to end through the app's own activities under Robolectric, with StandIn
 * hosting the backend for each test. Each test seeds users, families, invitations and requests by
 * direct posts, logs in, clicks through screens and builds each started screen with follow().
 * StandIn.await polls until screen or server state matches. Results are checked on screen and
 * against the backend through the JSON query helpers. Other helpers simulate touch, the soft
 * keyboard, camera frames and a contacts provider, and capture stdout for the SMS log. Users
 * travel as String arrays {phone, id}.
 */
package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.AddFamilyActivity;
import com.norvolor.qinqingbao.activity.AddFamilyAddressActivity;
import com.norvolor.qinqingbao.activity.AddFriendsActivity;
import com.norvolor.qinqingbao.activity.AddFriendsShowActivity;
import com.norvolor.qinqingbao.activity.FamilyDetailActivity;
import com.norvolor.qinqingbao.activity.FamilyManagerActivity;
import com.norvolor.qinqingbao.activity.HomeRemindDialog;
import com.norvolor.qinqingbao.activity.LoginActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.ManageActivity;
import com.norvolor.qinqingbao.activity.PersonDetailActivity;
import com.norvolor.qinqingbao.activity.PersonNotificationActivity;
import com.norvolor.qinqingbao.activity.SerchFamilyActivity;
import com.norvolor.qinqingbao.activity.UpdataAdressActivity;
import com.norvolor.qinqingbao.bean.FamilyInfo;
import com.norvolor.qinqingbao.bean.FriendInfo;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.ManageListFragment;
import com.norvolor.qinqingbao.utils.MD5Util;
import com.norvolor.qinqingbao.utils.zxing.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Family jobs (families, members, invitations, addresses), each run from the screen a person
 * reaches it from, through the app's screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

	/**
	 * The one password every seeded user logs in with; signIn sends its MD5, which clientUserLogin
	 * expects.
	 */
	private static final String PWD = Photos.PASSWORD;

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		// @After runs even when the test fails, so every StandIn.host in setUp is paired with an
		// end.
		StandIn.end();
	}

	// ------------------------------------------------------------------ 1. home

	@Test
	public void homeCarouselSwitchesFamiliesAndTheSideMenuOpensAndCloses() {
		// a owns both families and b joins only the second, so the member rows differ between the
		// two carousel places.
		String[] a = Photos.user("阿明"), b = Photos.user("阿兰");
		Photos.family(a[1], "张家");
		String f2 = Photos.family(a[1], "李家");
		join(f2, a, b);
		MainActivity main = Users.login(a[0], PWD);
		final TextView title = (TextView) main.findViewById(R.id.ibtn_title);
		final LinearLayout row = (LinearLayout) main.findViewById(R.id.ll_friend);
		// The carousel opens on the first family created, at place 0.
		assertEquals("张家", title.getText().toString());
		// The row fills in after login; waiting until its child count equals the stored member
		// count of place 0 ties the view to Setting's data.
		StandIn.await("张家's member row", () -> row.getChildCount() == shownMembers(main, 0).size());

		// Next moves to place 1, which Setting records as the current family index.
		main.findViewById(R.id.ibtn_next).performClick();
		StandIn.await("李家 in the carousel", () -> "李家".equals(title.getText().toString()));
		assertEquals(1, new Setting(main).getCurrentFamily());
		StandIn.await("李家's member row", () -> row.getChildCount() == shownMembers(main, 1).size());
		// b belongs only to 李家, so it is among place 1's members and not place 0's.
		assertTrue(shownMembers(main, 1).contains(b[1]));
		assertFalse(shownMembers(main, 0).contains(b[1]));
		// Both must hold before the swipe, so the gesture starts from a settled carousel on place
		// 1.
		StandIn.await("the carousel to settle", () -> main.findViewById(R.id.ibtn_pre).isEnabled()
				&& main.findViewById(R.id.pic_family_isshowing_layout).getVisibility() == View.VISIBLE);

		// A rightward swipe from x=100 to x=400 goes back one place, to 张家 at place 0.
		swipe(main.findViewById(R.id.pic_family_isshowing_layout), 100, 400);
		StandIn.await("张家 again", () -> "张家".equals(title.getText().toString()));
		assertEquals(0, new Setting(main).getCurrentFamily());
		// At place 0 there is no previous family, so the previous button is gone, not merely
		// disabled.
		assertEquals(View.GONE, main.findViewById(R.id.ibtn_pre).getVisibility());

		// The side menu is the fragment tagged MENU; its view exists but stays hidden until the
		// menu button opens it.
		View menu = main.getSupportFragmentManager().findFragmentByTag("MENU").getView();
		assertFalse(menu.isShown());
		main.findViewById(R.id.ibtn_slidingmenu).performClick();
		assertTrue(menu.isShown());
		assertEquals("阿明", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
		// A leftward swipe from 400 to 250 across the menu closes it again.
		swipe(menu.findViewById(R.id.whole_menu), 400, 250);
		assertFalse(menu.isShown());
	}

	// ------------------------------------------------------------------ 2. my families

	@Test
	public void myFamiliesAreReorderedByDragAndOpened() {
		String[] a = Photos.user("排序");
		// Created in order, so the server starts with [f1, f2, f3].
		String f1 = Photos.family(a[1], "一家"), f2 = Photos.family(a[1], "二家"), f3 = Photos.family(a[1], "三家");
		MainActivity main = Users.login(a[0], PWD);
		main.findViewById(R.id.ibtn_personCenter).performClick();
		ActivityController<ManageActivity> manage = follow(main);
		final ListView list = manage.get().getListView();
		StandIn.await("three families", () -> list.getChildCount() == 3);

		drag(list, 0, 2); // onto the last row: the drop comes as to == size
		// Moving f1 from place 0 past the last row turns [f1, f2, f3] into [f2, f3, f1], which
		// getuserfamily must then return.
		StandIn.await("the order the server keeps", () -> order(a).equals(Arrays.asList(f2, f3, f1)));
		// The list is rebuilt in the new order, so 一家's row ends up as child 2.
		StandIn.await("the list in the new order", () -> list.getChildCount() == 3
				&& Photos.child(list, "一家") == list.getChildAt(2));

		// Tapping a family opens its manager and makes it the current family in Setting.
		Photos.tap(list, Photos.child(list, "二家"));
		ActivityController<FamilyManagerActivity> fm = follow(manage.get());
		assertEquals("二家", text(fm.get(), R.id.family_manager_title_text));
		assertEquals(f2, String.valueOf(new Setting(fm.get()).getCurrentFamilyId()));

		ManageListFragment families = new ManageListFragment(); // the same list as a fragment
		families.setArguments(new Bundle());
		// The fragment is added over main's content and the pending transaction runs at once, so
		// its view exists on the next line.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, families).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		final ListView rows = (ListView) families.getView().findViewById(android.R.id.list);
		StandIn.await("the fragment's three families", () -> rows.getChildCount() == 3);
	}

	// ------------------------------------------------------------------ 3. create a family

	@Test
	public void aNewUserCreatesAFamilyWithACoverFromTheStartPrompt() throws Exception {
		// A user with no family: login brings up the start prompt, which shows an invitation count
		// of 0个.
		String[] n = Photos.user("新人");
		// A 160 by 120 PNG on the device; the crop screen must later receive exactly this returned
		// path.
		String photo = Photos.devicePhoto("cover.png", 160, 120);
		MainActivity main = Users.login(n[0], PWD);
		ActivityController<HomeRemindDialog> prompt = follow(main);
		assertEquals("0个", text(prompt.get(), R.id.tv_invite));
		prompt.get().findViewById(R.id.rlyt_add).performClick();
		ActivityController<AddFamilyActivity> add = follow(prompt.get());
		((EditText) add.get().findViewById(R.id.input_familyname)).setText("新家");
		// Next shows the second step of the same screen, with the typed name still in the field.
		add.get().findViewById(R.id.addfamily_next_btn).performClick();
		assertEquals(View.VISIBLE, add.get().findViewById(R.id.addfamily_second).getVisibility());

		// The cover leaves AddFamilyActivity for the picker and crop screens; saving the crop
		// starts a new AddFamilyActivity with stepNum 2 and the name carried over.
		add.get().findViewById(R.id.addfamily_icon).performClick();
		Activity clip = pickAndClip(add.get(), photo);
		clip.findViewById(R.id.clip_picture_save).performClick();
		ActivityController<AddFamilyActivity> step2 = follow(clip);
		assertEquals(2, step2.get().getIntent().getIntExtra("stepNum", 0));
		assertEquals("新家", ((EditText) step2.get().findViewById(R.id.input_familyname)).getText().toString());
		// Do-add creates the family and opens its manager on the information tab.
		step2.get().findViewById(R.id.addfamily_do_add).performClick();

		ActivityController<FamilyManagerActivity> fm = follow(step2.get());
		assertEquals("添加成功", StandIn.lastToast());
		final EditText name = (EditText) fm.get().findViewById(R.id.family_information_name);
		StandIn.await("the information tab", () -> "新家".equals(name.getText().toString()));
		assertTrue(name.isShown());
		// On the server: exactly one family, with the typed name, the id Setting holds as current,
		// and a PNG cover URL.
		JSONArray mine = families(n);
		assertEquals(1, mine.size());
		assertEquals("新家", mine.getJSONObject(0).getString("familyName"));
		assertEquals(mine.getJSONObject(0).getIntValue("id"), new Setting(fm.get()).getCurrentFamilyId());
		assertTrue(mine.getJSONObject(0).getString("pictureURL").endsWith(".png"));
	}

	// ------------------------------------------------------------------ 4. QR codes, joining by a scan

	@Test
	public void aFamilyCodeIsScannedToAskToJoin() {
		String[] a = Photos.user("户主甲"), b = Photos.user("扫码乙");
		String f = Photos.family(a[1], "扫码家");
		MainActivity mainA = Users.login(a[0], PWD);
		// The side menu's card encodes the user's id behind a fixed prefix.
		assertEquals("Norvolor_" + a[1], scan(menuCard(mainA)));
		FamilyManagerActivity fm = openFamily(mainA, "扫码家");
		fm.findViewById(R.id.family_manager_information).performClick();
		final TextView id = (TextView) fm.findViewById(R.id.family_information_id);
		// The information tab shows the family id behind its own prefix, and the popup's QR
		// encodes the same string.
		StandIn.await("the family id", () -> ("NorvolorF_" + f).equals(id.getText().toString()));
		fm.findViewById(R.id.image_familyinfofragment_showQr).performClick();
		Bitmap familyCode = shownCode();
		assertEquals("NorvolorF_" + f, scan(familyCode));

		// B has no family, so its login opens the start prompt; join leads through ManageActivity
		// into the scanner.
		MainActivity mainB = Users.login(b[0], PWD);
		ActivityController<HomeRemindDialog> prompt = follow(mainB);
		prompt.get().findViewById(R.id.rlyt_join).performClick();
		ActivityController<ManageActivity> manage = follow(prompt.get());
		ActivityController<CaptureActivity> capture = follow(manage.get());
		// cameraOf fires the preview surface's callbacks so the scanner opens its camera, then
		// frame feeds it the family code.
		Camera camera = cameraOf(capture.get());
		frame(camera, familyCode);
		ActivityController<FamilyDetailActivity> detail = follow(capture.get());
		final TextView name = (TextView) detail.get().findViewById(R.id.familydetail_name);
		StandIn.await("the family card", () -> "扫码家".equals(name.getText().toString()));
		// Applying posts a join request; the owner's notifications then hold it with applyStatus
		// 1, from B, for this family.
		detail.get().findViewById(R.id.apply_join).performClick();
		StandIn.await("the answer", () -> "已发送申请，请等待处理!".equals(StandIn.lastToast()));
		JSONObject apply = row(notifications(a), "applyStatus", "1");
		assertEquals(b[1], apply.getString("userId"));
		assertEquals(f, apply.getString("familyId"));
	}

	// ------------------------------------------------------------------ 5. invite relatives

	@Test
	public void relativesFromThePhoneBookAreInvitedAndGivenRemarkNames() {
		String[] a = Photos.user("邀请人"), r = Photos.user("注册亲"), x = Photos.user("旁人");
		String f = Photos.family(a[1], "邀请家");
		String other = Photos.family(x[1], "旁家");
		String tempPhone = Users.newPhone(), newPhone = Users.newPhone();
		// someone else has invited this number before: the stand-in knows it as an unregistered user
		StandIn.post("/userFamilyInviteAction/tempUsersInvite.action", "phone", tempPhone + "#表姐", "inviter", x[1],
				"inviterUser", "旁人", "inviterMobile", x[0], "familyName", "旁家", "familyId", other);
		// Three contacts: a registered user, the number already invited elsewhere, and a new
		// number, with sort keys Z, B and X.
		PhoneBook.set(new String[] { "注册亲", r[0], "Z" }, new String[] { "表姐", tempPhone, "B" },
				new String[] { "小弟", newPhone, "X" });
		MainActivity main = Users.login(a[0], PWD);
		main.findViewById(R.id.ibtn_add).performClick();
		ActivityController<AddFriendsActivity> add = follow(main);
		// The add screen is started with the current family's id, a's only family.
		assertEquals(f, add.get().getIntent().getStringExtra("familyId"));
		final ListView list = (ListView) add.get().findViewById(R.id.contact_list);
		// The adapter holds all three once the phone book has been matched against the server.
		StandIn.await("the phone book matched", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Each row is scrolled into view and clicked, selecting all three for the invite.
		for (int i = 0; i < 3; i++) {
			list.performItemClick(shownRow(list, i), i, i);
		}
		// The last place holds 注册亲, whose sort key Z is the largest of the three.
		assertEquals("注册亲", text(shownRow(list, 2), R.id.name));
		View invite = add.get().findViewById(R.id.btn_invitation);
		// The invite button is visible with the three rows selected.
		assertEquals(View.VISIBLE, invite.getVisibility());
		invite.performClick();
		// One invite per selected contact, each kept as a pending member of f.
		StandIn.await("three invites kept", () -> pending(f, a).size() == 3);
		assertEquals("邀请成功", StandIn.lastToast());

		// one remark screen, once both halves of the invite have answered, with both relatives to name
		ActivityController<AddFriendsShowActivity> names = follow(add.get());
		final ListView shown = (ListView) names.get().findViewById(R.id.friends_show_list);
		// Two rows: 表姐 and 小弟, the contacts not registered as users.
		StandIn.await("the invited relatives", () -> shown.getChildCount() == 2);
		// Photos.child works here as an assertion that 表姐's row is present; its result is not
		// needed.
		Photos.child(shown, "表姐");
		View row = Photos.child(shown, "小弟");
		// Tapping the row opens its menu, whose edit layout brings up the remark input.
		shown.performItemClick(row, shown.indexOfChild(row), 0);
		row.findViewById(R.id.friends_show_edit_layout).performClick();
		((EditText) names.get().findViewById(R.id.update_remark_name_input)).setText("小表弟");
		names.get().findViewById(R.id.update_remark_name_sure).performClick();
		StandIn.await("the remark", () -> "编辑成功".equals(StandIn.lastToast()));
		// The remark is stored as settedNickName of the invitee with the new number, as a's family
		// list has it.
		assertEquals("小表弟", member(families(a), f, newPhone).getString("settedNickName"));
		// Nothing further was started from the add screen after the remark screen.
		assertNull(shadowOf(add.get()).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ 6. answer invitations and requests

	@Test
	public void invitationsAreAnsweredFromTheStartPromptAndTheNotifications() {
		// Two families invite c, who has no family yet.
		String[] a = Photos.user("甲"), b = Photos.user("乙"), c = Photos.user("丙");
		String fa = Photos.family(a[1], "甲家"), fb = Photos.family(b[1], "乙家");
		invite(fa, a, c);
		invite(fb, b, c);
		// login() instead of Users.login, because MainActivity's controller is needed to pause and
		// resume it at the end.
		ActivityController<MainActivity> home = login(c[0]);
		MainActivity main = home.get();
		ActivityController<HomeRemindDialog> prompt = follow(main);
		assertEquals("2个", text(prompt.get(), R.id.tv_invite));
		// The prompt shows the first invitation; accepting it drops the count to 1 and shows the
		// second.
		assertEquals("甲邀请你加入【甲家】", text(prompt.get(), R.id.tv_invite_remind));
		prompt.get().findViewById(R.id.llyt_receive).performClick();
		StandIn.await("one invite left", () -> "1个".equals(text(prompt.get(), R.id.tv_invite)));
		assertEquals("乙邀请你加入【乙家】", text(prompt.get(), R.id.tv_invite_remind));
		// Accepting stores the family in Setting and makes c a member on the server.
		StandIn.await("the family kept", () -> new Setting(main).getFamilyInfos().size() == 1);
		assertTrue(isMember(fa, c));

		// More opens the notifications: the open invitation in the handle list and the accepted
		// one in history.
		prompt.get().findViewById(R.id.btn_more).performClick();
		ActivityController<PersonNotificationActivity> notes = follow(prompt.get());
		final ListView handle = (ListView) notes.get().findViewById(R.id.lv_handle);
		final ListView history = (ListView) notes.get().findViewById(R.id.lv_history);
		StandIn.await("the lists", () -> handle.getChildCount() == 1 && history.getChildCount() == 1);
		assertEquals("乙邀请我加入【乙家】", text(handle.getChildAt(0), R.id.msg));
		// Refusing sets the invitation's inviteStatus to 3 on the server.
		handle.getChildAt(0).findViewById(R.id.invite_notjoin).performClick();
		StandIn.await("the refusal", () -> "已经拒绝邀请".equals(StandIn.lastToast()));
		assertEquals("3", row(notifications(c), "familyId", fb).getString("inviteStatus"));
		PersonNotificationActivity.handler.sendEmptyMessage(2); // the list rebinds its rows
		// Running the looper carries out the posted rebind, so the refused row shows with its join
		// button gone.
		layout();
		assertEquals(View.GONE, Photos.child(handle, "我拒绝加入【乙家】").findViewById(R.id.invite_join).getVisibility());
		assertEquals("我同意加入【甲家】", text(history.getChildAt(0), R.id.msg));
		// Deleting the history row removes the accepted invitation from c's notifications, so row
		// returns null.
		history.getChildAt(0).findViewById(R.id.delete).performClick();
		StandIn.await("the deletion", () -> "已经删除邀请".equals(StandIn.lastToast()));
		assertEquals(null, row(notifications(c), "familyId", fa));

		// Pausing and resuming home reloads it; c's one family 甲家 is now its title.
		home.pause().resume();
		assertEquals("甲家", text(main, R.id.ibtn_title));
	}

	@Test
	public void theHeadAcceptsOneJoinRequestAndRefusesAnother() {
		String[] a = Photos.user("家长"), d = Photos.user("申请丁"), e = Photos.user("申请戊");
		String f = Photos.family(a[1], "申请家");
		// Two requests to the same family, from d and from e.
		apply(f, d);
		apply(f, e);
		MainActivity main = Users.login(a[0], PWD);
		main.findViewById(R.id.ibtn_personCenter).performClick();
		ActivityController<ManageActivity> manage = follow(main);
		manage.get().findViewById(R.id.im_notifaction).performClick();
		ActivityController<PersonNotificationActivity> notes = follow(manage.get());
		final ListView handle = (ListView) notes.get().findViewById(R.id.lv_handle);
		// Both requests show as rows to handle, found below by their message text.
		StandIn.await("two requests", () -> handle.getChildCount() == 2);
		View rowD = Photos.child(handle, "申请丁申请加入【申请家】"), rowE = Photos.child(handle, "申请戊申请加入【申请家】");
		rowD.findViewById(R.id.invite_join).performClick();
		StandIn.await("the acceptance", () -> "已经同意申请".equals(StandIn.lastToast()));
		rowE.findViewById(R.id.invite_notjoin).performClick();
		StandIn.await("the refusal", () -> "已经拒绝申请".equals(StandIn.lastToast()));
		// Accepting makes d a member; refusing leaves e out and marks its request applyStatus 3.
		assertTrue(isMember(f, d));
		assertFalse(isMember(f, e));
		assertEquals("3", row(notifications(e), "userId", e[1]).getString("applyStatus"));
		PersonNotificationActivity.handler.sendEmptyMessage(2); // the list rebinds its rows
		layout();
		// After the rebind each handled row reads in the first person, with the matching action
		// button gone.
		assertEquals(View.GONE, Photos.child(handle, "我同意申请丁加入【申请家】").findViewById(R.id.invite_join).getVisibility());
		assertEquals(View.GONE, Photos.child(handle, "我拒绝申请戊加入【申请家】").findViewById(R.id.invite_notjoin).getVisibility());
		// The owner's stored family gains d once home has reloaded its members.
		StandIn.await("the head's families", () -> shownMembers(main, 0).contains(d[1]));
	}

	// ------------------------------------------------------------------ 7. members

	@Test
	public void theHeadSetsARemarkRemovesAMemberHandsOverAndLeaves() {
		String[] a = Photos.user("老大"), b = Photos.user("老二"), c = Photos.user("老三");
		String f = Photos.family(a[1], "兄弟家");
		// b and c join a's family, giving three member rows.
		join(f, a, b);
		join(f, a, c);
		MainActivity main = Users.login(a[0], PWD);
		FamilyManagerActivity fm = openFamily(main, "兄弟家");
		final ListView list = (ListView) fm.findViewById(R.id.family_member_list);
		StandIn.await("three members", () -> list.getChildCount() == 3);

		// The remark input starts with the member's nickname; the new remark is saved as
		// settedNickName and shown on the row.
		View rowB = tapMember(list, "老二");
		rowB.findViewById(R.id.family_member_edit_layout).performClick();
		// The keyboard opens around the edit as a person's would, taking 600 px from the content.
		keyboard(fm, true);
		EditText input = (EditText) fm.findViewById(R.id.update_remark_name_input);
		assertEquals("老二", input.getText().toString());
		input.setText("二弟");
		fm.findViewById(R.id.update_remark_name_sure).performClick();
		keyboard(fm, false);
		StandIn.await("the remark", () -> "修改成功".equals(StandIn.lastToast()));
		assertEquals("二弟", member(members(f, a), b[1]).getString("settedNickName"));
		assertEquals("二弟", text(Photos.child(list, "二弟"), R.id.family_member_remark_name));

		// Removal goes through a confirm dialog; c then stops being a member and the list shrinks
		// to two.
		tapMember(list, "老三").findViewById(R.id.family_member_quit_layout).performClick();
		confirm();
		StandIn.await("the removal", () -> "移出家庭".equals(StandIn.lastToast()));
		assertFalse(isMember(f, c));
		StandIn.await("two members", () -> list.getChildCount() == 2);

		// Handing over needs no confirmation and makes b master, ismaster T.
		tapMember(list, "二弟").findViewById(R.id.family_member_transfer_layout).performClick();
		StandIn.await("the hand-over", () -> "操作成功".equals(StandIn.lastToast()));
		assertEquals("T", member(members(f, a), b[1]).getString("ismaster"));

		// a, no longer master, leaves through a confirm; the manager finishes and Setting's
		// current family id goes back to 0.
		tapMember(list, "老大").findViewById(R.id.family_member_exit_layout).performClick();
		confirm();
		StandIn.await("the leave", () -> "退出家庭".equals(StandIn.lastToast()));
		assertTrue(fm.isFinishing());
		assertFalse(isMember(f, a));
		assertEquals(0, new Setting(fm).getCurrentFamilyId());
	}

	// ------------------------------------------------------------------ 8. family information

	@Test
	public void theFamilyInformationIsRenamedDescribedAndGivenANewPicture() throws Exception {
		String[] a = Photos.user("资料人");
		String f = Photos.family(a[1], "旧名家");
		String photo = Photos.devicePhoto("cover.png", 160, 120);
		MainActivity main = Users.login(a[0], PWD);
		FamilyManagerActivity fm = openFamily(main, "旧名家");
		fm.findViewById(R.id.family_manager_information).performClick();
		final EditText name = (EditText) fm.findViewById(R.id.family_information_name);
		StandIn.await("the information", () -> "旧名家".equals(name.getText().toString()));

		// Each field opens the same prefilled input; saving updates the server, the title and the
		// family stored in Setting.
		fm.findViewById(R.id.family_information_name_layout).performClick();
		keyboard(fm, true);
		EditText input = (EditText) fm.findViewById(R.id.update_remark_name_input);
		assertEquals("旧名家", input.getText().toString());
		input.setText("新名家");
		fm.findViewById(R.id.update_remark_name_sure).performClick();
		keyboard(fm, false);
		StandIn.await("the new name", () -> "新名家".equals(text(fm, R.id.family_manager_title_text)));
		assertEquals("修改成功", StandIn.lastToast());
		assertEquals("新名家", family(a, f).getString("familyName"));
		assertEquals("新名家", new Setting(fm).getFamilyInfos().get(0).getFamilyName());

		fm.findViewById(R.id.family_information_introductions_layout).performClick();
		keyboard(fm, true);
		((EditText) fm.findViewById(R.id.update_remark_name_input)).setText("一家人");
		fm.findViewById(R.id.update_remark_name_sure).performClick();
		keyboard(fm, false);
		StandIn.await("the description", () -> "一家人".equals(text(fm, R.id.family_information_introductions)));
		assertEquals("修改成功", StandIn.lastToast());
		assertEquals("一家人", family(a, f).getString("descriptionInfo"));

		// The previous cover URL, so the wait below ends only once the server holds a different
		// one.
		String before = family(a, f).getString("pictureURL");
		fm.findViewById(R.id.family_information_picture).performClick();
		Activity clip = pickAndClip(fm, photo);
		// Opened from the information tab, the crop screen carries to=3 in its intent; saving
		// starts FamilyManagerActivity again with the picture view shown.
		assertEquals(3, clip.getIntent().getIntExtra("to", 0));
		clip.findViewById(R.id.clip_picture_save).performClick();
		ActivityController<FamilyManagerActivity> again = follow(clip);
		assertTrue(again.get().findViewById(R.id.family_information_picture).isShown());
		StandIn.await("the new picture", () -> !before.equals(family(a, f).getString("pictureURL")));
		assertTrue(family(a, f).getString("pictureURL").endsWith(".png"));
	}

	// ------------------------------------------------------------------ 9. family addresses

	@Test
	public void addressesAreAddedEditedAndDeleted() {
		String[] a = Photos.user("地址人");
		String f = Photos.family(a[1], "地址家");
		MainActivity main = Users.login(a[0], PWD);
		main.findViewById(R.id.ibtn_personCenter).performClick();
		ActivityController<ManageActivity> manage = follow(main);
		// One family, so its row is child 0.
		final ListView families = manage.get().getListView();
		StandIn.await("the family", () -> families.getChildCount() == 1);
		Photos.tap(families, families.getChildAt(0));
		ActivityController<FamilyManagerActivity> fm = follow(manage.get());
		// The address tab retitles the manager.
		fm.get().findViewById(R.id.family_manager_address).performClick();
		assertEquals("家庭地址", text(fm.get(), R.id.family_manager_title_text));
		final ListView list = (ListView) fm.get().findViewById(R.id.family_address_list);

		fm.get().findViewById(R.id.lly_addfamilyaddress).performClick();
		ActivityController<AddFamilyAddressActivity> add = follow(fm.get());
		// The manager is paused while the add screen is in front and resumed only after it
		// finishes; the list is checked only after the resume.
		fm.pause();
		add.get().findViewById(R.id.tex_address).performClick();
		// The region picker is a popup; confirming it as it opens fills the field with three
		// space-separated parts.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		picker.getContentView().findViewById(R.id.txt_ensure).performClick();
		String region = text(add.get(), R.id.tex_address);
		assertEquals(3, region.split(" ").length);
		((EditText) add.get().findViewById(R.id.edit_address_detail)).setText("幸福路1号");
		((EditText) add.get().findViewById(R.id.edit_name)).setText("王妈");
		((EditText) add.get().findViewById(R.id.edit_phone)).setText("13912345678");
		add.get().findViewById(R.id.text_sure).performClick();
		StandIn.await("the new address", () -> add.get().isFinishing());
		assertEquals("添加成功", StandIn.lastToast());
		fm.resume();
		StandIn.await("the list", () -> list.getChildCount() == 1);
		assertEquals("王妈", text(list.getChildAt(0), R.id.family_address_name));
		// The row's detail joins region and street with no separator.
		assertEquals(region + "幸福路1号", text(list.getChildAt(0), R.id.family_address_detail));

		// Editing opens UpdataAdressActivity prefilled with the contact, under the same pause and
		// resume.
		list.getChildAt(0).findViewById(R.id.family_address_edit).performClick();
		ActivityController<UpdataAdressActivity> edit = follow(fm.get());
		fm.pause();
		assertEquals("王妈", text(edit.get(), R.id.edit_name));
		((EditText) edit.get().findViewById(R.id.edit_name)).setText("李爸");
		edit.get().findViewById(R.id.text_sure).performClick();
		StandIn.await("the edit", () -> edit.get().isFinishing());
		assertEquals("修改成功", StandIn.lastToast());
		fm.resume();
		StandIn.await("the edited row", () -> list.getChildCount() == 1
				&& "李爸".equals(text(list.getChildAt(0), R.id.family_address_name)));
		assertEquals("李爸", addresses(a, f).getJSONObject(0).getString("contact"));

		// Deleting the only address empties the server list and shows the no-address view.
		list.getChildAt(0).findViewById(R.id.family_address_delete).performClick();
		StandIn.await("the deletion", () -> "已删除".equals(StandIn.lastToast()));
		assertEquals(0, addresses(a, f).size());
		assertEquals(View.VISIBLE, fm.get().findViewById(R.id.lly_noaddress).getVisibility());
	}

	// ------------------------------------------------------------------ 10. remind by SMS

	@Test
	public void pendingAndUnregisteredMembersAreRemindedBySms() throws Exception {
		String[] a = Photos.user("提醒人"), b = Photos.user("慢慢");
		String f = Photos.family(a[1], "提醒家");
		// b is invited but has not answered; the number below is invited through tempUsersInvite,
		// so it belongs to no registered user.
		invite(f, a, b);
		String phone = Users.newPhone();
		StandIn.post("/userFamilyInviteAction/tempUsersInvite.action", "phone", phone + "#新亲", "inviter", a[1],
				"inviterUser", "提醒人", "inviterMobile", a[0], "familyName", "提醒家", "familyId", f);
		MainActivity main = Users.login(a[0], PWD);
		final LinearLayout row = (LinearLayout) main.findViewById(R.id.ll_friend);
		StandIn.await("the member row", () -> row.getChildCount() == shownMembers(main, 0).size());
		// The clicks run inside captureOut so the SMS lines StandIn prints can be matched
		// afterwards.
		String sms = captureOut(() -> {
			// Clicking a pending member opens a reminder dialog; its confirm sends the SMS and
			// closes it.
			Photos.child(row, "慢慢").performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("慢慢还未通过您的邀请，发个短信提醒他，快点回家吧！", text(d.findViewById(R.id.tv_remind)));
			d.findViewById(R.id.exit_family_sure).performClick();
			StandIn.await("the reminder", () -> !d.isShowing());
			assertEquals("发送成功", StandIn.lastToast());
			// An unregistered invitee's dialog offers a registration SMS instead.
			Photos.child(row, "新亲").performClick();
			Dialog d2 = ShadowDialog.getLatestDialog();
			assertTrue(text(d2.findViewById(R.id.tv_remind)).startsWith("新亲还未注册，发送短信邀请他注册"));
			d2.findViewById(R.id.exit_family_sure).performClick();
			StandIn.await("the invitation", () -> !d2.isShowing());
		});
		// Each SMS line names the recipient, a with its phone, and the family, then answer for the
		// pending user and register for the unregistered one.
		assertTrue(sms, sms.contains("SMS to " + b[0] + ": 提醒人 (" + a[0] + ") invites you to the family 提醒家; answer"));
		assertTrue(sms, sms.contains("SMS to " + phone + ": 提醒人 (" + a[0] + ") invites you to the family 提醒家; register"));
	}

	// ------------------------------------------------------------------ 11. search and invite, scan a card

	@Test
	public void aScannedCardOpensThePersonWhoIsInvited() {
		String[] a = Photos.user("扫人者"), b = Photos.user("被扫者");
		String f = Photos.family(a[1], "扫人家");
		MainActivity mainB = Users.login(b[0], PWD);
		follow(mainB); // B has no family yet: the start prompt
		// The menu's photo opens the profile, whose QR button shows b's card.
		mainB.getSupportFragmentManager().findFragmentByTag("MENU").getView().findViewById(R.id.user_photo)
				.performClick();
		ActivityController<Activity> profile = follow(mainB);
		profile.get().findViewById(R.id.id_showQr).performClick();
		Bitmap card = shownCode();
		// The card encodes b's id behind a fixed prefix.
		assertEquals("Acmefam_" + b[1], scan(card));
		MainActivity main = Users.login(a[0], PWD);
		FamilyManagerActivity fm = openFamily(main, "扫人家");
		// Add member opens a dialog whose sweep item starts the scanner.
		fm.findViewById(R.id.family_manager_add_member).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.manage_sweep).performClick();
		ActivityController<CaptureActivity> capture = follow(fm);
		frame(cameraOf(capture.get()), card);
		// A scanned user card opens the person screen with an invite button; sending it leaves one
		// pending invitee in f.
		ActivityController<PersonDetailActivity> person = follow(capture.get());
		StandIn.await("the card", () -> "被扫者".equals(text(person.get(), R.id.txt_persondetail_nickname)));
		assertEquals("发邀请", text(person.get(), R.id.textView_persondetail_sent));
		person.get().findViewById(R.id.textView_persondetail_sent).performClick();
		StandIn.await("the invite", () -> "已发送邀请，请等待处理".equals(StandIn.lastToast()));
		assertEquals(1, pending(f, a).size());
	}

	/** SerchFamilyActivity: nothing in the app starts it; it is opened here as the code sets it out. */
	@Test
	public void thePeopleSearchInvitesAPerson() {
		String[] a = Photos.user("搜索者"), b = Photos.user("被搜者");
		String f = Photos.family(a[1], "搜索家");
		Photos.family(b[1], "被搜者家");
		openFamily(Users.login(a[0], PWD), "搜索家"); // the current family, which the search invites to
		// Built from an intent StandIn makes for the class, since no screen starts it.
		ActivityController<SerchFamilyActivity> search = Robolectric.buildActivity(SerchFamilyActivity.class,
				StandIn.intent(SerchFamilyActivity.class)).setup();
		((EditText) search.get().findViewById(R.id.familyname_serch)).setText("被搜者");
		search.get().findViewById(R.id.serch_btn).performClick();
		final ListView people = (ListView) search.get().findViewById(R.id.family_person_list);
		StandIn.await("the person", () -> people.getChildCount() == 1);
		// A search by nickname lists b by phone as a person, and b's family in a second list.
		assertEquals(b[0], text(people.getChildAt(0), R.id.search_person_phone));
		final ListView families = (ListView) search.get().findViewById(R.id.family_list);
		StandIn.await("the family", () -> families.getChildCount() == 1);
		assertEquals("被搜者家", text(families.getChildAt(0), R.id.family_name));
		// The person's button invites b to the current family, which pending then shows.
		people.getChildAt(0).findViewById(R.id.search_person_btn).performClick();
		StandIn.await("the invite", () -> "邀请好友已发送，请等待处理".equals(StandIn.lastToast()));
		assertEquals(b[1], pending(f, a).get(0));
	}

	// ================================================================== helpers

	public static void invite(String family, String[] inviter, String[] who) {
		// userInvite answers "1" on success; any other reply fails the seeding step.
		assertEquals("1", StandIn.post("/userFamilyInviteAction/userInvite.action", "userId", who[1], "familyId",
				family, "inviter", inviter[1], "inviterName", ""));
	}

	/** Invites and accepts as the invitee's answer does. */
	public static void join(String family, String[] inviter, String[] who) {
		invite(family, inviter, who);
		// The invitation as the invitee's notifications hold it gives the inviteId to answer.
		JSONObject i = row(notifications(who), "familyId", family);
		// inviteStatus 2 accepts; the tests read 3 after a refusal.
		StandIn.post("/userFamilyInviteAction/userInvitePassOrNoPass.action", "inviteId", i.getString("inviteId"),
				"inviteStatus", "2");
	}

	public static void apply(String family, String[] who) {
		// The user id goes in the query string and the rest as form fields; applyDetail is the
		// literal text "null".
		assertEquals("1", StandIn.post("/userFamilyApplyAction/userApply.action?userId=" + who[1], "familyId", family,
				"applyDetail", "null"));
	}

	public static JSONArray notifications(String[] who) {
		String body = StandIn.post("/userFamilyApplyAction/findUserApplyAndInvite.action", "userId", who[1]);
		// The action answers "0" when there is nothing, and that reply becomes an empty array
		// instead of being parsed.
		return "0".equals(body) ? new JSONArray() : JSON.parseArray(body);
	}

	/** The first row whose key holds the value, or null. */
	public static JSONObject row(JSONArray rows, String key, String value) {
		// Compares with value.equals, so value must not be null; a row lacking the key gives null
		// and never matches. On [{familyId:1},{familyId:f}], row(rows, "familyId", f) returns the
		// second.
		for (int i = 0; i < rows.size(); i++) {
			if (value.equals(rows.getJSONObject(i).getString(key))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** The user's families with members and pending invitees, as the stand-in has them. */
	public static JSONArray families(String[] who) {
		// Sends isFilter T; storeFamilies leaves it out.
		return JSON.parseArray(StandIn.post("/plugins/chatlogs/familyalluserwithinvite", "userId", who[1], "isFilter", "T"));
	}

	public static JSONObject family(String[] who, String family) {
		// The family id is compared as a string against each row's id.
		return row(families(who), "id", family);
	}

	/** A family's member or invitee with this phone, as the viewer's family list has it. */
	public static JSONObject member(JSONArray families, String family, String phone) {
		// Expects the family to be in the list; its members array holds both members and pending
		// invitees, matched by phone.
		return row(row(families, "id", family).getJSONArray("members"), "phone", phone);
	}

	public static JSONArray members(String family, String[] viewer) {
		return JSON.parseArray(StandIn.post("/userOfFamilyAction/findFamilyMemberByFID.action", "userID", viewer[1],
				"familyID", family));
	}

	public static JSONObject member(JSONArray members, String userId) {
		// Matches on userID, unlike the phone match of the other overload.
		return row(members, "userID", userId);
	}

	public static boolean isMember(String family, String[] who) {
		// Looks up the family's members with who as the viewer and checks that who is among them.
		return member(members(family, who), who[1]) != null;
	}

	/** Ids of the users with a pending invite to the family. */
	public static List<String> pending(String family, String[] viewer) {
		List<String> ids = new ArrayList<String>();
		JSONArray m = row(families(viewer), "id", family).getJSONArray("members");
		for (int i = 0; i < m.size(); i++) {
			// A member counts as pending when its inviteId is above 0; fastjson's getIntValue
			// gives 0 for a missing key, so plain members are skipped.
			if (m.getJSONObject(i).getIntValue("inviteId") > 0) {
				// The entry's id is collected, not its inviteId.
				ids.add(m.getJSONObject(i).getString("id"));
			}
		}
		return ids;
	}

	static List<String> order(String[] who) {
		List<String> ids = new ArrayList<String>();
		// Ids in the order getuserfamily returns them, which is the order a drag changes.
		JSONArray a = JSON.parseArray(StandIn.post("/plugins/chatlogs/getuserfamily", "userId", who[1]));
		for (int i = 0; i < a.size(); i++) {
			ids.add(a.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	public static JSONArray addresses(String[] who, String family) {
		return JSON.parseArray(StandIn.post("/familyAction/findFamilyAddressByFID.action", "userID", who[1],
				"familyID", family));
	}

	public static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	public static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	public static String text(View v) {
		// Fails with ClassCastException if the view is not a TextView.
		return ((TextView) v).getText().toString();
	}

	/** Waits until the activity starts another one, and opens it as the system does (a controller kept). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from) {
		// An array, so the lambda can hand the intent out of the wait.
		final Intent[] started = new Intent[1];
		StandIn.await(from.getClass().getSimpleName() + " to start a screen", () -> {
			// getNextStartedActivity consumes the intent, so each started screen is followed once.
			started[0] = shadowOf(from).getNextStartedActivity();
			return started[0] != null;
		});
		try {
			// The class comes from the intent's component; the cast to T is unchecked, so a wrong
			// T fails only where the result is used.
			Class<T> cls = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			// Built from Photos.parceled's copy of the intent; setup runs the activity through
			// create, start and resume, and makes it visible.
			return Robolectric.buildActivity(cls, Photos.parceled(started[0])).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in through LoginActivity as Users.login does, keeping MainActivity's controller. */
	static ActivityController<MainActivity> login(String phone) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final View next = login.findViewById(R.id.login_next_step_btn);
		((EditText) login.findViewById(R.id.login_phone_edittext)).setText(phone);
		next.performClick();
		// The same next button serves both steps; the password is typed only once the second field
		// shows and the button is enabled again.
		StandIn.await("the password step", () -> login.findViewById(R.id.login_content_item2)
				.getVisibility() == View.VISIBLE && next.isEnabled());
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(PWD);
		next.performClick();
		// The login leads to MainActivity, which follow builds with its controller kept.
		return follow(login);
	}

	/** Ids of the members the app holds for the family at this place of the carousel. */
	static List<String> shownMembers(Activity a, int place) {
		List<String> ids = new ArrayList<String>();
		// Reads Setting's stored families, not the views; place indexes getFamilyInfos, so it must
		// lie within the stored list.
		for (FriendInfo m : new Setting(a).getFamilyInfos().get(place).getMembers()) {
			ids.add(String.valueOf(m.getId()));
		}
		return ids;
	}

	/** Home: the person-centre button, then the family's row of "my families". */
	static FamilyManagerActivity openFamily(MainActivity main, String name) {
		main.findViewById(R.id.ibtn_personCenter).performClick();
		ActivityController<ManageActivity> manage = follow(main);
		final ListView list = manage.get().getListView();
		// Waits for rows and for one with the name; has turns Photos.child's assertion failure
		// into false.
		StandIn.await("the families", () -> list.getChildCount() > 0 && has(list, name));
		Photos.tap(list, Photos.child(list, name));
		ActivityController<FamilyManagerActivity> fm = follow(manage.get());
		return fm.get();
	}

	private static boolean has(ViewGroup list, String name) {
		try {
			Photos.child(list, name);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** The row of a list item, scrolled into view as a finger would. */
	public static View shownRow(ListView list, int position) {
		// setSelection and a layout pass attach the row; its child index is position less the
		// first visible position, so position 2 with 1 first visible gives child 1.
		list.setSelection(position);
		layout();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a member's row; returns it once its menu shows. */
	static View tapMember(ListView list, String name) {
		View row = Photos.child(list, name);
		// performItemClick wants the adapter position, so the child index is offset by the first
		// visible position.
		list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
		// The row's own menu must be showing, or the caller's next click would hit a hidden
		// layout.
		assertEquals(View.VISIBLE, row.findViewById(R.id.family_member_memu).getVisibility());
		return row;
	}

	/** The confirm button of the dialog on top. */
	public static void confirm() {
		// Clicks the confirm of whichever dialog was shown last.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_family_sure).performClick();
	}

	/**
	 * The soft keyboard opening (or closing) as a window set to adjustResize takes it: the content
	 * area gives up (or gets back) 600 px at its bottom, and the screen is laid out again.
	 */
	public static void keyboard(Activity a, boolean open) {
		a.findViewById(android.R.id.content).setPadding(0, 0, 0, open ? 600 : 0);
		// Idling runs the layout pass the padding change requests.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, as time passes for a person between two steps. */
	public static void idle(long ms) {
		// Advances the looper's clock by ms and runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the main looper run (layout passes, posted work). */
	public static void layout() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A user the app holds as logged in (what LoginActivity stores of clientUserLogin's reply), for
	 * the rule tests that start beside the job; returns {phone, id}.
	 */
	public static String[] signedIn(String nickName) {
		return signIn(Photos.user(nickName));
	}

	public static String[] signIn(String[] u) {
		// Posts the login with the MD5 of the password and stores the first element of the array
		// reply in Setting as the login info.
		new Setting(RuntimeEnvironment.getApplication()).setLoginInfo(JSON.parseArray(StandIn.post(
				"/users/clientUserLogin.action", "phone", u[0], "password", MD5Util.MD5(PWD))).getObject(0,
						LoginInfo.class));
		return u;
	}

	/** Stores the user's families as the login does (familyalluserwithinvite, all members). */
	public static void storeFamilies(String[] u) {
		// Unlike families, no isFilter is sent here.
		new Setting(RuntimeEnvironment.getApplication()).setFamilyInfos(JSON.parseArray(
				StandIn.post("/plugins/chatlogs/familyalluserwithinvite", "userId", u[1]), FamilyInfo.class));
	}

	/** A finger swipes across a view horizontally from x0 to x1. */
	static void swipe(View v, float x0, float x1) {
		// All three events share the down time t; move and up follow 100 and 200 ms later, at y
		// 20.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, 20, 0));
	}

	/** A finger holds a row of the list past the long-press time, drags it onto another row and lets go. */
	public static void drag(ListView list, int from, int to) {
		// Both rows must be attached children; their vertical centres mark the drag's start and
		// end, at the list's horizontal middle.
		View a = list.getChildAt(from), b = list.getChildAt(to);
		float x = list.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		// Idling past the long-press timeout, plus the tap timeout and 100 ms, lets the long press
		// fire and start the drag before any move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()
				+ ViewConfiguration.getTapTimeout() + 100));
		// Move and up take times after the idled clock, so event times keep increasing.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, now + 50, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** The single-photo picker the screen opened: the photo is tapped; returns the crop screen. */
	static Activity pickAndClip(Activity from, String photo) {
		ActivityController<Activity> picker = follow(from);
		final GridView grid = (GridView) picker.get().findViewById(R.id.find_simple_picture_gridview);
		// The grid must hold exactly two entries; position 1, tapped next, must give the crop
		// screen the device photo's path.
		StandIn.await("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		ActivityController<Activity> clip = follow(picker.get());
		assertEquals(photo, clip.get().getIntent().getStringExtra("path"));
		// The picker is taken down so only the crop screen remains in front.
		picker.pause().stop().destroy();
		return clip.get();
	}

	/** The side menu's QR icon: the user's card. */
	static Bitmap menuCard(MainActivity main) {
		View menu = main.getSupportFragmentManager().findFragmentByTag("MENU").getView();
		menu.findViewById(R.id.two_dimension_code).performClick();
		return shownCode();
	}

	/** The QR code of the popup that shows. */
	public static Bitmap shownCode() {
		// The latest popup must be showing; its ImageView holds the code as a BitmapDrawable.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		ImageView qr = (ImageView) p.getContentView().findViewById(R.id.image_qrcodelayout_qr);
		return ((BitmapDrawable) qr.getDrawable()).getBitmap();
	}

	/** The luminance plane of a camera frame (NV21) showing the picture. */
	public static byte[] yuv(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		// NV21 holds w*h luminance bytes, then w*h/2 chroma bytes: 160x120 gives 19200 + 9600 =
		// 28800. Only the luminance is filled, and the chroma bytes stay 0.
		byte[] data = new byte[w * h * 3 / 2];
		for (int i = 0; i < px.length; i++) {
			int c = px[i];
			// Luminance as red, green and blue weighted per thousand: white gives 255 and pure red
			// 255*299/1000 = 76. The byte cast stores 255 as -1.
			data[i] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
		}
		return data;
	}

	/** What the scanner reads from a frame showing the picture. */
	public static String scan(Bitmap bitmap) {
		// Decodes the same bytes a camera frame would bring, through CaptureActivity.decode.
		return CaptureActivity.decode(yuv(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	/** The camera the scanner opens once its preview surface exists. */
	public static Camera cameraOf(CaptureActivity capture) {
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Firing each surfaceCreated callback by hand is what makes the scanner open its camera.
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// the device's camera as the scanner opened it
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertNotNull(camera);
		return camera;
	}

	/** The camera delivers a preview frame showing the picture. */
	public static void frame(Camera camera, Bitmap picture) {
		// The preview size is set to the picture's, so the frame's bytes match the size the
		// scanner reads.
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(picture.getWidth(), picture.getHeight());
		camera.setParameters(p);
		shadowOf(camera).invokePreviewCallback(yuv(picture));
	}

	/** Runs the steps, returning what the stand-in printed meanwhile (its SMS log). */
	static String captureOut(Runnable steps) {
		final PrintStream out = System.out;
		final ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// A tee: each byte goes both to the console and to the copy, with autoflush on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				copy.write(b);
			}
		}, true));
		try {
			steps.run();
		} finally {
			// Restored in finally, so a failing step does not leave System.out redirected.
			System.setOut(out);
		}
		try {
			// UTF-8, so the Chinese in the SMS text compares intact.
			return copy.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}


	/** The phone's contacts (ContactsContract phones): name, number, sort key. */
	public static final class PhoneBook extends ContentProvider {
		/**
		 * Static rows shared with query; set replaces them and registers the provider under the
		 * contacts authority.
		 */
		static final List<String[]> ROWS = new ArrayList<String[]>();

		public static void set(String[]... rows) {
			ROWS.clear();
			ROWS.addAll(Arrays.asList(rows));
			Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < ROWS.size(); i++) {
				String[] r = ROWS.get(i);
				// With any selection, only rows whose number equals args[0] come back; with none,
				// every row.
				if (selection != null && !r[1].equals(args[0])) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					String col = projection[k];
					// Name, number and sort key take the row's three fields; any other column gets
					// the 1-based row index, such as 3 for 小弟 in the invite test.
					row[k] = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(col) ? r[0]
							: ContactsContract.CommonDataKinds.Phone.NUMBER.equals(col) ? r[1]
									: ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY.equals(col) ? r[2]
											: (Object) (i + 1);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
