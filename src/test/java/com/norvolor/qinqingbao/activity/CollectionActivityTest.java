/*
 * Tests removing favorites on the collection screen, where the first tap on a row's delete button
 * only arms it and a second tap on the same row removes it. Two favorites are made on the server
 * through FeedJobsTest before the screen opens. The local list count is then compared with the
 * server count that favorites() reads. The last part deletes a favorite on the server behind the
 * screen's back, so the screen's own removal is refused and the row must stay.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CollectionActivity's removal: two taps on one row; a refused removal keeps the row. */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	/**
	 * getChildAt counts only rows on screen, so the list position is shifted by the first visible
	 * position; a row scrolled out of view would not be found.
	 */
	private static void tapDelete(ListView l, int position) {
		l.getChildAt(position - l.getFirstVisiblePosition())
				.findViewById(R.id.item_collection_listview_t_s_p_delete).performClick();
		idle();
	}

	/**
	 * Posts to the query endpoint and counts the entries in the JSON array it returns, giving the
	 * server's view independent of the screen.
	 */
	private static int favorites(Who u) {
		return JSON.parseArray(StandIn.post("/userFavorite/queryUserFavorite.action", "userId", String.valueOf(u.id)))
				.size();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void removalTakesTwoTapsOnOneRowAndARefusalKeepsTheRow() {
		FeedJobsTest.start();
		Who me = FeedJobsTest.user("收藏家"), kin = FeedJobsTest.user("写手");
		FeedJobsTest.family(me, "一家", kin);
		int older = FeedJobsTest.post(kin, "旧的一条", ""), newer = FeedJobsTest.post(kin, "新的一条", "");
		FeedJobsTest.favorite(me, "feedId", String.valueOf(older));
		FeedJobsTest.favorite(me, "feedId", String.valueOf(newer));
		FeedJobsTest.home(me);
		CollectionActivity c = (CollectionActivity) StandIn.open(StandIn.intent(CollectionActivity.class));
		ListView l = (ListView) c.findViewById(R.id.collection_activity_listview);
		StandIn.await("the favorites", () -> l.getAdapter() != null && l.getAdapter().getCount() == 2);
		idle();

		// Tapping row 0 and then row 1 arms each in turn, and moving to another row does not
		// remove anything, so both counts stay at 2.
		tapDelete(l, 0);
		tapDelete(l, 1);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals(2, favorites(me));
		// A second tap on the armed row removes it.
		tapDelete(l, 1);
		StandIn.await("the removal", () -> l.getAdapter().getCount() == 1);
		assertEquals(1, favorites(me));
		// The favorite that remains is the newer post, so position 1 held the older one.
		assertTrue(FeedJobsTest.feed(newer, me).getIntValue("favid") > 0);

		// Removed directly on the server so the screen's removal of the same favorite is refused.
		StandIn.post("/userFavorite/delUserFavorite.action", "userId", String.valueOf(me.id), "feedId",
				String.valueOf(newer));
		tapDelete(l, 0);
		tapDelete(l, 0);
		StandIn.await("the refusal", () -> "取消收藏失败".equals(StandIn.lastToast()));
		// The refused row is kept and still shown.
		assertEquals(1, l.getAdapter().getCount());
		assertEquals(View.VISIBLE, l.getChildAt(0).getVisibility());
	}
}
