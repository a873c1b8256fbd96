/*
 * Tests the family feed. Deleting a post takes two taps on the same post's delete label, and
 * arming another post disarms the first. Favoriting a post that is already gone, and loading the
 * feed with the server unreachable, each show a toast. A like must not clear a post's favorite
 * mark when the list is redrawn. Each test starts with FeedJobsTest.start() and ends with
 * StandIn.end(), and the rows are found by their post text.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.idle;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.list;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.row;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FamilyActivity's rules: deleting takes two taps on one post; failed favorites and loads say so. */
@RunWith(RobolectricTestRunner.class)
public class FamilyActivityTest {

	/**
	 * The delete label's text color tells the states apart: ARMED after a first tap, IDLE
	 * otherwise.
	 */
	private static final int ARMED = Color.parseColor("#FF2D4B"), IDLE = Color.parseColor("#999999");

	@Before
	public void setUp() {
		FeedJobsTest.start();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	private static TextView delete(View row) {
		return (TextView) row.findViewById(R.id.tv_delete);
	}

	@Test
	public void deleteArmsOnTheFirstTapAndMovesToAnotherPost() {
		Who me = FeedJobsTest.user("删帖人");
		int first = FeedJobsTest.post(me, "第一条", "");
		int second = FeedJobsTest.post(me, "第二条", "");
		FamilyActivity feed = FeedJobsTest.openFeed(me);
		ListView list = list(feed);
		View a = row(list, "第一条"), b = row(list, "第二条");

		// The first tap on a only arms it.
		delete(a).performClick();
		idle();
		assertEquals(ARMED, delete(a).getCurrentTextColor());
		// Tapping b disarms a and arms b, and both posts stay in the list.
		delete(b).performClick();
		idle();
		assertEquals(IDLE, delete(a).getCurrentTextColor());
		assertEquals(ARMED, delete(b).getCurrentTextColor());
		assertEquals(2, rows(list));
		// A second tap on the already armed b deletes it.
		delete(b).performClick();
		StandIn.await("the delete", () -> rows(list) == 1);
		// Once a post is deleted, the server answers the lookup for it with an empty string.
		StandIn.await("the post gone", () -> "".equals(StandIn.post("/information/findUserFeedById.action", "feedId",
				String.valueOf(second))));
		// The other post is untouched.
		assertEquals(first, FeedJobsTest.feed(first, me).getIntValue("feedId"));
	}

	@Test
	public void aFavoriteOfAGonePostAndALostServerSaySo() {
		Who me = FeedJobsTest.user("收藏人"), kin = FeedJobsTest.user("删了");
		FeedJobsTest.family(me, "一家", kin);
		int gone = FeedJobsTest.post(kin, "马上删掉", "");
		FamilyActivity feed = FeedJobsTest.openFeed(me);
		View r = row(list(feed), "马上删掉");
		// The post is deleted on the server after its row is shown, so the favorite tap refers to
		// a post that no longer exists.
		StandIn.post("/information/deleteUserFeed.action", "userId", String.valueOf(kin.id), "feedId", String.valueOf(gone));
		r.findViewById(R.id.rl_collection).performClick();
		StandIn.await("the refusal", () -> "收藏失败".equals(StandIn.lastToast()));
		// The favorite mark stays off after the refusal.
		assertFalse(r.findViewById(R.id.img_collection).isSelected());

		String base = Setting.BASE_URL;
		// Port 1 makes the load fail; the URL is restored in finally because it is static.
		Setting.BASE_URL = base.replaceFirst(":[0-9]+/", ":1/");
		try {
			StandIn.open(StandIn.intent(FamilyActivity.class));
			StandIn.await("the failure", () -> feed.getString(R.string.network_error).equals(StandIn.lastToast()));
		} finally {
			Setting.BASE_URL = base;
		}
	}
	@Test
	public void aLikeKeepsThePostsFavoriteMark() {
		Who me = FeedJobsTest.user("点赞人"), kin = FeedJobsTest.user("被赞");
		FeedJobsTest.family(me, "一家", kin);
		FeedJobsTest.post(kin, "又收藏又赞", "");
		FamilyActivity feed = FeedJobsTest.openFeed(me);
		ListView list = list(feed);
		View r = row(list, "又收藏又赞");
		// The favorite is set first so the like below runs on a post that is already marked.
		r.findViewById(R.id.rl_collection).performClick();
		StandIn.await("the favorite", () -> r.findViewById(R.id.img_collection).isSelected());
		r.findViewById(R.id.rl_praise).performClick();
		StandIn.await("the like", () -> "1".equals(FeedJobsTest.text(r, R.id.tv_praise_count)));
		// After the like, the list is redrawn and the row is found again, so the mark must come
		// from the rebound data and not from the old view.
		FeedJobsTest.redrawn(list);
		assertTrue(row(list, "又收藏又赞").findViewById(R.id.img_collection).isSelected());
	}

}
