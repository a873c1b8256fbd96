/*
 * Exercises the publish screen's refusals: an empty post, a recording that is too short, more than
 * nine photos, and a send that cannot reach the server. FeedJobsTest.Mic is installed as a
 * Robolectric shadow for every test here. setUp gives each test a new user, signed in at home, and
 * a fresh publish screen. myPosts asks the server for that user's feeds, so "[]" proves nothing
 * was posted.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;
import com.norvolor.qinqingbao.ui.HorizontalListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** PublishNewsActivity's input checks and error paths: empty post, short voice, nine photos, a failed send. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedJobsTest.Mic.class)
public class PublishNewsActivityTest {

	/**
	 * Set again for every test by setUp.
	 */
	private Who me;
	private PublishNewsActivity publish;

	@Before
	public void setUp() {
		FeedJobsTest.start();
		me = FeedJobsTest.user("发帖人");
		FeedJobsTest.home(me);
		publish = (PublishNewsActivity) StandIn.open(StandIn.intent(PublishNewsActivity.class));
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	/**
	 * Posts the user's id to the feed query and returns the raw answer. With no posts it is the
	 * text "[]".
	 */
	private String myPosts() {
		return StandIn.post("/photo/queryUserFeeds.action", "userID", String.valueOf(me.id));
	}

	@Test
	public void emptyPostAndTooShortVoiceAreRefused() {
		publish.findViewById(R.id.send).performClick();
		assertEquals("发布内容不能为空哦！", StandIn.lastToast());
		// The progress view stays hidden, so a refused send never starts an upload.
		assertEquals(View.GONE, publish.findViewById(R.id.rl_progress).getVisibility());
		assertEquals("[]", myPosts());

		// A press of length 0 must be refused as "录音太短". The recording panel stays open for
		// another try.
		press(publish.findViewById(R.id.btn_record), 0);
		assertEquals("录音太短", StandIn.lastToast());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.record_part).getVisibility());
		// The refused recording adds no content, so sending is still refused as empty.
		publish.findViewById(R.id.send).performClick();
		assertEquals("发布内容不能为空哦！", StandIn.lastToast());
	}

	@Test
	public void atMostNinePhotosAreKept() {
		// Paths are joined with a trailing '#', the form the picker's "path" extra takes. Ten
		// gives "/sdcard/DCIM/0.jpg#/sdcard/DCIM/1.jpg#…/sdcard/DCIM/9.jpg#".
		StringBuilder ten = new StringBuilder();
		for (int i = 0; i < 10; i++)
			ten.append("/sdcard/DCIM/").append(i).append(".jpg#");
		publish.findViewById(R.id.ibtn_add_photo).performClick();
		IntentForResult picking = shadowOf(publish).getNextStartedActivityForResult();
		// Delivers the picker's result to the request the add button started, with RESULT_OK.
		shadowOf(publish).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().putExtra("path", ten.toString()));
		HorizontalListView chosen = (HorizontalListView) publish.findViewById(R.id.lv_selected_photo);
		// Only nine of the ten are kept, and the user is told the limit.
		assertEquals(9, chosen.getAdapter().getCount());
		assertEquals("最多只能选择九张图片", StandIn.lastToast());

		publish.findViewById(R.id.ibtn_add_photo).performClick();
		picking = shadowOf(publish).getNextStartedActivityForResult();
		shadowOf(publish).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/x.jpg#"));
		// With nine already chosen, a further pick adds nothing.
		assertEquals(9, chosen.getAdapter().getCount());
	}

	@Test
	public void aFailedSendSaysSoAndLetsTheUserSendAgain() {
		((EditText) publish.findViewById(R.id.et_editText)).setText("发不出去");
		String base = Setting.BASE_URL;
		// Replaces the first ":digits/" in the base URL with ":1/". For example "host:8080/app/"
		// becomes "host:1/app/", so the send cannot connect. If the URL has no such port part, it
		// is left unchanged.
		Setting.BASE_URL = base.replaceFirst(":[0-9]+/", ":1/");
		try {
			publish.findViewById(R.id.send).performClick();
			StandIn.await("the failure", () -> "新鲜事发布失败！".equals(StandIn.lastToast()));
		} finally {
			// BASE_URL is static. Restoring it in finally keeps the bad address out of later tests
			// even when the wait fails.
			Setting.BASE_URL = base;
		}
		// After the failure, the send button can be tapped again and the screen stays open with
		// nothing posted.
		assertTrue(publish.findViewById(R.id.send).isClickable());
		assertFalse(publish.isFinishing());
		assertEquals("[]", myPosts());
	}
}
