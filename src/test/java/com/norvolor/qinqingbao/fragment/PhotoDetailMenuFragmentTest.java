/*
 * Tests the comment drawer on the photo detail. Sending with no text and a one-second recording
 * are both refused and store no comment. After a tap on another user's comment, a text reply and a
 * three-second voice reply both point to that comment. The guest's comment is posted straight to
 * the server so that one exists before the detail opens. Every check is made twice: on the screen
 * and in the stored wall data.
 */
package com.norvolor.qinqingbao.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The comment drawer of the photo detail: its input checks and replies. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailMenuFragmentTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	/** Send with nothing typed: "请输入后评论！"; a recording of 2 s or less: "录音太短"; neither reaches the stand-in. */
	@Test
	public void emptyTextAndShortRecordingAreRefused() throws Exception {
		String[] me = Photos.user("空评论");
		Photos.family(me[1], "空家");
		Photos.feed(me[1], "窗外", 1, "", "");
		Photos.Started detail = Photos.detail(me[0], 1);
		View menu = Photos.openMenu(detail.screen);
		menu.findViewById(R.id.btn_txtlayout_send).performClick();
		assertEquals("请输入后评论！", StandIn.lastToast());
		// A hold of 1, under the 2 s limit, is refused as "录音太短".
		Photos.holdToRecord(menu.findViewById(R.id.img_recordlayout), 1);
		assertEquals("录音太短", StandIn.lastToast());
		StandIn.await("the answers", StandIn::answered);
		// The photo still has no stored comments after the pending answers are in.
		assertEquals(0, Photos.wallData(me[1]).getJSONObject(0).getJSONArray("comments").size());
	}

	/** Tapping someone's comment, then sending text or holding to record, replies to that comment. */
	@Test
	public void tappingACommentReplies() throws Exception {
		String[] me = Photos.user("主人");
		String[] guest = Photos.user("客人");
		Photos.family(me[1], "主家");
		Photos.feed(me[1], "门前", 1, "", "");
		com.alibaba.fastjson.JSONObject photo = Photos.wallData(me[1]).getJSONObject(0);
		// The guest comments on the photo with commentedId "0". The returned text is the new
		// comment's id, which both replies must carry as commentedID.
		String asked = StandIn.post("/information/addUserComment.action", "userId", guest[1], "feedId",
				photo.getString("feedID"), "attachId", photo.getString("id"), "commentedId", "0", "resType", "1",
				"commentType", "1", "deleteFlag", "0", "commentDetail", "在哪", "resourceFlag", "0",
				"newUserId1", me[1], "newUserId2", "0");
		Photos.Started detail = Photos.detail(me[0], 1);
		ViewGroup menu = (ViewGroup) Photos.openMenu(detail.screen);
		ViewGroup comments = (ViewGroup) menu.findViewById(R.id.layout_menuphotodetail_comment);
		// The drawer lists the guest's comment as its only row.
		assertEquals(1, comments.getChildCount());

		// Tapping the comment makes it the reply target for the next send.
		comments.getChildAt(0).performClick();
		((EditText) menu.findViewById(R.id.editText_txtlayout)).setText("老家");
		menu.findViewById(R.id.btn_txtlayout_send).performClick();
		StandIn.await("the reply", () -> "评论成功".equals(StandIn.lastToast()));
		// The screen text is passed as the failure message, so a failed contains shows what was on
		// screen.
		assertTrue(StandIn.screen(detail.screen), StandIn.screen(detail.screen).contains("主人回复 客人:老家"));

		comments.getChildAt(0).performClick();
		// The last toast already reads "评论成功" from the text reply. Counting toasts first makes the
		// wait detect a new one.
		int toasts = ShadowToast.shownToastCount();
		Photos.holdToRecord(menu.findViewById(R.id.img_recordlayout), 3);
		StandIn.await("the voice reply", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("评论成功", StandIn.lastToast());

		JSONArray stored = Photos.wallData(me[1]).getJSONObject(0).getJSONArray("comments");
		// Three comments are stored in order: the guest's, the text reply and the voice reply.
		assertEquals(3, stored.size());
		assertEquals(asked, stored.getJSONObject(1).getString("commentedID"));
		assertEquals("老家", stored.getJSONObject(1).getString("commentDetail"));
		assertEquals(asked, stored.getJSONObject(2).getString("commentedID"));
		// The voice reply is stored as a resource URL ending in ".amr".
		assertTrue(stored.getJSONObject(2).getString("resourceUrl").endsWith(".amr"));
	}
}
