/*
 * Checks what the member list offers to each person in a two-member family. Seen by a member, the
 * head's row has the head mark and no quit option, and the member's own row offers exit but not
 * quit. Seen by the head, the head's own row hides transfer. Its exit is refused with
 * "请转让户主后，再退出家庭", no dialog shows, and the head stays a member. members() selects the family in
 * Setting, opens the manager screen and waits for both rows.
 */
package com.norvolor.qinqingbao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.activity.FamilyManagerActivity;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Who may do what in the member list: a member's own row and the head's marks; the head cannot leave. */
@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	private static ListView members(String family, String name) {
		Setting s = new Setting(RuntimeEnvironment.getApplication());
		// The manager screen shows the family stored as current in Setting, so the id and name are
		// written before it is built.
		s.setCurrentFamilyId(Integer.parseInt(family));
		s.setCurrentFamilyName(name);
		FamilyManagerActivity fm = Robolectric.buildActivity(FamilyManagerActivity.class).setup().get();
		final ListView list = (ListView) fm.findViewById(R.id.family_member_list);
		// Rows arrive after loading. Waiting for exactly two, head and member, keeps lookups by
		// name from missing a row.
		StandIn.await("the members", () -> list.getChildCount() == 2);
		return list;
	}

	@Test
	public void aMemberMayOnlyLeaveAndTheHeadMayNotLeaveOthersBehind() {
		String[] head = Photos.user("头家长"), me = FamilyJobsTest.signedIn("头成员");
		String f = Photos.family(head[1], "头家");
		FamilyJobsTest.join(f, head, me);

		ListView list = members(f, "头家");
		View headRow = Photos.child(list, "头家长"), myRow = Photos.child(list, "头成员");
		assertEquals(View.VISIBLE, headRow.findViewById(R.id.family_member_photo_sign).getVisibility());
		assertEquals(View.GONE, headRow.findViewById(R.id.family_member_quit_layout).getVisibility());
		assertEquals(View.VISIBLE, myRow.findViewById(R.id.family_member_exit_layout).getVisibility());
		assertEquals(View.GONE, myRow.findViewById(R.id.family_member_quit_layout).getVisibility());

		// Signing in as the head and building a fresh screen shows the same family from the head's
		// side.
		FamilyJobsTest.signIn(head);
		list = members(f, "头家");
		View own = Photos.child(list, "头家长");
		// Clicks the head's own row through the list, at its child index, so the list's item
		// handler runs.
		list.performItemClick(own, list.indexOfChild(own), 0);
		assertEquals(View.GONE, own.findViewById(R.id.family_member_transfer_layout).getVisibility());
		own.findViewById(R.id.family_member_exit_layout).performClick();
		assertEquals("请转让户主后，再退出家庭", StandIn.lastToast());
		Dialog d = ShadowDialog.getLatestDialog();
		// Any dialog left over must not be showing, so the refusal opens no confirmation.
		assertTrue(d == null || !d.isShowing());
		assertTrue(FamilyJobsTest.isMember(f, head));
	}
}
