/*
 * Opens the photo search from the wall and checks what find hands to the result screen. Families
 * start ticked, and find refuses when none is ticked. Time ranges are exclusive codes that clear
 * when tapped again or when "all" is tapped. Labels are sent as their view tags, joined by commas.
 * open fills the three fields and waits for both lists. find taps the button and returns the
 * started intent, or null.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.ui.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search form's checks and what it hands to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchPhotoActivityTest {

	/**
	 * Set by open(); each test must call it before using these fields.
	 */
	private SearchPhotoActivity search;
	private HorizontalListView families;
	private ViewGroup labels;

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	private void open(String[] me) {
		Activity wall = Photos.wall(me[0]);
		wall.findViewById(R.id.imageView_photo_search).performClick();
		// The search screen is the activity the wall started when its search icon was tapped.
		search = StandIn.next(wall);
		families = (HorizontalListView) search.findViewById(R.id.lv_family);
		labels = (ViewGroup) search.findViewById(R.id.flowlayout_searchnews);
		// Families and labels load after the screen opens, so both lists must have children before
		// any tap.
		StandIn.await("families and labels", () -> families.getChildCount() > 0 && labels.getChildCount() > 0);
	}

	/** Taps find; returns the extras handed to the result screen, or null when none opened. */
	private Intent find() {
		search.findViewById(R.id.txt_searchnews_find).performClick();
		// Returns null when the tap started nothing, as when no family is ticked.
		return shadowOf(search).getNextStartedActivity();
	}

	/** Every family starts ticked; with none ticked find only says "至少选择一个家庭！"; ticked ones go as "a,b" in list order. */
	@Test
	public void findNeedsATickedFamilyAndSendsTheTickedOnes() {
		String[] me = Photos.user("选家人");
		String first = Photos.family(me[1], "一家");
		String second = Photos.family(me[1], "二家");
		open(me);
		assertEquals(2, families.getChildCount());
		// With both families ticked, the ids go in list order, e.g. "12,13" for first 12 and
		// second 13.
		assertEquals(first + "," + second, find().getStringExtra("familyId"));

		Photos.tap(families, Photos.child(families, "一家"));
		Photos.tap(families, Photos.child(families, "二家"));
		// Unticking both leaves none, so find starts nothing and only toasts.
		assertNull(find());
		assertEquals("至少选择一个家庭！", StandIn.lastToast());

		Photos.tap(families, Photos.child(families, "二家"));
		Intent sent = find();
		// Re-ticking the second family sends its id alone.
		assertEquals(second, sent.getStringExtra("familyId"));
		assertEquals(me[1], sent.getStringExtra("userId"));
	}

	/** One time range at a time (1 month "1", 3 months "2" … 1 year "4"), tapping it again or "all" clears it; labels go as their ids. */
	@Test
	public void timeRangeAndLabelsGoAsCodes() {
		String[] me = Photos.user("选时间");
		Photos.family(me[1], "时家");
		open(me);
		assertEquals("", find().getStringExtra("timelimit"));
		search.findViewById(R.id.text_onemonth).performClick();
		assertEquals("1", find().getStringExtra("timelimit"));
		search.findViewById(R.id.text_threemonth).performClick();
		assertEquals("2", find().getStringExtra("timelimit"));
		// A second tap on the selected three months clears the range back to "".
		search.findViewById(R.id.text_threemonth).performClick();
		assertEquals("", find().getStringExtra("timelimit"));
		search.findViewById(R.id.text_oneyear).performClick();
		assertEquals("4", find().getStringExtra("timelimit"));
		// "all" clears the year range too, so nothing is sent.
		search.findViewById(R.id.text_alltime).performClick();
		assertEquals("", find().getStringExtra("timelimit"));

		assertEquals("", find().getStringExtra("labelId"));
		// Each label view's tag holds its id, so the expected value is built from the tags, not
		// written out.
		String travel = (String) Photos.child(labels, "旅行").getTag();
		String food = (String) Photos.child(labels, "美食").getTag();
		Photos.child(labels, "旅行").performClick();
		Photos.child(labels, "美食").performClick();
		assertEquals(travel + "," + food, find().getStringExtra("labelId"));
		Photos.child(labels, "旅行").performClick();
		// Tapping "旅行" again deselects it, so only the food label's id remains.
		assertEquals(food, find().getStringExtra("labelId"));
	}
}
