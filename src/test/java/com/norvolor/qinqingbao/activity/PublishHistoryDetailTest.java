/*
 * Checks that deleting from a post's history detail needs two taps on the delete label. A tap on
 * the root view in between cancels the first tap. A post is created and the history list opened,
 * then its row is tapped. The detail is opened from the intent the history started for a result.
 * Once deleted, the detail finishes with result code 1 and a "delete" extra of true, and the
 * server no longer finds the post.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.copy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PublishHistoryDetail's delete: armed by one tap, disarmed by a tap on the post, done by the second tap. */
@RunWith(RobolectricTestRunner.class)
public class PublishHistoryDetailTest {

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void aTapOnThePostDisarmsTheDelete() {
		FeedJobsTest.start();
		Who me = FeedJobsTest.user("记录人");
		int f = FeedJobsTest.post(me, "留着还是删", "");
		FeedJobsTest.home(me);
		PublishHistory history = (PublishHistory) StandIn.open(StandIn.intent(PublishHistory.class));
		ListView l = (ListView) history.findViewById(R.id.listView_publishhistory);
		// The history loads its rows after opening, so the test waits for the single post before
		// tapping it.
		StandIn.await("my post", () -> l.getAdapter().getCount() == 1);
		FeedJobsTest.idle();
		FeedJobsTest.clickItem(l, 0);
		// The detail is built from the intent that the history passed to startActivityForResult,
		// so it gets the same extras the real tap produced.
		PublishHistoryDetail detail = (PublishHistoryDetail) StandIn.open(copy(
				shadowOf(history).getNextStartedActivityForResult().intent));

		// Tap, tap on the post, tap: the root tap cancels the first tap, so the third tap only
		// arms the delete again.
		detail.findViewById(R.id.tv_delete_history).performClick();
		detail.findViewById(R.id.ll_root).performClick();
		detail.findViewById(R.id.tv_delete_history).performClick();
		FeedJobsTest.idle();
		assertFalse(detail.isFinishing());
		// The screen stays open and the post is still returned under its own feedId, so nothing
		// was deleted yet.
		assertEquals(f, FeedJobsTest.feed(f, me).getIntValue("feedId"));
		detail.findViewById(R.id.tv_delete_history).performClick();
		// The second tap in a row deletes, and the screen finishes only after the server answers.
		StandIn.await("the delete", detail::isFinishing);
		assertEquals(1, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("delete", false));
		// Once deleted, the lookup by feedId returns an empty string.
		assertEquals("", StandIn.post("/information/findUserFeedById.action", "feedId", String.valueOf(f)));
	}
}
