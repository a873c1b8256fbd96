/*
 * Tests refusing invites in the start prompt. Two families invite the signed-in user, and the
 * invite list is taken from that user's login reply and passed to the dialog. Each refusal lowers
 * the shown count and brings up the next invite. At zero the panel hides, both notifications carry
 * status "3", the user has joined neither family, and no family info is stored.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Invite;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;
import com.norvolor.qinqingbao.utils.MD5Util;

import java.io.Serializable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Refusing the invites the start prompt shows: one after another, then the panel goes. */
@RunWith(RobolectricTestRunner.class)
public class HomeRemindDialogTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void refusedInvitesLeaveOneByOneAndJoinNothing() {
		String[] a = Photos.user("请甲"), b = Photos.user("请乙"), c = FamilyJobsTest.signedIn("被请");
		String fa = Photos.family(a[1], "请甲家"), fb = Photos.family(b[1], "请乙家");
		FamilyJobsTest.invite(fa, a, c);
		FamilyJobsTest.invite(fb, b, c);
		// The list comes from the login reply's first object, with the password hashed by MD5Util
		// before it is sent.
		List<Invite> invites = JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", c[0], "password",
				MD5Util.MD5(Photos.PASSWORD))).getJSONObject(0).getJSONArray("inviteList").toJavaList(Invite.class);
		// Cast to Serializable to pick the putExtra overload for it.
		HomeRemindDialog d = Robolectric.buildActivity(HomeRemindDialog.class,
				StandIn.intent(HomeRemindDialog.class).putExtra("inviteList", (Serializable) invites)).setup().get();
		assertEquals("2个", FamilyJobsTest.text(d, R.id.tv_invite));
		d.findViewById(R.id.llyt_reject).performClick();
		StandIn.await("one left", () -> "1个".equals(FamilyJobsTest.text(d, R.id.tv_invite)));
		// After the first refusal the prompt shows b's invite, so invites are refused in list
		// order.
		assertEquals("请乙邀请你加入【请乙家】", FamilyJobsTest.text(d, R.id.tv_invite_remind));
		d.findViewById(R.id.llyt_reject).performClick();
		StandIn.await("none left", () -> "0个".equals(FamilyJobsTest.text(d, R.id.tv_invite)));
		// At zero invites the panel is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.llyt).getVisibility());
		assertEquals("3", FamilyJobsTest.row(FamilyJobsTest.notifications(c), "familyId", fa).getString("inviteStatus"));
		assertEquals("3", FamilyJobsTest.row(FamilyJobsTest.notifications(c), "familyId", fb).getString("inviteStatus"));
		// The refused invite did not make c a member.
		assertEquals(false, FamilyJobsTest.isMember(fa, c));
		assertEquals(null, new Setting(d).getFamilyInfos());
	}
}
