/*
 * Opens the person card for two people: one who has joined the family and one who has not. For the
 * member, the card shows "已加入" and the ID "Norvolor_" plus the user id. For the outsider, the
 * first tap on the invite label sends an invite and the second is refused. Only one pending invite
 * is stored.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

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

/** The person card a scan opens: someone already in the family, and an invite sent twice. */
@RunWith(RobolectricTestRunner.class)
public class PersonDetailActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	/**
	 * Builds the card with the "userID" and "familyID" extras that the screen reads. Both are
	 * string ids taken from index 1 of the arrays returned by the helpers.
	 */
	private static PersonDetailActivity open(String userId, String familyId) {
		Bundle b = new Bundle();
		b.putString("userID", userId);
		b.putString("familyID", familyId);
		return Robolectric.buildActivity(PersonDetailActivity.class,
				StandIn.intent(PersonDetailActivity.class).putExtras(b)).setup().get();
	}

	@Test
	public void aMemberShowsAsJoinedAndASecondInviteIsRefused() {
		// `me` is signed in and owns the family. `in` is joined to it and `out` stays outside, so
		// each case needs its own card.
		String[] me = FamilyJobsTest.signedIn("卡主人"), in = Photos.user("家里人"), out = Photos.user("外头人");
		String f = Photos.family(me[1], "卡家");
		FamilyJobsTest.join(f, me, in);

		PersonDetailActivity member = open(in[1], f);
		// The nickname is filled in only after the card's data arrives, so the test waits for it
		// before reading the other fields.
		StandIn.await("the card", () -> "家里人".equals(FamilyJobsTest.text(member, R.id.txt_persondetail_nickname)));
		assertEquals("已加入", FamilyJobsTest.text(member, R.id.textView_persondetail_sent));
		assertEquals("Norvolor_" + in[1], FamilyJobsTest.text(member, R.id.txt_persondetail_id));

		PersonDetailActivity card = open(out[1], f);
		// An outsider's card offers "发邀请". The test waits for that label so the click lands only
		// after the card knows the person is not a member.
		StandIn.await("the card", () -> "发邀请".equals(FamilyJobsTest.text(card, R.id.textView_persondetail_sent)));
		card.findViewById(R.id.textView_persondetail_sent).performClick();
		StandIn.await("the invite", () -> "已发送邀请，请等待处理".equals(StandIn.lastToast()));
		card.findViewById(R.id.textView_persondetail_sent).performClick();
		StandIn.await("the second invite", () -> "不能重复邀请该好友".equals(StandIn.lastToast()));
		// Two taps still leave exactly one pending invite. The second tap does not store a
		// duplicate.
		assertEquals(1, FamilyJobsTest.pending(f, me).size());
	}
}
