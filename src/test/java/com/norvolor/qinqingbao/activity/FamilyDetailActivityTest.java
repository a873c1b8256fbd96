/*
 * Tests the family card opened from a scanned code, where the code is the family id with the
 * "NorvolorF_" prefix. An unknown id closes the card with a toast. A family the user already
 * belongs to shows the code and a join label that cannot be clicked. A second join request to
 * another family is refused, so its head gets only one notification.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The family card a scan opens: an unknown family, a family one is in, a request sent twice. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDetailActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	/**
	 * Passes the scanned code as the familyId extra.
	 */
	private static FamilyDetailActivity open(String code) {
		return Robolectric.buildActivity(FamilyDetailActivity.class,
				StandIn.intent(FamilyDetailActivity.class).putExtra("familyId", code)).setup().get();
	}

	@Test
	public void unknownFamiliesMembersAndRepeatedRequests() {
		String[] me = FamilyJobsTest.signedIn("看卡人"), head = Photos.user("卡家长");
		String mine = Photos.family(me[1], "我的家"), other = Photos.family(head[1], "别人家");

		// No family has this number, so the card closes after showing the not-found toast.
		FamilyDetailActivity unknown = open("NorvolorF_999999");
		StandIn.await("the answer", () -> unknown.isFinishing());
		assertEquals("没有此Id的家庭信息", StandIn.lastToast());

		FamilyDetailActivity member = open("NorvolorF_" + mine);
		final TextView join = (TextView) member.findViewById(R.id.apply_join);
		// Once the card loads, the label reads as already a member and the join action is turned
		// off.
		StandIn.await("the card", () -> "已是家庭成员".equals(join.getText().toString()));
		assertEquals("NorvolorF_" + mine, FamilyJobsTest.text(member, R.id.family_information_id));
		assertFalse(join.isClickable());

		FamilyDetailActivity card = open("NorvolorF_" + other);
		StandIn.await("the card", () -> "别人家".equals(FamilyJobsTest.text(card, R.id.familydetail_name)));
		card.findViewById(R.id.apply_join).performClick();
		StandIn.await("the request", () -> "已发送申请，请等待处理!".equals(StandIn.lastToast()));
		// Tapping join again is refused with a no-repeat toast rather than sending a second
		// request.
		card.findViewById(R.id.apply_join).performClick();
		StandIn.await("the second request", () -> "不能重复申请！".equals(StandIn.lastToast()));
		// Only the first request reached the head.
		assertTrue(FamilyJobsTest.notifications(head).size() == 1);
	}
}
