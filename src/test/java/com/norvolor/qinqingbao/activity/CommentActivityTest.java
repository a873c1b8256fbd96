/*
 * Tests the comment screen's input rules. The send button is clickable only while the box holds
 * text. A voice press of length 0 is rejected as too short. A two-second press whose upload cannot
 * reach the server shows a network-error toast and adds no comment. The Mic shadow in the config
 * stands in for the recorder. The screen is reached from the feed by tapping a post's comment area
 * and taking the activity that started next.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.list;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.press;
import static com.norvolor.qinqingbao.jobs.FeedJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CommentActivity's input rules: send only with text; a voice clip of under two seconds or a failed upload sends nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedJobsTest.Mic.class)
public class CommentActivityTest {

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void sendNeedsTextShortVoiceIsRefusedAndAFailedUploadSaysSo() {
		FeedJobsTest.start();
		Who me = FeedJobsTest.user("评论人"), kin = FeedJobsTest.user("发帖人");
		FeedJobsTest.family(me, "一家", kin);
		int f = FeedJobsTest.post(kin, "说点什么", "");
		FamilyActivity feed = FeedJobsTest.openFeed(me);
		row(list(feed), "说点什么").findViewById(R.id.rl_comments).performClick();
		CommentActivity c = StandIn.next(feed);

		c.findViewById(R.id.txt_praise).performClick();
		EditText box = (EditText) c.findViewById(R.id.editText_chat);
		box.setText("嗯");
		// Clickability follows the text: set means clickable, and clearing it turns the button off
		// again.
		assertTrue(c.findViewById(R.id.btn_chat_send).isClickable());
		box.setText("");
		assertFalse(c.findViewById(R.id.btn_chat_send).isClickable());

		// Switches the input to voice so the record button is live.
		c.findViewById(R.id.imageView_chat_yuyin).performClick();
		press(c.findViewById(R.id.btn_record), 0);
		assertEquals("录音太短", StandIn.lastToast());

		String base = Setting.BASE_URL;
		// Swapping the port for 1 makes the upload fail; the finally block restores the static URL
		// so later tests are not affected.
		Setting.BASE_URL = base.replaceFirst(":[0-9]+/", ":1/");
		try {
			// Two seconds is long enough to pass the length check, so this press reaches the
			// upload.
			press(c.findViewById(R.id.btn_record), 2);
			StandIn.await("the failure", () -> "网络异常！".equals(StandIn.lastToast()));
		} finally {
			Setting.BASE_URL = base;
		}
		// Neither the short clip nor the failed upload left a comment on the post.
		assertEquals(0, FeedJobsTest.feed(f, me).getIntValue("commentCount"));
	}
}
