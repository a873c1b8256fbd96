/*
 * Tests the tag editor on a post's photo. Earlier text tags are offered again, and cancelling the
 * input adds nothing. A one-photo post gets two tags written directly on the server, one of type
 * "1" and one of type "3". Only the type "1" text is offered back. Picking it and completing saves
 * a third tag with the same text and type.
 */
package com.norvolor.qinqingbao.activity;

import static com.norvolor.qinqingbao.jobs.FeedJobsTest.clickItem;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.jobs.FeedJobsTest;
import com.norvolor.qinqingbao.jobs.FeedJobsTest.Who;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LabelEditActivity: earlier text tags are offered again; cancelling adds none. */
@RunWith(RobolectricTestRunner.class)
public class LabelEditActivityTest {

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void earlierTagsAreOfferedAndCancelAddsNone() {
		FeedJobsTest.start();
		Who me = FeedJobsTest.user("打标签");
		int f = FeedJobsTest.post(me, "一张照片", FeedJobsTest.pictures(me, 1));
		// The attachment id of the post's only photo, which both the tags and the editor refer to.
		int attach = JSON.parseArray(FeedJobsTest.feed(f, me).getString("userFeedAttach")).getJSONObject(0)
				.getIntValue("attachId");
		// Two tags of different types; the later check shows only the type "1" text comes back as
		// an offer.
		StandIn.post("/pictureLabel/addPictureLabelBatch.action", "reqContent", "[{\"userId\":" + me.id + ",\"attachId\":"
				+ attach + ",\"labelContent\":\"老地方\",\"labelType\":\"1\",\"label_left\":10,\"label_top\":10},"
				+ "{\"userId\":" + me.id + ",\"attachId\":" + attach + ",\"labelContent\":\"外公\",\"labelType\":\"3\","
				+ "\"label_left\":20,\"label_top\":20}]");
		FeedJobsTest.home(me);
		LabelEditActivity label = (LabelEditActivity) StandIn.open(StandIn.intent(LabelEditActivity.class)
				.putExtra("uri", "").putExtra("attachId", attach));

		// Opening the input and cancelling it must leave no tag behind.
		label.findViewById(R.id.ibtn_label).performClick();
		assertEquals("取消", FeedJobsTest.text(label.getWindow().getDecorView(), R.id.tv_cancel));
		label.findViewById(R.id.tv_cancel).performClick();
		label.findViewById(R.id.ibtn_label).performClick();
		ListView offered = (ListView) label.findViewById(R.id.lv_search);
		// One offer, not two: "外公" has type "3" and is not offered.
		StandIn.await("the earlier tags", () -> offered.getAdapter().getCount() == 1);
		assertEquals("老地方", offered.getAdapter().getItem(0));
		FeedJobsTest.idle();
		clickItem(offered, 0);
		label.findViewById(R.id.tv_complete).performClick();
		// The post had two tags, so a count of 3 means the picked offer was saved; the new one is
		// at index 2.
		StandIn.await("the saved tag", () -> JSON.parseArray(FeedJobsTest.feed(f, me).getString("pictureLabel")).size() == 3);
		JSONArray tags = JSON.parseArray(FeedJobsTest.feed(f, me).getString("pictureLabel"));
		assertEquals("老地方", tags.getJSONObject(2).getString("labelContent"));
		assertEquals("1", tags.getJSONObject(2).getString("labelType"));
	}
}
