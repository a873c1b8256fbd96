/*
 * Checks the family-management screen for a signed-in user who belongs to no family. It should
 * toast "还没创建家庭" and leave its list with no adapter. StandIn.host() runs before the test and
 * StandIn.end() after it.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "My families" of someone who has none. */
@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void noFamilySaysSoAndShowsNoList() {
		FamilyJobsTest.signedIn("没家人");
		ManageActivity m = Robolectric.buildActivity(ManageActivity.class).setup().get();
		// The toast comes from an answer that arrives later, so the test polls for it. The adapter
		// check runs only once that answer has been handled.
		StandIn.await("the answer", () -> "还没创建家庭".equals(StandIn.lastToast()));
		assertEquals(null, m.getListView().getAdapter());
	}
}
