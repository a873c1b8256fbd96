/*
 * Tests the photo picker when it is opened for a new post. At most nine photos can be ticked,
 * ticking a picked photo again unticks it, and leaving with nothing picked cancels. Ten photos are
 * supplied and the grid loads eleven items, and only positions 1 to 10 are ever ticked. The picked
 * count, the strip of picked thumbnails and the activity result are checked after the ticks, with
 * the result paths joined by '#'.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.clickItem;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FindPictureActivity for a new post: nine photos at most, unticking, leaving with nothing picked. */
@RunWith(RobolectricTestRunner.class)
public class FindPictureActivityTest {

	private FindPictureActivity pick;
	private GridView grid;

	@Before
	public void setUp() {
		FeedJobsTest.start();
		FeedJobsTest.photos("0.jpg", "1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg", "8.jpg", "9.jpg");
		// The tag extra selects the mode used when the picker is opened for a post.
		pick = (FindPictureActivity) StandIn.open(StandIn.intent(FindPictureActivity.class).putExtra("tag", "BlurActivity"));
		grid = (GridView) pick.findViewById(R.id.find_picture_gridview);
		StandIn.await("the photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 11);
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	/**
	 * Scrolls the position into view and lets layout run so that position is drawn before it is
	 * clicked.
	 */
	private void tick(int position) {
		grid.setSelection(position);
		FeedJobsTest.idle();
		clickItem(grid, position);
	}

	@Test
	public void theTenthPhotoIsRefusedAndUntickingTakesOneBack() {
		for (int i = 1; i <= 9; i++)
			tick(i);
		assertEquals("9", text(pick.getWindow().getDecorView(), R.id.photo_number));
		// The tenth tick is refused with the nine-at-most toast, and the strip keeps nine
		// thumbnails.
		tick(10);
		assertEquals("最多上传9张图片！", StandIn.lastToast());
		assertEquals(9, ((ViewGroup) pick.findViewById(R.id.scrollview_content)).getChildCount());

		// Ticking 4 again unticks it, so both the counter and the strip drop from 9 to 8.
		tick(4);
		assertEquals("8", text(pick.getWindow().getDecorView(), R.id.photo_number));
		assertEquals(8, ((ViewGroup) pick.findViewById(R.id.scrollview_content)).getChildCount());
		pick.findViewById(R.id.find_pic_sure_txt).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		String paths = shadowOf(pick).getResultIntent().getStringExtra("path");
		// Eight picks joined by '#' give eight pieces.
		assertEquals(8, paths.split("#").length);
		// The unticked photo's path is no longer among the results.
		assertFalse(paths.contains("/" + grid.getAdapter().getItem(4) + "#"));
	}

	@Test
	public void leavingWithNothingPickedGivesNoPhotos() {
		// Two ticks on the same photo leave nothing picked, so the counter hides and the button
		// reads as cancel.
		tick(2);
		tick(2);
		assertEquals(View.GONE, pick.findViewById(R.id.number_spart).getVisibility());
		assertEquals("取消", text(pick.getWindow().getDecorView(), R.id.find_pic_sure_txt));
		pick.findViewById(R.id.find_pic_sure_txt).performClick();
		assertTrue(pick.isFinishing());
		// Leaving with nothing picked returns a cancelled result with no intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
		assertNull(shadowOf(pick).getResultIntent());
	}
}
