/*
 * Checks that CommentSortUtil.orderComm turns a flat list of comments, each naming the comment it
 * answers, into thread order, and that it takes each comment it places out of the list it was
 * given.
 */
package com.norvolor.qinqingbao.utils;

import static org.junit.Assert.assertEquals;

import com.norvolor.qinqingbao.bean.CommentInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A comment thread shows each top-level comment followed by its replies, depth first. */
@RunWith(RobolectricTestRunner.class)
public class CommentSortUtilTest {

	/**
	 * A reply target of 0 marks a top-level comment in this data; any other value is the commentID
	 * being answered.
	 */
	private static CommentInfo comment(int id, int repliesTo) {
		CommentInfo c = new CommentInfo();
		c.setCommentID(id);
		c.setCommentedID(repliesTo);
		return c;
	}

	@Test
	public void repliesFollowTheirParentAndOrphansAreLeftOut() {
		// Comment 6 answers id 99, which is not in the list, so it has no parent to follow.
		List<CommentInfo> list = new ArrayList<CommentInfo>(Arrays.asList(
				comment(1, 0), comment(2, 0), comment(3, 1), comment(4, 3), comment(5, 2), comment(6, 99)));
		List<CommentInfo> ordered = CommentSortUtil.orderComm(list);
		int[] ids = new int[ordered.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ordered.get(i).getCommentID();
		}
		// Trace: 1, then its reply 3, then 3's reply 4, then 2 and its reply 5; the orphan 6 is
		// never placed, so it is the one comment left behind in the argument.
		assertEquals("[1, 3, 4, 2, 5]", Arrays.toString(ids));
		assertEquals(1, list.size());
	}
}
