/*
 * Robolectric tests that drive the app's photo screens by clicking, scrolling, typing and touching
 * their views, then check what the screens show. Each test seeds users, families and feeds through
 * the Photos helpers, opens a screen, and acts on it. Server-side results come from requests
 * posted through StandIn. StandIn.await is used to wait until the answers land before asserting.
 * Screens started for a result are opened with Photos.openForResult, and after back is pressed the
 * result is handed to the caller with Photos.returnResult.
 */
package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.activity.AlbumActivity;
import com.norvolor.qinqingbao.activity.AlbumTagMakeActivity;
import com.norvolor.qinqingbao.activity.PhotoDetailActivity;
import com.norvolor.qinqingbao.activity.PhotoManageActivity;
import com.norvolor.qinqingbao.activity.SearchPhotoActivity;
import com.norvolor.qinqingbao.activity.SearchPhotoResultActivity;
import com.norvolor.qinqingbao.bean.PhotoInfo;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.ui.StaggeredGridView;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo jobs, each from the screen a person reaches it from, against the stand-in: the photo
 * wall, a photo's detail (like, comments, save), the photo search, and photo management.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	@Before
	public void setUp() {
		// JUnit runs this before every test, so each test's seeding posts and screen launches come
		// after the host call.
		StandIn.host();
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so end is reached whatever the outcome.
		StandIn.end();
	}

	/** Home → photo wall: newest 20, the next page on scrolling, then "no more"; the hot tab puts liked ones first. */
	@Test
	public void photoWallPagesNewestAndHot() {
		// Index 0 of the returned pair is what opens the wall; index 1 is the userId sent in every
		// post.
		String[] me = Photos.user("墙主");
		Photos.family(me[1], "墙家");
		// The three feeds are posted in this order, so "三" is newest. Their counts of 9, 9 and 3
		// give 21 photos, which is one full page of 20 plus a second page of 1.
		Photos.feed(me[1], "一", 9, "", "");
		Photos.feed(me[1], "二", 9, "", "");
		Photos.feed(me[1], "三", 3, "", "");
		// The photo fetched here is later asserted to be the 21st on the wall, so it is the lone
		// photo on the second page.
		JSONObject oldest = JSONArray.parseArray(StandIn.post("/photo/queryAllUserPicture.action?sortType=1",
				"userId", me[1], "page", "21")).getJSONObject(0);
		// Giving this oldest photo one like means the hot tab must lift it from last place to
		// first.
		StandIn.post("/information/addOrRemoveFeedPraise.action", "userId", me[1], "feedId", oldest.getString("feedID"),
				"attachId", oldest.getString("id"), "resType", "2", "tag", "add", "newUserId", me[1]);

		Activity wall = Photos.wall(me[0]);
		StaggeredGridView grid = Photos.grid(wall);
		StandIn.await("the first page", () -> StandIn.answered() && Photos.shown(grid).size() == 20);
		List<PhotoInfo> first = new ArrayList<PhotoInfo>(Photos.shown(grid));
		assertEquals("三", first.get(0).getContent());
		// Newer photos carry larger ids, so newest-first order means the first id exceeds the
		// twentieth.
		assertTrue(first.get(0).getId() > first.get(19).getId());
		// The count is saved so the "no more" toast can be shown to appear exactly once, not once
		// per scroll.
		int toasts = ShadowToast.shownToastCount();
		// The loop scrolls until the "no more" toast shows, waiting for each page's answer before
		// scrolling again. The cap of 30 ends the loop if that toast never comes.
		for (int i = 0; i < 30 && !"没有照片了！".equals(StandIn.lastToast()); i++) {
			Photos.scroll(grid);
			StandIn.await("the page asked for", StandIn::answered);
		}
		// 20 from the first page plus 1 from the second.
		assertEquals(21, Photos.shown(grid).size());
		assertEquals(oldest.getIntValue("id"), Photos.shown(grid).get(20).getId());
		assertEquals("没有照片了！", StandIn.lastToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		wall.findViewById(R.id.textView_phpto_hot).performClick();
		// The hot tab shows a different grid object, so the test waits for the reference to change
		// before reading it.
		StandIn.await("the hot tab to show", () -> Photos.grid(wall) != grid);
		StaggeredGridView hot = Photos.grid(wall);
		StandIn.await("the hot tab", () -> Photos.shown(hot).size() == 20);
		assertEquals(oldest.getIntValue("id"), Photos.shown(hot).get(0).getId());
		// The "1" comes from the single like posted before the wall opened.
		assertEquals("1", ((TextView) Photos.firstCell(hot).findViewById(R.id.loves_number)).getText().toString());
	}

	/** Wall → a photo: page through, like and unlike, comment by text and by voice, save it; back on the wall the counts show. */
	@Test
	public void photoDetailLikesCommentsAndSaves() throws Exception {
		String[] me = Photos.user("看图人");
		Photos.family(me[1], "看图家");
		// Two photos give the pager exactly two pages, 0 and 1.
		Photos.feed(me[1], "海边", 2, "", "");
		Activity wall = Photos.wall(me[0]);
		StaggeredGridView grid = Photos.grid(wall);
		StandIn.await("the wall", () -> Photos.shown(grid).size() == 2);
		Photos.tapFirst(grid);
		// The returned Started is kept so its result can be delivered back to the wall at the end.
		Photos.Started started = Photos.openForResult(wall);
		PhotoDetailActivity detail = (PhotoDetailActivity) started.screen;
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager_photodetail);
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1, false);
		assertEquals(1, pager.getCurrentItem());
		// Paging to 1 and back to 0, with smooth scrolling off, leaves the first photo's page
		// current. That matches attachId, taken from grid position 0.
		pager.setCurrentItem(0, false);
		View page = Photos.currentPage(pager);
		int attachId = Photos.shown(grid).get(0).getId();

		// like, then unlike
		page.findViewById(R.id.imageView_photodetail_zan).performClick();
		// The count is checked twice: on screen, and as praiseCount from the photo's server
		// record.
		TextView likes = (TextView) page.findViewById(R.id.textView_photodetail_numdz);
		StandIn.await("the like", () -> "1".equals(likes.getText().toString()));
		assertEquals(1, Photos.photo(me[1], attachId).getIntValue("praiseCount"));
		// A second click on the same button removes the like, taking the count from 1 back to 0.
		page.findViewById(R.id.imageView_photodetail_zan).performClick();
		StandIn.await("the unlike", () -> "0".equals(likes.getText().toString()));
		assertEquals(0, Photos.photo(me[1], attachId).getIntValue("praiseCount"));

		// a text comment in the drawer
		View menu = Photos.openMenu(detail);
		((EditText) menu.findViewById(R.id.editText_txtlayout)).setText("真美");
		// Sending is confirmed by the toast text, and then by the comment appearing on the screen.
		menu.findViewById(R.id.btn_txtlayout_send).performClick();
		StandIn.await("the comment", () -> "评论成功".equals(StandIn.lastToast()));
		assertTrue(StandIn.screen(detail).contains("真美"));
		// a voice comment: hold the record button 3 s
		int toasts = ShadowToast.shownToastCount();
		// The text comment already left "评论成功" as the last toast. So the wait compares toast
		// counts rather than the text.
		Photos.holdToRecord(menu.findViewById(R.id.img_recordlayout), 3);
		StandIn.await("the voice comment", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("评论成功", StandIn.lastToast());
		// The comments are stored in order: the text comment first, then the voice one. The voice
		// comment carries an .amr file and a duration of at least the 3 seconds held.
		JSONArray comments = Photos.photo(me[1], attachId).getJSONArray("comments");
		assertEquals(2, comments.size());
		assertEquals("真美", comments.getJSONObject(0).getString("commentDetail"));
		assertTrue(comments.getJSONObject(1).getString("resourceUrl").endsWith(".amr"));
		assertTrue(comments.getJSONObject(1).getIntValue("voiceDuration") >= 3);
		assertTrue(StandIn.screen(detail).contains("3''"));
		Photos.closeMenu(detail);
		// The current page is read again after the drawer closes, and the comment count on it
		// should be 2.
		View shown = Photos.currentPage(pager);
		assertEquals("2", ((TextView) shown.findViewById(R.id.textView_photodetail_numpl)).getText().toString());

		// long press → save
		StandIn.await("the photo", () -> shown.findViewById(R.id.img_photodetailitem_loading).getVisibility() == View.GONE);
		// The long press happens only after the loading indicator is gone, once the image has
		// loaded.
		Photos.longPress(shown.findViewById(R.id.imageView_photodetailitem_show));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.chat_image_save).performClick();
		String toast = StandIn.lastToast();
		assertTrue(toast, toast.startsWith("图片保存到") && toast.endsWith("目录下"));
		// The saved directory is the toast minus its fixed prefix and suffix; for example,
		// "图片保存到/a/b/目录下" gives "/a/b/". Exactly one file is expected there afterward.
		File dir = new File(toast.substring("图片保存到".length(), toast.length() - "目录下".length()));
		assertEquals(1, dir.listFiles().length);

		detail.onBackPressed();
		Photos.returnResult(wall, started);
		// The wall keeps the same grid object, still with 2 photos, and the returned result
		// updates the first photo's comment count on both the bean and the cell.
		assertEquals(2, Photos.shown(grid).size());
		assertEquals(2, Photos.shown(grid).get(0).getCommentCount());
		assertEquals("2", ((TextView) Photos.firstCell(grid).findViewById(R.id.commentary_number)).getText().toString());
	}

	/** Wall → search: words, a label, one month and one of two families → the result tabs show just the matching photos, which open. */
	@Test
	public void searchPhotosByWordsTimeLabelAndFamily() {
		String[] me = Photos.user("搜图人");
		String home = Photos.family(me[1], "老家");
		String other = Photos.family(me[1], "新家");
		String travel = Photos.labelId("旅行");
		// Only "春游公园" (2 photos) is expected in the results. Each other feed differs from it in
		// one way: "春游海边" in family, "春游山上" in lacking the label, and "晚饭" in its words.
		Photos.feed(me[1], "春游公园", 2, travel, home);
		Photos.feed(me[1], "春游海边", 1, travel, other);
		Photos.feed(me[1], "春游山上", 1, "", home);
		Photos.feed(me[1], "晚饭", 1, travel, home);
		Activity wall = Photos.wall(me[0]);
		wall.findViewById(R.id.imageView_photo_search).performClick();
		SearchPhotoActivity search = StandIn.next(wall);
		HorizontalListView families = (HorizontalListView) search.findViewById(R.id.lv_family);
		ViewGroup labels = (ViewGroup) search.findViewById(R.id.flowlayout_searchnews);
		// The filters are chosen only after both created families and some labels have loaded.
		StandIn.await("families and labels", () -> families.getChildCount() == 2 && labels.getChildCount() > 0);

		((EditText) search.findViewById(R.id.editText_searchnews)).setText("春游");
		Photos.child(labels, "旅行").performClick();
		search.findViewById(R.id.text_onemonth).performClick();
		Photos.tap(families, Photos.child(families, "新家"));
		search.findViewById(R.id.txt_searchnews_find).performClick();
		SearchPhotoResultActivity result = StandIn.next(search);

		StaggeredGridView grid = Photos.grid(result);
		StandIn.await("the results", () -> StandIn.answered() && Photos.shown(grid).size() == 2);
		// A one-element array lets the anonymous observer increment a count from a local that must
		// stay effectively final.
		final int[] changes = new int[1];
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		StandIn.await("the answers", StandIn::answered);
		// Zero changes after the observer is registered means no further page was loaded into the
		// results.
		assertEquals("no further pages asked for", 0, changes[0]);
		for (PhotoInfo p : Photos.shown(grid)) {
			assertEquals("春游公园", p.getContent());
		}
		result.findViewById(R.id.textView_phpto_hot).performClick();
		StandIn.await("the hot tab to show", () -> Photos.grid(result) != grid);
		StaggeredGridView hot = Photos.grid(result);
		StandIn.await("the hot results", () -> Photos.shown(hot).size() == 2);
		// Both hot results are the two photos of the same feed.
		assertEquals("春游公园", Photos.shown(hot).get(1).getContent());

		Photos.tapFirst(hot);
		Photos.Started detail = Photos.openForResult(result);
		assertTrue(StandIn.screen(detail.screen).contains("春游公园"));
		detail.screen.onBackPressed();
		// The hot grid still holds its 2 photos after the detail screen returns.
		Photos.returnResult(result, detail);
		assertEquals(2, Photos.shown(hot).size());
	}

	/**
	 * Photo management (nothing in the app starts PhotoManageActivity, so the test opens it): beautify
	 * shows a gallery photo and back returns to the gallery; tagging puts a tag on a photo and saves a
	 * picture of it.
	 */
	@Test
	public void photoManagementBeautifiesAndTags() throws Exception {
		// One picture in the gallery makes each gallery grid below show exactly one child.
		Photos.galleryPicture();
		// The screen is opened straight from an intent.
		Activity manage = StandIn.open(StandIn.intent(PhotoManageActivity.class));
		manage.findViewById(R.id.ly_meihua).performClick();
		AlbumActivity album = StandIn.next(manage);
		GridView gallery = (GridView) album.findViewById(R.id.album_gridview);
		StandIn.await("the gallery", () -> gallery.getChildCount() == 1);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		StandIn.await("the photo", () -> album.findViewById(R.id.iv_photo_info) != null);
		// Choosing a photo hides the gallery, and pressing back shows it again.
		assertEquals(View.GONE, gallery.getVisibility());
		assertTrue(((ImageView) album.findViewById(R.id.iv_photo_info)).getDrawable() != null);
		album.findViewById(R.id.tv_meihua_save).performClick();
		assertEquals("Save", StandIn.lastToast());
		album.findViewById(R.id.imgView_Back).performClick();
		assertEquals(View.VISIBLE, gallery.getVisibility());

		manage.findViewById(R.id.ly_biaoji).performClick();
		AlbumTagMakeActivity tagging = StandIn.next(manage);
		GridView pictures = (GridView) tagging.findViewById(R.id.album_gridview);
		StandIn.await("the gallery", () -> pictures.getChildCount() == 1);
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		StandIn.await("the photo", () -> tagging.findViewById(R.id.iv_photo_info) != null);
		View photo = tagging.findViewById(R.id.iv_photo_info);
		// The down and up events share downTime t and the point (120,160), 50 ms apart, which
		// makes a tap rather than a drag or long press. The tap brings up the bottom bar.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 160, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, 160, 0));
		assertEquals(View.VISIBLE, tagging.findViewById(R.id.rl_photo_bottom).getVisibility());
		tagging.findViewById(R.id.iv_position).performClick();
		// The latest dialog is the one opened by the position click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_tag_dialg_content)).setText("外婆家");
		dialog.findViewById(R.id.add_tag_dialg_ok).performClick();
		assertTrue(StandIn.screen(tagging).contains("外婆家"));
		tagging.findViewById(R.id.tv_meihua_save).performClick();
		assertEquals("保存成功", StandIn.lastToast());
		// Only files ending in .jpg are counted, and exactly one saved picture is expected in that
		// directory.
		File[] saved = new File(ImageFactoryUtil.getSDCardPath()).listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, saved.length);
	}
}
