/*
 * Fills in the news search form for a user with one family and reads the extras passed to the
 * screen that find starts. With the only family unticked, find just toasts and starts nothing.
 * "familyIds" carries the family's id. "timelimit" and "labelId" are empty when nothing is chosen
 * and carry codes once a range and labels are picked. Tapping a choice a second time clears it.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.chip;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;
import com.norvolor.qinqingbao.ui.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchNewsActivity's form: a family is needed; only the chosen time range and labels are sent. */
@RunWith(RobolectricTestRunner.class)
public class SearchNewsActivityTest {

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void needsAFamilyAndSendsOnlyTheChosenTimeAndLabels() {
		FeedJobsTest.start();
		Who me = FeedJobsTest.user("找东西");
		int family = FeedJobsTest.family(me, "我家");
		FeedJobsTest.home(me);
		SearchNewsActivity search = (SearchNewsActivity) StandIn.open(StandIn.intent(SearchNewsActivity.class));
		HorizontalListView families = (HorizontalListView) search.findViewById(R.id.lv_family);
		// Families and labels arrive after the screen opens, so both are awaited before any tap.
		StandIn.await("the family", () -> families.getChildCount() == 1);
		StandIn.await("the labels", () -> chip(search, R.id.flowlayout_searchnews, "宝宝") != null);

		// The family starts ticked, so this tap unticks it and leaves none chosen.
		clickItem(families, 0);
		search.findViewById(R.id.txt_searchnews_find).performClick();
		assertEquals("至少选择一个家庭！", StandIn.lastToast());
		// No next activity was started, so the refusal stops the search.
		assertNull(shadowOf(search).getNextStartedActivity());

		clickItem(families, 0);
		// Tapping one month twice selects it and then clears it, so the range goes empty.
		search.findViewById(R.id.text_onemonth).performClick();
		search.findViewById(R.id.text_onemonth).performClick();
		search.findViewById(R.id.txt_searchnews_find).performClick();
		Intent all = shadowOf(search).getNextStartedActivity();
		assertEquals(String.valueOf(family), all.getStringExtra("familyIds"));
		assertEquals("", all.getStringExtra("timelimit"));
		assertEquals("", all.getStringExtra("labelId"));

		search.findViewById(R.id.text_oneyear).performClick();
		// Half a year replaces one year, since only one range is held at a time. It is sent as
		// "3".
		search.findViewById(R.id.text_halfyear).performClick();
		chip(search, R.id.flowlayout_searchnews, "旅行").performClick();
		chip(search, R.id.flowlayout_searchnews, "宝宝").performClick();
		// "美食" is tapped twice and ends unselected. "旅行" and "宝宝" stay chosen and go as "2,4".
		chip(search, R.id.flowlayout_searchnews, "美食").performClick();
		chip(search, R.id.flowlayout_searchnews, "美食").performClick();
		search.findViewById(R.id.txt_searchnews_find).performClick();
		Intent chosen = shadowOf(search).getNextStartedActivity();
		assertEquals("3", chosen.getStringExtra("timelimit"));
		assertEquals("2,4", chosen.getStringExtra("labelId"));
	}
}
