/*
 * Checks that the family search refuses the signed-in user's own name, even with spaces around it.
 * It toasts "不能输入自己名称". No second toast follows and the result list never gets an adapter.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search refuses one's own name before asking the server. */
@RunWith(RobolectricTestRunner.class)
public class SerchFamilyActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void searchingForOnesOwnNameIsRefused() {
		FamilyJobsTest.signedIn("找自己");
		SerchFamilyActivity s = Robolectric.buildActivity(SerchFamilyActivity.class).setup().get();
		((EditText) s.findViewById(R.id.familyname_serch)).setText(" 找自己 ");
		s.findViewById(R.id.serch_btn).performClick();
		assertEquals("不能输入自己名称", StandIn.lastToast());
		// After FamilyJobsTest.layout() runs, there is still exactly one toast and no adapter. So
		// the refusal stopped the search and no later answer filled the list.
		FamilyJobsTest.layout();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(null, ((ListView) s.findViewById(R.id.family_person_list)).getAdapter());
	}
}
