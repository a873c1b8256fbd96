/*
 * Runs a news search that matches twelve posts and skips a thirteenth that does not contain the
 * search text. The first page shows ten rows. Dragging the list at its end loads the other two.
 * The same search is then opened again with an unreachable base URL. That screen toasts "网络异常！"
 * and leaves the first screen's twelve rows as they were.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.drag;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.list;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchNewsResultActivity: the next page comes at the list's end; a failed search says so. */
@RunWith(RobolectricTestRunner.class)
public class SearchNewsResultActivityTest {

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void pagesAtTheEndAndSaysWhenTheSearchFails() {
		FeedJobsTest.start();
		Who me = FeedJobsTest.user("翻页人"), kin = FeedJobsTest.user("发帖多");
		int family = FeedJobsTest.family(me, "一大家", kin);
		for (int i = 1; i <= 12; i++)
			FeedJobsTest.post(kin, "找找看第" + i + "条", "");
		FeedJobsTest.post(kin, "别的事", "");
		FeedJobsTest.home(me);
		// The extras the result screen reads. Empty "timelimit" and "labelId" leave the search
		// limited only by text and family.
		Intent search = StandIn.intent(SearchNewsResultActivity.class).putExtra("userId", String.valueOf(me.id))
				.putExtra("content", "找找看").putExtra("timelimit", "").putExtra("labelId", "")
				.putExtra("familyIds", String.valueOf(family));

		ListView found = list(StandIn.open(search));
		StandIn.await("the first page", () -> rows(found) == 10);
		// The drag sits inside the polled condition, so it repeats on each check until the second
		// page has arrived.
		StandIn.await("the second page", () -> {
			drag(found);
			return rows(found) == 12;
		});

		String base = Setting.BASE_URL;
		// Swaps the first ":digits/" in the URL for ":1/" so the search cannot connect. The
		// finally block restores the static URL for later tests.
		Setting.BASE_URL = base.replaceFirst(":[0-9]+/", ":1/");
		try {
			StandIn.open(search);
			StandIn.await("the failure", () -> "网络异常！".equals(StandIn.lastToast()));
		} finally {
			Setting.BASE_URL = base;
		}
		// `found` belongs to the first screen, so the failed search on the second screen leaves
		// its twelve rows unchanged.
		assertEquals(12, rows(found));
	}
}
