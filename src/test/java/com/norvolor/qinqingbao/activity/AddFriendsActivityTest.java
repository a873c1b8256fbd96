/*
 * Tests the invite screen for a family: the phone book is matched against accounts, members
 * already in the family are shown but cannot be picked, and a keyword search either finds a user
 * or shows a not-found toast. The family, its member and a phone book of three entries are set up
 * through FamilyJobsTest before the activity is built with the familyId extra. The search half
 * types into the keyword box, waits, taps search and then waits on the toast or on the list
 * contents.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The invite list: only mobile numbers of the phone book are matched, people already in the family
 * cannot be picked, and a keyword finds registered users or says there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void onlyMobilesAreMatchedMembersCannotBePickedAndKeywordsFindUsers() {
		// Each user comes back as an array whose element 0 is used as the phone number and element
		// 1 as the owner passed to Photos.family.
		String[] me = FamilyJobsTest.signedIn("找亲人"), in = Photos.user("已在家"), far = Photos.user("远房表舅");
		String f = Photos.family(me[1], "找亲家");
		FamilyJobsTest.join(f, me, in);
		FamilyJobsTest.storeFamilies(me);
		// The three entries are a current member, a landline and a fresh mobile; the list settles
		// at two rows, so the landline is dropped.
		FamilyJobsTest.PhoneBook.set(new String[] { "已在家", in[0], "Y" }, new String[] { "座机", "01012345678", "Z" },
				new String[] { "新号", Users.newPhone(), "X" });
		AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class,
				StandIn.intent(AddFriendsActivity.class).putExtra("familyId", f)).setup().get();
		final ListView list = (ListView) add.findViewById(R.id.contact_list);
		StandIn.await("the phone book matched", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 holds the member, which the checks below rely on.
		MobileInfo member = (MobileInfo) list.getAdapter().getItem(1);
		assertEquals("已在家", member.getNickname());
		// No one has been picked yet, and the invitation button stays hidden.
		assertEquals(View.GONE, add.findViewById(R.id.btn_invitation).getVisibility());
		View row = FamilyJobsTest.shownRow(list, 1);
		// A member's row swaps the pick button for the unKnow view, so that person cannot be
		// chosen.
		assertEquals(View.GONE, row.findViewById(R.id.radBtn).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.unKnow).getVisibility());

		EditText key = (EditText) add.findViewById(R.id.input_phone);
		key.setText("没这个人");
		// Gives the text change time to be handled before search is tapped.
		FamilyJobsTest.idle(300);
		add.findViewById(R.id.phone_serach).performClick();
		StandIn.await("the answer", () -> "该用户不存在！".equals(StandIn.lastToast()));
		key.setText("远房");
		FamilyJobsTest.idle(300);
		add.findViewById(R.id.phone_serach).performClick();
		// "远房" is only the start of the nickname "远房表舅", so a partial keyword is enough; the
		// single row must carry that user's phone.
		StandIn.await("the user found", () -> list.getAdapter().getCount() == 1
				&& far[0].equals(((MobileInfo) list.getAdapter().getItem(0)).getPhone()));
		View found = FamilyJobsTest.shownRow(list, 0);
		// A user found by search who is not a member can be picked.
		assertEquals(View.VISIBLE, found.findViewById(R.id.radBtn).getVisibility());
	}
}
