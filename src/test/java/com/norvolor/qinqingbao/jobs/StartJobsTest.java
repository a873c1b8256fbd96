/*
 * Robolectric tests that launch ShanPingActivity and check which activity it opens next. The first
 * test registers a user and gives them a family. The first launch must then lead through
 * GuideViewPagerActivity to LoginActivity, and after a login a second launch must go straight to
 * MainActivity showing that family. The second test clears the active network and expects
 * LoginActivity plus a toast. Each test runs between StandIn.host() in setUp and StandIn.end() in
 * tearDown.
 */
package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.GuideViewPagerActivity;
import com.norvolor.qinqingbao.activity.LoginActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.ShanPingActivity;
import com.norvolor.qinqingbao.utils.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: the splash, the guide on first run, the login screen, and a stored user's return. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void firstRunShowsTheGuideThenLoginAndTheNextStartLogsTheStoredUserIn() {
		String phone = Users.newPhone();
		Users.register(phone, "secret1", "Start");
		// The login response is a JSON array whose first object holds the numeric id that
		// createFamily needs; the password is sent as its MD5, as Users.register presumably stores
		// it.
		int userId = JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5("secret1"))).getJSONObject(0).getIntValue("id");
		StandIn.post("/familyAction/createFamily.action", "userID", "" + userId, "familyName", "StartHome",
				"pictureURL", "upload/x/home.png");

		Activity guide = StandIn.next(StandIn.launch(ShanPingActivity.class));
		assertTrue(guide instanceof GuideViewPagerActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// The test treats the last guide page as the one that leaves the guide, so it jumps there
		// and clicks every child page that has a click listener rather than a single known view.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		assertTrue(StandIn.next(guide) instanceof LoginActivity);
		// finish() closes the activity Users.login returned, so the second splash launch below
		// starts with only the stored login behind it.
		Users.login(phone, "secret1").finish();

		Activity main = StandIn.next(StandIn.launch(ShanPingActivity.class));
		assertTrue(main instanceof MainActivity);
		// The family name appears only once the home screen has loaded it, so the test polls the
		// screen text instead of asserting straight away.
		StandIn.await("the user's family on the home", () -> StandIn.screen(main).contains("StartHome"));
		assertTrue("no message, no red dot", main.findViewById(R.id.pic_family_isshowing_point).getVisibility() != View.VISIBLE);
	}

	@Test
	public void withoutNetworkTheSplashSaysSoAndOpensLogin() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow ConnectivityManager reports no connection at
		// all.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity next = StandIn.next(StandIn.launch(ShanPingActivity.class));
		assertTrue(next instanceof LoginActivity);
		assertEquals("亲~您的手机还没有联网，火速去设置吧！", StandIn.lastToast());
	}
}
