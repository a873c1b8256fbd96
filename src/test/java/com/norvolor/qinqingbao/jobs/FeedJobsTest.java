/*
 * Drives the app's family-feed screens end to end under Robolectric, as a person would use them.
 * Each test registers users, builds families, posts, comments and favorites through StandIn.post
 * calls, then opens screens from MainActivity and clicks, types, drags and records. It checks both
 * the views and what StandIn.post answers afterwards. setUp calls start before every test and
 * tearDown calls StandIn.end after it, so each test builds its own users and data. Answers to the
 * app's requests arrive later, so waits go through StandIn.await polls rather than assuming a
 * click has finished. The Mic shadow, installed by @Config, gives every recording a file to
 * upload.
 */
package com.norvolor.qinqingbao.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.Users;
import com.norvolor.qinqingbao.activity.ChatPhotoShowActivity;
import com.norvolor.qinqingbao.activity.CollectionActivity;
import com.norvolor.qinqingbao.activity.CommentActivity;
import com.norvolor.qinqingbao.activity.FamilyActivity;
import com.norvolor.qinqingbao.activity.FindPictureActivity;
import com.norvolor.qinqingbao.activity.LabelEditActivity;
import com.norvolor.qinqingbao.activity.MainActivity;
import com.norvolor.qinqingbao.activity.MessageActivity;
import com.norvolor.qinqingbao.activity.PictureActivity;
import com.norvolor.qinqingbao.activity.PublishHistory;
import com.norvolor.qinqingbao.activity.PublishHistoryDetail;
import com.norvolor.qinqingbao.activity.PublishHistoryPictureDetailActivity;
import com.norvolor.qinqingbao.activity.PublishNewsActivity;
import com.norvolor.qinqingbao.activity.SearchHistoryActivity;
import com.norvolor.qinqingbao.activity.SearchNewsActivity;
import com.norvolor.qinqingbao.activity.SearchNewsResultActivity;
import com.norvolor.qinqingbao.adapter.ImageAdapter;
import com.norvolor.qinqingbao.adapter.MessageAdapter;
import com.norvolor.qinqingbao.bean.AllUserFeedAttach;
import com.norvolor.qinqingbao.bean.ImgBean_History;
import com.norvolor.qinqingbao.bean.NewsMessage;
import com.norvolor.qinqingbao.bean.PublishHistoryBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.HomeFragment;
import com.norvolor.qinqingbao.ui.HorizontalListView;
import com.norvolor.qinqingbao.utils.MD5Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The family feed's jobs, each from the screen a person reaches it from, against the
 * stand-in: the feed, publishing, comments, a post's pictures, search, news, my posts, favorites.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedJobsTest.Mic.class)
public class FeedJobsTest {

	/**
	 * The single password every helper-made user gets: user() logs in with its MD5 and home()
	 * hands it plain to Users.login, so both paths depend on this one value.
	 */
	public static final String PW = "abc123";

	/** The host's microphone: what it records lands in the file the recorder was given. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Runs when the app starts recording. super.start comes first so the shadow's state
		 * matches a real start. The output path is whatever the app set before starting.
		 */
		@Override
		@Implementation
		protected void start() {
			super.start();
			// Writes the AMR header text and 320 zero bytes, so the file the app later uploads as
			// a voice post or comment is never empty.
			try (OutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes("US-ASCII"));
				out.write(new byte[320]);
			} catch (Exception e) {
				// A file that cannot be written fails the test here, at the recording, instead of
				// later at an upload with nothing in it.
				throw new IllegalStateException(e);
			}
		}
	}

	/** A registered user of the stand-in. */
	public static final class Who {
		/**
		 * phone is what home() logs in with, id is the number sent as userId or userID in every
		 * action, and nick goes out as inviterName when family() invites.
		 */
		public final String phone, nick;
		public final int id;

		Who(String phone, String nick, int id) {
			this.phone = phone;
			this.nick = nick;
			this.id = id;
		}
	}

	/**
	 * Gives every test a freshly started StandIn and picture store.
	 */
	@Before
	public void setUp() {
		start();
	}

	/**
	 * Pairs with StandIn.host in start, so one test's data is not carried into the next.
	 */
	@After
	public void tearDown() {
		StandIn.end();
	}

	/** The stand-in, an empty picture store, mounted external storage. */
	public static void start() {
		// Order matters only in that StandIn must be up before any helper posts; the gallery
		// starts empty, so only photos() adds device pictures.
		StandIn.host();
		Photos.gallery();
		// Environment then reports mounted storage, so the picture folder used by photos() and the
		// voice-clip folder checked in the favorites test sit on what the app treats as usable
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void feedLoadsPagesLikesFavoritesDeletesAndShares() {
		// Thirteen posts: one of mine, posted first, then twelve from kin. The first page must
		// show ten, and the drag must bring in the remaining three, including my own oldest one.
		Who me = user("小明"), kin = user("奶奶");
		family(me, "一家人", kin);
		int mine = post(me, "我的一条", "");
		for (int i = 1; i <= 11; i++)
			post(kin, "奶奶的第" + i + "条", "");
		int last = post(kin, "奶奶的最新一条", "");

		FamilyActivity feed = openFeed(me);
		ListView list = list(feed);
		// Ten rows exactly; rows() leaves out the list's header and footer views.
		StandIn.await("the first page", () -> rows(list) == 10);
		// Each poll drags again, so a drag made before the older page is ready is simply repeated
		// until 13 rows show.
		StandIn.await("the older page", () -> {
			drag(list);
			return rows(list) == 13;
		});
		assertNotNull(row(list, "我的一条"));

		View top = row(list, "奶奶的最新一条");
		// The like toggles: one tap must show 1 and store praiseCount 1, and a second tap brings
		// both back to 0.
		top.findViewById(R.id.rl_praise).performClick();
		StandIn.await("the like", () -> "1".equals(text(top, R.id.tv_praise_count)));
		assertEquals(1, feed(last, me).getIntValue("praiseCount"));
		top.findViewById(R.id.rl_praise).performClick();
		StandIn.await("the unlike", () -> "0".equals(text(top, R.id.tv_praise_count)));
		assertEquals(0, feed(last, me).getIntValue("praiseCount"));

		// A favorite both marks the star selected and gives the viewer's copy of the post a
		// positive favid.
		top.findViewById(R.id.rl_collection).performClick();
		StandIn.await("the favorite", () -> top.findViewById(R.id.img_collection).isSelected());
		assertTrue(feed(last, me).getIntValue("favid") > 0);

		View own = row(list, "我的一条");
		// Delete shows only on the viewer's own post and is gone on the kin's post.
		assertEquals(View.VISIBLE, own.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.tv_delete).getVisibility());
		// Two taps with the looper idled between them make the delete go through; afterward the
		// list drops from 13 to 12 rows.
		own.findViewById(R.id.tv_delete).performClick();
		idle();
		own.findViewById(R.id.tv_delete).performClick();
		StandIn.await("the deleted row", () -> rows(list) == 12);
		// A removed post comes back from findUserFeedById as an empty string, which the wait polls
		// for.
		StandIn.await("the deleted post", () -> "".equals(StandIn.post("/information/findUserFeedById.action", "feedId",
				String.valueOf(mine))));

		// Sharing opens the panel; its WeChat button starts a chooser that wraps an ACTION_SEND
		// intent.
		row(list, "奶奶的第1条").findViewById(R.id.tv_share).performClick();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.rlyt_share_bg).getVisibility());
		feed.findViewById(R.id.rlyt_wechat).performClick();
		Intent chooser = shadowOf(feed).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// a post's picture row, recycled for a picture of another shape, takes that picture's width
		ImageAdapter pictures = new ImageAdapter(JSON.parseArray("[{pwidth:64,pheight:48},{pwidth:48,pheight:64}]",
				AllUserFeedAttach.class), feed);
		// Position 1 is drawn twice: fresh, and in a view first made for position 0's 64-by-48
		// picture. A 48-by-64 picture must get the same width in both.
		View fresh = pictures.getView(1, null, list), reused = pictures.getView(1, pictures.getView(0, null, list), list);
		assertEquals(fresh.findViewById(R.id.image_photo).getLayoutParams().width,
				reused.findViewById(R.id.image_photo).getLayoutParams().width);
	}

	@Test
	public void shareSendsTheTappedPostAndClosesThePanel() {
		Who me = user("小亮"), kin = user("大伯");
		family(me, "王家", kin);
		// Two pictures make the first post's shared text end with a download link; the second post
		// has none.
		int fish = post(kin, "看我钓的鱼", pictures(kin, 2));
		post(kin, "明天下雨", "");
		// The first picture's resourceUrl is read before the screen opens, to build the expected
		// link.
		String first = JSON.parseArray(feed(fish, me).getString("userFeedAttach")).getJSONObject(0).getString("resourceUrl");
		FamilyActivity feed = openFeed(me);
		View panel = feed.findViewById(R.id.rlyt_share_bg);

		row(list(feed), "看我钓的鱼").findViewById(R.id.tv_share).performClick();
		feed.findViewById(R.id.rlyt_wechat).performClick();
		// The started activity is the chooser; the send intent the person would pick comes from
		// its EXTRA_INTENT.
		Intent sent = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("大伯", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The author's nick, the content and BASE_DOWNLOAD_URL joined to the first picture's path,
		// one per line; the panel then hides.
		assertEquals("大伯\n看我钓的鱼\n" + Setting.BASE_DOWNLOAD_URL + first, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.GONE, panel.getVisibility());

		row(list(feed), "明天下雨").findViewById(R.id.tv_share).performClick();
		// A second share reopens the panel, and a post without pictures sends just two lines.
		assertEquals(View.VISIBLE, panel.getVisibility());
		feed.findViewById(R.id.rlyt_qq).performClick();
		sent = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("大伯\n明天下雨", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void publishTextFacePhotosVoiceLabelAndFamilies() {
		Who me = user("小红"), kin = user("爷爷"), mate = user("同学");
		// Two families with different members, so the post's reach can be checked: kin must see it
		// and mate must not.
		family(me, "老家", kin);
		family(me, "同学群", mate);
		// Three device photos; the picker grid then shows four children, one more than the photos,
		// and items 1 and 3 are picked.
		photos("a.jpg", "b.jpg", "c.jpg");
		FamilyActivity feed = openFeed(me);
		feed.findViewById(R.id.img_jia).performClick();
		PublishNewsActivity publish = StandIn.next(feed);

		EditText words = (EditText) publish.findViewById(R.id.et_editText);
		words.setText("周末去海边");
		// The cursor is put at the end, so the face code is appended after the words rather than
		// inserted before them.
		words.setSelection(words.length());
		publish.findViewById(R.id.ibtn_face).performClick();
		idle();
		// Face item 0 is written into the text as the code [f:001].
		clickItem((AdapterView<?>) publish.findViewById(R.id.gv_chat_face), 0);
		assertEquals("周末去海边[f:001]", words.getText().toString());

		publish.findViewById(R.id.llyt_add_photo).performClick();
		IntentForResult picking = shadowOf(publish).getNextStartedActivityForResult();
		// The picker opens from a parceled copy, as the system would hand it over, so it does not
		// share the publisher's extras objects.
		FindPictureActivity pick = (FindPictureActivity) StandIn.open(copy(picking.intent));
		GridView grid = (GridView) pick.findViewById(R.id.find_picture_gridview);
		StandIn.await("the device's photos", () -> grid.getAdapter() != null && grid.getChildCount() == 4);
		clickItem(grid, 1);
		clickItem(grid, 3);
		// Once photos are picked, the confirm button reads 完成.
		assertEquals("完成", text(pick.getWindow().getDecorView(), R.id.find_pic_sure_txt));
		pick.findViewById(R.id.find_pic_sure_txt).performClick();
		// Feeds the picker's result back to the publish screen, which then lists the two chosen
		// photos.
		giveBack(publish, picking, pick);
		HorizontalListView chosen = (HorizontalListView) publish.findViewById(R.id.lv_selected_photo);
		assertEquals(2, chosen.getAdapter().getCount());

		idle();
		// Tapping the first chosen photo opens a browser for a result. It shows page 1 of 2,
		// deleting drops it to 1 of 1, and back returns one photo.
		clickItem(chosen, 0);
		IntentForResult browsing = shadowOf(publish).getNextStartedActivityForResult();
		Activity browse = StandIn.open(copy(browsing.intent));
		assertEquals("1/2", text(browse.getWindow().getDecorView(), R.id.page));
		browse.findViewById(R.id.delete).performClick();
		assertEquals("1/1", text(browse.getWindow().getDecorView(), R.id.page));
		browse.findViewById(R.id.ibtn_back).performClick();
		giveBack(publish, browsing, browse);
		assertEquals(1, chosen.getAdapter().getCount());

		// Holding record for two seconds shows the recording panel; its time text ends in two
		// apostrophes, the seconds mark.
		press(publish.findViewById(R.id.btn_record), 2);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.rlyt_record).getVisibility());
		assertTrue(text(publish.getWindow().getDecorView(), R.id.tv_time).endsWith("''"));

		// Labels and families arrive later, so both are awaited before they are tapped.
		StandIn.await("the labels", () -> chip(publish, R.id.my_flowlayout, "旅行") != null);
		chip(publish, R.id.my_flowlayout, "旅行").performClick();
		HorizontalListView families = (HorizontalListView) publish.findViewById(R.id.lv_family);
		StandIn.await("the families", () -> families.getChildCount() == 2);
		// Only the classmates' family item is tapped; the checks below show the post then reaches
		// kin's feed and not mate's.
		for (int i = 0; i < families.getChildCount(); i++)
			if ("同学群".equals(text(families.getChildAt(i), R.id.tv_family)))
				clickItem(families, i);

		publish.findViewById(R.id.send).performClick();
		// The screen finishing is taken as the post having gone out.
		StandIn.await("the post to go out", publish::isFinishing);
		// queryUserFeeds lists the new post first, so index 0 is the one just sent.
		JSONObject mine = JSON.parseArray(StandIn.post("/photo/queryUserFeeds.action", "userID", String.valueOf(me.id)))
				.getJSONObject(0);
		assertEquals("周末去海边[f:001]", mine.getString("content"));
		assertEquals(1, JSON.parseArray(mine.getString("userFeedAttach")).size());
		// The two-second press stores a voice attachment of at least two seconds.
		assertTrue(JSON.parseArray(mine.getString("userFeedAttachVoice")).getJSONObject(0).getIntValue("voiceduration") >= 2);
		assertEquals("旅行", JSON.parseArray(mine.getString("feedLabel")).getJSONObject(0).getString("labelName"));
		// With a family tapped, the post is stored with visibleRange B instead of the G that
		// post() uses.
		assertEquals("B", mine.getString("visibleRange"));
		assertTrue(StandIn.post("/information/selectAllUserFeed.action", "userId", String.valueOf(kin.id), "feedId", "0",
				"tag", "0").contains("周末去海边"));
		assertFalse(StandIn.post("/information/selectAllUserFeed.action", "userId", String.valueOf(mate.id), "feedId",
				"0", "tag", "0").contains("周末去海边"));
		// The feed screen left behind shows the new post without a manual refresh.
		assertNotNull(row(list(feed), "周末去海边"));
	}

	@Test
	public void commentWithTextFaceReplyAndVoice() {
		Who me = user("小刚"), kin = user("姑姑");
		family(me, "大家庭", kin);
		int f = post(kin, "今天包饺子", "");
		// One comment already exists, so the thread starts with one row.
		comment(kin, f, 0, 0, "大家来吃");
		FamilyActivity feed = openFeed(me);
		row(list(feed), "今天包饺子").findViewById(R.id.rl_comments).performClick();
		CommentActivity c = StandIn.next(feed);
		ListView thread = (ListView) c.findViewById(R.id.commentListView);
		assertEquals(1, thread.getAdapter().getCount());

		c.findViewById(R.id.txt_praise).performClick();
		EditText box = (EditText) c.findViewById(R.id.editText_chat);
		box.setText("好香");
		box.setSelection(box.length());
		c.findViewById(R.id.imageView_chat_face).performClick();
		idle();
		// Face item 1 appends [f:002] after the typed words.
		clickItem((AdapterView<?>) c.findViewById(R.id.gv_chat_face), 1);
		// With text in the box the send button is clickable.
		assertTrue(c.findViewById(R.id.btn_chat_send).isClickable());
		c.findViewById(R.id.btn_chat_send).performClick();
		StandIn.await("the comment in the thread", () -> thread.getAdapter().getCount() == 2);
		JSONArray comments = JSON.parseArray(feed(f, me).getString("userComment"));
		// The new comment is stored second, after the existing one.
		assertEquals("好香[f:002]", comments.getJSONObject(1).getString("commentDetail"));

		idle();
		// Tapping the first comment makes the box a reply: the hint names its author, and the next
		// send stores that comment's commentId as commentedId.
		clickItem(thread, 0);
		assertEquals("回复姑姑:", box.getHint().toString());
		box.setText("我也来");
		c.findViewById(R.id.btn_chat_send).performClick();
		StandIn.await("the reply in the thread", () -> thread.getAdapter().getCount() == 3);
		comments = JSON.parseArray(feed(f, me).getString("userComment"));
		assertEquals(comments.getJSONObject(0).getIntValue("commentId"), comments.getJSONObject(2).getIntValue("commentedId"));
		idle();
		// The reply's name line puts three spaces on each side of 回复 between replier and
		// replied-to.
		assertEquals("小刚   回复   姑姑", text(thread.getAdapter().getView(1, null, thread), R.id.txt_name2));

		c.findViewById(R.id.txt_praise).performClick();
		c.findViewById(R.id.imageView_chat_yuyin).performClick();
		// Switching to voice and holding record two seconds sends a comment on its own, with no
		// send tap.
		press(c.findViewById(R.id.btn_record), 2);
		StandIn.await("the voice comment in the thread", () -> thread.getAdapter().getCount() == 4);
		JSONObject voice = JSON.parseArray(feed(f, me).getString("userComment")).getJSONObject(3);
		assertEquals("S", voice.getString("resourceType"));
		// A voice comment after the reply carries commentedId 0, so the reply target does not
		// stick.
		assertEquals(0, voice.getIntValue("commentedId"));
		assertTrue(voice.getIntValue("voiceduration") >= 2);
		// The feed row's comment count follows the thread's four comments.
		StandIn.await("the feed's count", () -> "4".equals(text(row(list(feed), "今天包饺子"), R.id.tv_comments_count)));
	}

	@Test
	public void aBracketBeforeAFaceShowsInTheFeedAndItsComments() {
		Who me = user("小兰"), kin = user("二姨");
		family(me, "兰家", kin);
		// The stored content holds a closing bracket before a face code.
		post(kin, "第1]条[f:001]", "");
		FamilyActivity feed = openFeed(me);
		row(list(feed), "第1]条").findViewById(R.id.rl_comments).performClick();
		CommentActivity c = StandIn.next(feed);
		// The detail screen keeps the words before the face, bracket included.
		assertTrue(text(c.getWindow().getDecorView(), R.id.tv_content).startsWith("第1]条"));
	}

	@Test
	public void picturesPageLikeCommentInDrawerAndTag() {
		Who me = user("阿芳"), kin = user("舅舅");
		family(me, "亲戚", kin);
		int f = post(kin, "新年照片", pictures(kin, 2));
		// The second picture's attachId, used to check that likes, comments and tags land on that
		// picture.
		int second = JSON.parseArray(feed(f, me).getString("userFeedAttach")).getJSONObject(1).getIntValue("attachId");
		FamilyActivity feed = openFeed(me);
		// The post is favorited on the feed first; after returning from the picture screen the
		// star must still show.
		row(list(feed), "新年照片").findViewById(R.id.rl_collection).performClick();
		StandIn.await("the favorite", () -> feed(f, me).getIntValue("favid") > 0);
		ViewPager inRow = (ViewPager) row(list(feed), "新年照片").findViewById(R.id.viewpager_photo);
		// Tapping the row's first picture opens the picture screen with both pictures as pages.
		page(inRow, 0).performClick();
		PictureActivity pic = StandIn.next(feed);
		ViewPager pages = (ViewPager) pic.findViewById(R.id.viewpager_photodetail);
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		// Idling lays out the new current page before page() looks for it by position.
		idle();
		View page = page(pages, 1);

		page.findViewById(R.id.imageView_photodetail_zan).performClick();
		// The count shows 1 at once, while the stored praise with the second attachId is awaited.
		assertEquals("1", text(page, R.id.textView_photodetail_numdz));
		StandIn.await("the like", () -> feed(f, me).getString("feedPraise").contains("\"attachId\":" + second));
		// The row is re-bound after the answers arrive, so its favorite star reflects the stored
		// state.
		redrawn(list(feed));
		assertTrue(row(list(feed), "新年照片").findViewById(R.id.img_collection).isSelected());

		page.findViewById(R.id.imageView_photodetail_pinglun).performClick();
		StandIn.await("the drawer", () -> pic.findViewById(R.id.editText_txtlayout) != null);
		// The drawer opens in voice mode; this switches it to text input.
		pic.findViewById(R.id.image_yuyinlayout_write).performClick();
		((EditText) pic.findViewById(R.id.editText_txtlayout)).setText("真漂亮");
		pic.findViewById(R.id.btn_txtlayout_send).performClick();
		StandIn.await("the comment", () -> feed(f, me).getString("userComment").contains("真漂亮"));
		// The drawer comment is stored on the second picture, not on the post.
		assertEquals(second, JSON.parseArray(feed(f, me).getString("userComment")).getJSONObject(0).getIntValue("attachId"));
		assertTrue(StandIn.screen(pic), StandIn.screen(pic).contains("真漂亮"));

		page.findViewById(R.id.img_label).performClick();
		LabelEditActivity label = StandIn.next(pic);
		View image = label.findViewById(R.id.img_edit);
		// A tap at 120,80 on the picture chooses where a new tag goes.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 80, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, 80, 0));
		image.performClick();
		label.findViewById(R.id.ibtn_label).performClick();
		((EditText) label.findViewById(R.id.et_input)).setText("海边");
		// Once a label name is typed, the cancel button reads 确定 and saves the tag.
		assertEquals("确定", text(label.getWindow().getDecorView(), R.id.tv_cancel));
		label.findViewById(R.id.tv_cancel).performClick();
		label.findViewById(R.id.ibtn_person).performClick();
		((EditText) label.findViewById(R.id.et_input)).setText("舅舅");
		label.findViewById(R.id.tv_cancel).performClick();
		idle();
		ViewGroup tags = (ViewGroup) label.findViewById(R.id.tag_imageview);
		// n is the tag count and w the width of the newest tag, the person tag.
		int n = tags.getChildCount(), w = tags.getChildAt(n - 1).getWidth();
		// A tap without movement on the newest tag flips it: none is added, and its right edge
		// lands at x 195, so its left is 195 minus w.
		gesture(tags, 121, 81, 121, 81);
		idle();
		View flipped = tags.getChildAt(n - 1);
		assertEquals(n, tags.getChildCount());
		assertEquals(195 - w, flipped.getLeft());
		assertEquals(R.anim.animation_tag_front1, shadowOf(((ImageView) flipped.findViewById(R.id.iv_tag_front)).getDrawable()).getCreatedFromResId());
		// The drag starts 1 px inside the tag's left edge and moves 40 px right, so the left goes
		// from 195 minus w to 235 minus w.
		gesture(tags, 196 - w, 81, 216 - w, 81, 236 - w, 81, 236 - w, 81, 236 - w, 81);
		assertEquals(flipped, tags.getChildAt(n - 1));
		assertEquals(235 - w, flipped.getLeft());
		label.findViewById(R.id.tv_complete).performClick();
		StandIn.await("the tag", () -> feed(f, me).getString("pictureLabel").contains("海边"));
		JSONObject tag = JSON.parseArray(feed(f, me).getString("pictureLabel")).getJSONObject(0);
		assertEquals(second, tag.getIntValue("attachId"));
		// The stored label_left is 120, the x of the first tap, though the tag was later moved on
		// screen.
		assertEquals(120, tag.getIntValue("label_left"));
		assertTrue(label.isFinishing());
	}

	@Test
	public void aReplyInThePictureDrawerLeavesTheNextCommentPlain() {
		Who me = user("阿美"), kin = user("表哥");
		family(me, "表亲", kin);
		int f = post(kin, "春游", pictures(kin, 1));
		// The only picture's attachId; the existing comment is made on that picture so it shows in
		// the drawer.
		int attach = JSON.parseArray(feed(f, me).getString("userFeedAttach")).getJSONObject(0).getIntValue("attachId");
		comment(kin, f, attach, 0, "好看");
		FamilyActivity feed = openFeed(me);
		page((ViewPager) row(list(feed), "春游").findViewById(R.id.viewpager_photo), 0).performClick();
		PictureActivity pic = StandIn.next(feed);
		page((ViewPager) pic.findViewById(R.id.viewpager_photodetail), 0)
				.findViewById(R.id.imageView_photodetail_pinglun).performClick();
		StandIn.await("the drawer", () -> pic.findViewById(R.id.editText_txtlayout) != null);
		ViewGroup thread = (ViewGroup) pic.findViewById(R.id.layout_menuphotodetail_comment);
		StandIn.await("the comment", () -> thread.getChildCount() == 1);
		// Tapping the drawer's comment makes the next text a reply to it.
		thread.getChildAt(0).performClick();
		pic.findViewById(R.id.image_yuyinlayout_write).performClick();
		EditText box = (EditText) pic.findViewById(R.id.editText_txtlayout);
		box.setText("谢谢");
		pic.findViewById(R.id.btn_txtlayout_send).performClick();
		StandIn.await("the reply", () -> feed(f, me).getString("userComment").contains("谢谢"));
		box.setText("再来");
		pic.findViewById(R.id.btn_txtlayout_send).performClick();
		StandIn.await("the comment after it", () -> feed(f, me).getString("userComment").contains("再来"));
		JSONArray comments = JSON.parseArray(feed(f, me).getString("userComment"));
		// The first send replies to the existing comment, but the second, with no new tap, goes
		// out with commentedId 0.
		assertEquals(comments.getJSONObject(0).getIntValue("commentId"), comments.getJSONObject(1).getIntValue("commentedId"));
		assertEquals(0, comments.getJSONObject(2).getIntValue("commentedId"));
	}

	@Test
	public void searchByWordsTimeLabelAndFamilyThenLikeAndFavorite() {
		Who me = user("小李"), kin = user("外婆"), mate = user("同事");
		// The home family's id is kept to check the search request's familyIds.
		int home = family(me, "李家", kin);
		family(me, "单位", mate);
		// Only this post matches all three filters. The next has the word but no label, and the
		// one after is in the family tapped off below.
		int hit = post(kin, "外婆去旅行了", "", "feedLabel", "2,", "labelName", "旅行,");
		post(kin, "外婆在家旅行", "");
		post(mate, "同事去旅行", "", "feedLabel", "2,", "labelName", "旅行,");
		FamilyActivity feed = openFeed(me);
		feed.findViewById(R.id.img_search).performClick();
		SearchNewsActivity search = StandIn.next(feed);
		HorizontalListView families = (HorizontalListView) search.findViewById(R.id.lv_family);
		StandIn.await("the families", () -> families.getChildCount() == 2);
		StandIn.await("the labels", () -> chip(search, R.id.flowlayout_searchnews, "旅行") != null);
		((EditText) search.findViewById(R.id.editText_searchnews)).setText("旅行");
		// The one-month choice goes out as timelimit 1.
		search.findViewById(R.id.text_onemonth).performClick();
		chip(search, R.id.flowlayout_searchnews, "旅行").performClick();
		// Tapping the work family's item leaves only the home family's id in the request.
		for (int i = 0; i < families.getChildCount(); i++)
			if ("单位".equals(text(families.getChildAt(i), R.id.tv_family)))
				clickItem(families, i);
		search.findViewById(R.id.txt_searchnews_find).performClick();
		// peek leaves the started intent queued, so StandIn.next can still open the results from
		// it.
		Intent asked = shadowOf(search).peekNextStartedActivity();
		assertEquals(String.valueOf(home), asked.getStringExtra("familyIds"));
		assertEquals("1", asked.getStringExtra("timelimit"));
		assertEquals("2", asked.getStringExtra("labelId"));
		SearchNewsResultActivity result = StandIn.next(search);
		ListView found = list(result);
		// One row, though three posts contain the word.
		StandIn.await("the results", () -> rows(found) == 1);
		View r = row(found, "外婆去旅行了");

		r.findViewById(R.id.rl_collection).performClick();
		StandIn.await("the favorite", () -> r.findViewById(R.id.img_collection).isSelected());
		r.findViewById(R.id.rl_praise).performClick();
		StandIn.await("the like", () -> "1".equals(text(r, R.id.tv_praise_count)));
		assertEquals(1, feed(hit, me).getIntValue("praiseCount"));
		assertTrue(feed(hit, me).getIntValue("favid") > 0);
		// After a redraw, the result row still shows both the favorite and the like.
		redrawn(found);
		assertTrue(row(found, "外婆去旅行了").findViewById(R.id.img_collection).isSelected());
		assertTrue(row(found, "外婆去旅行了").findViewById(R.id.img_praise).isSelected());
	}

	@Test
	public void newsShowOnHomeInFeedAndInMessages() {
		Who me = user("小王"), kin = user("二姨");
		family(me, "王家", kin);
		int f = post(me, "我家的猫", "");
		// A comment and a like from kin on my post make two news items for me.
		comment(kin, f, 0, 0, "好可爱");
		StandIn.post("/information/addOrRemoveFeedPraise.action", "userId", String.valueOf(kin.id), "feedId",
				String.valueOf(f), "attachId", "0", "resType", "1", "tag", "add", "newUserId", String.valueOf(me.id));
		MainActivity main = home(me);
		View dot = main.findViewById(R.id.family_remind);
		// The home's other requests are awaited as well, so the dot is checked after all answers
		// are in.
		StandIn.await("the unread dot, the home's requests answered",
				() -> StandIn.answered() && dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.radiobutton_family).performClick();
		FamilyActivity feed = StandIn.next(main);
		// Opening the feed hides the home's dot, and the feed header's count shows 2.
		StandIn.await("the dot gone", () -> dot.getVisibility() == View.GONE);
		TextView count = (TextView) feed.findViewById(R.id.txt_shu);
		assertEquals("2", count.getText().toString());
		ListView l = list(feed);
		StandIn.await("the feed's list", () -> l.getAdapter() != null);
		// Looks for the header holding this same count view, by identity, and taps it to open the
		// news list.
		for (int i = 0; i < l.getHeaderViewsCount(); i++) {
			View header = l.getAdapter().getView(i, null, l);
			if (header.findViewById(R.id.txt_shu) == count)
				header.performClick();
		}
		MessageActivity news = StandIn.next(feed);
		ListView items = (ListView) news.findViewById(R.id.listView_message);
		StandIn.await("the news", () -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
		idle();
		assertTrue(StandIn.screen(news).contains("二姨"));
		// a plain comment drawn in a row that showed a voice reply drops the reply line
		MessageAdapter older = new MessageAdapter(JSON.parseArray("[{addTime:'2024-05-01 10:00:00',feed:'',praise:'',"
				+ "comment:'[{commentedId:1,commentedName:\"二姨\",resourceType:\"S\"}]'},{addTime:'2024-05-01 10:00:00',"
				+ "feed:'',praise:'',comment:'[{resourceType:\"0\",commentDetail:\"好可爱\"}]'}]", NewsMessage.class), news);
		// A view first drawn for a voice reply, position 0, is reused for a plain comment,
		// position 1; the reply line must be hidden.
		View plain = older.getView(1, older.getView(0, null, items), items);
		assertEquals(View.GONE, plain.findViewById(R.id.txt_huifu).getVisibility());
		// Opening the news clears the unread count kept by StandIn.
		assertEquals("0", StandIn.post("/information/selectUserNewsCount.action", "userId", String.valueOf(me.id)));
		news.onBackPressed();
		// Going back also resets HomeFragment's messageCount.
		assertEquals(0, HomeFragment.messageCount);
		assertTrue(news.isFinishing());
	}

	@Test
	public void myPostsListOpenLikeFavoriteDeleteAndSearch() {
		Who me = user("小周"), kin = user("表哥");
		family(me, "周家", kin);
		// Three posts of mine and one of kin; my posts list must show only the three.
		int spring = post(me, "春游的照片", pictures(me, 1));
		post(me, "一句心情", "");
		post(me, "春游回来了", "");
		post(kin, "表哥的春游", "");
		MainActivity main = home(me);
		main.findViewById(R.id.menu_history).performClick();
		PublishHistory history = StandIn.next(main);
		ListView l = (ListView) history.findViewById(R.id.listView_publishhistory);
		StandIn.await("my posts", () -> l.getAdapter().getCount() == 3);
		idle();
		assertTrue(StandIn.screen(history).contains("一句心情"));

		// Position 2 is the spring picture post, the first of the three posted.
		clickItem(l, 2);
		IntentForResult opening = shadowOf(history).getNextStartedActivityForResult();
		PublishHistoryDetail detail = (PublishHistoryDetail) StandIn.open(copy(opening.intent));
		StandIn.await("the post", () -> StandIn.screen(detail).contains("春游的照片"));
		detail.findViewById(R.id.rl_praise).performClick();
		StandIn.await("the like", () -> "1".equals(text(detail.getWindow().getDecorView(), R.id.tv_praise_count)));
		detail.findViewById(R.id.rl_collection).performClick();
		StandIn.await("the favorite", () -> detail.findViewById(R.id.img_collection).isSelected());
		assertEquals(1, feed(spring, me).getIntValue("praiseCount"));
		assertTrue(feed(spring, me).getIntValue("favid") > 0);
		detail.findViewById(R.id.tv_delete_history).performClick();
		// Two taps on delete remove the post; the detail screen finishes, and its result shrinks
		// the list to two.
		detail.findViewById(R.id.tv_delete_history).performClick();
		StandIn.await("the delete", detail::isFinishing);
		giveBack(history, opening, detail);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("", StandIn.post("/information/findUserFeedById.action", "feedId", String.valueOf(spring)));

		history.findViewById(R.id.imageView_publishhistory_search).performClick();
		SearchHistoryActivity search = StandIn.next(history);
		((EditText) search.findViewById(R.id.editText_searchhistory)).setText("春游");
		search.findViewById(R.id.txt_searchhistory_find).performClick();
		SearchNewsResultActivity result = StandIn.next(search);
		ListView found = list(result);
		// The history search finds only the remaining post of mine with the word; the deleted post
		// and kin's post are left out.
		StandIn.await("the results", () -> rows(found) == 1);
		assertNotNull(row(found, "春游回来了"));

		// The bean is built directly, with one empty image and empty lists, to open the picture
		// detail screen from a data extra.
		PublishHistoryBean post = new PublishHistoryBean();
		post.setPublishContent("春游的照片");
		post.setPublishDate("2024-05-01");
		post.setLabels("");
		post.setImgCount(1);
		post.setImgUrls(List.of(new ImgBean_History()));
		post.setCommentList(List.of());
		post.setPraiseList(List.of());
		Activity pics = StandIn.open(StandIn.intent(PublishHistoryPictureDetailActivity.class).putExtra("data", post));
		pics.findViewById(R.id.image_menu_uptotop).performClick();
		StandIn.await("the menu", () -> pics.findViewById(R.id.textView_menu_date) != null);
		// After recreation, as on rotation, the menu must come back showing the same date set on
		// the bean.
		Activity turned = StandIn.recreate(pics);
		StandIn.await("the menu after a rotation", () -> turned.findViewById(R.id.textView_menu_date) != null);
		assertEquals("2024-05-01", text(turned.getWindow().getDecorView(), R.id.textView_menu_date));
	}

	@Test
	public void favoritesListOpenEachKindAndRemove() {
		Who me = user("小赵"), kin = user("叔叔");
		family(me, "赵家", kin);
		int f = post(kin, "叔叔的新车", "");
		// Four favorites of four kinds: a post, text T, voice S, and a 40-by-30 photo P. Both
		// lists show them newest first.
		favorite(me, "feedId", String.valueOf(f));
		favorite(me, "feedId", "0", "referUser", String.valueOf(kin.id), "favoriteType", "T", "favoriteContent", "记得带伞");
		favorite(me, "feedId", "0", "referUser", String.valueOf(kin.id), "favoriteType", "S", "voiceduration", "3",
				"favoriteContent", upload("v.amr", "#!AMR\n".getBytes()));
		favorite(me, "feedId", "0", "referUser", String.valueOf(kin.id), "favoriteType", "P", "favoriteContent",
				upload("p.jpg", jpeg(40, 30)));
		MainActivity main = home(me);
		main.findViewById(R.id.menu_collect).performClick();
		CollectionActivity c = StandIn.next(main);
		ListView l = (ListView) c.findViewById(R.id.collection_activity_listview);
		// Screen position 3 is the post, 2 the text, 1 the voice and 0 the photo.
		StandIn.await("my favorites", () -> l.getAdapter() != null && l.getAdapter().getCount() == 4);
		idle();
		assertTrue(StandIn.screen(c).contains("记得带伞"));
		assertTrue(StandIn.screen(c).contains("叔叔的新车"));

		clickItem(l, 3);
		PublishHistoryDetail post = (PublishHistoryDetail) StandIn.open(copy(
				shadowOf(c).getNextStartedActivityForResult().intent));
		StandIn.await("the post", () -> StandIn.screen(post).contains("叔叔的新车"));
		// The favorited post is someone else's, so its delete button is INVISIBLE.
		assertEquals(View.INVISIBLE, post.findViewById(R.id.tv_delete_history).getVisibility());

		clickItem(l, 2);
		Activity text = StandIn.next(c);
		assertTrue(StandIn.screen(text).contains("记得带伞"));

		clickItem(l, 1);
		Activity voice = StandIn.next(c);
		assertTrue(StandIn.screen(voice).contains("3''"));
		// Tapping the voice downloads the clip into the voice folder under its stored
		// favoriteContent path; index 1 is the voice, since the query also lists newest first.
		voice.findViewById(R.id.ll_voice).performClick();
		JSONObject s = JSON.parseArray(StandIn.post("/userFavorite/queryUserFavorite.action", "userId",
				String.valueOf(me.id))).getJSONObject(1);
		File clip = new File(Environment.getExternalStorageDirectory(), "norvolor/MicroMsg/voice/file/"
				+ s.getString("favoriteContent"));
		StandIn.await("the voice clip", clip::exists);

		clickItem(l, 0);
		Activity photo = StandIn.next(c);
		ImageView shown = (ImageView) photo.findViewById(R.id.img_photo);
		// The photo is checked to be the uploaded one by its 40-pixel width.
		StandIn.await("the photo", () -> shown.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
		shown.performClick();
		assertEquals(ChatPhotoShowActivity.class.getName(), shadowOf(photo).getNextStartedActivity().getComponent()
				.getClassName());

		// Adapter position 3 maps to a child index by subtracting the first visible position.
		View n = l.getChildAt(3 - l.getFirstVisiblePosition());
		n.findViewById(R.id.item_collection_listview_t_s_p_delete).performClick();
		// Two taps remove the post's favorite, and the post's favid falls back to 0.
		n.findViewById(R.id.item_collection_listview_t_s_p_delete).performClick();
		StandIn.await("the removed row", () -> l.getAdapter().getCount() == 3);
		assertEquals(0, feed(f, me).getIntValue("favid"));

		// the text alone goes; the voice and the photo (feedId 0 as well) stay
		View t = l.getChildAt(2 - l.getFirstVisiblePosition());
		t.findViewById(R.id.item_collection_listview_t_delete).performClick();
		t.findViewById(R.id.item_collection_listview_t_delete).performClick();
		StandIn.await("the removed text", () -> l.getAdapter().getCount() == 2);
		JSONArray left = JSON.parseArray(StandIn.post("/userFavorite/queryUserFavorite.action", "userId",
				String.valueOf(me.id)));
		assertEquals(2, left.size());
		// Favorites left are P and S, newest first, so removing by a text favorite with feedId 0
		// touched no other kind.
		assertEquals("PS", left.getJSONObject(0).getString("favoriteType") + left.getJSONObject(1).getString("favoriteType"));
	}

	// ------------------------------------------------------------------ helpers

	public static Who user(String nick) {
		// Registers a fresh phone number, then logs in with the MD5 of the password. The first
		// object of the answer gives the numeric id.
		String phone = Users.newPhone();
		Users.register(phone, PW, nick);
		JSONObject info = JSON.parseArray(StandIn.post("/users/clientUserLogin.action", "phone", phone, "password",
				MD5Util.MD5(PW))).getJSONObject(0);
		return new Who(phone, nick, info.getIntValue("id"));
	}

	/** A family made by its head, the others invited and accepting. */
	public static int family(Who head, String name, Who... others) {
		// The family's picture is uploaded first; the create action answers the new family id as
		// text.
		int id = Integer.parseInt(StandIn.post("/familyAction/createFamily.action", "userID", String.valueOf(head.id),
				"familyName", name, "pictureURL", upload("family.jpg", jpeg(32, 32))));
		for (Who o : others) {
			// Each invite must be answered with 1.
			assertEquals("1", StandIn.post("/userFamilyInviteAction/userInvite.action", "userId", String.valueOf(o.id),
					"inviter", String.valueOf(head.id), "inviterName", head.nick, "familyId", String.valueOf(id)));
			JSONArray rows = JSON.parseArray(StandIn.post("/userFamilyApplyAction/findUserApplyAndInvite.action",
					"userId", String.valueOf(o.id)));
			// Only the invite for this family is accepted, with inviteStatus 2; a user's invites
			// to other families are left alone.
			for (int i = 0; i < rows.size(); i++)
				if (rows.getJSONObject(i).getIntValue("familyId") == id)
					StandIn.post("/userFamilyInviteAction/userInvitePassOrNoPass.action", "inviteId",
							rows.getJSONObject(i).getString("inviteId"), "inviteStatus", "2");
		}
		return id;
	}

	/** A post made as PublishNewsActivity sends it, for all the author's families; its feedId. */
	public static int post(Who u, String content, String attachJson, String... more) {
		List<String> kv = new ArrayList<String>();
		// The default pairs come first and the extras after, so a caller can add label fields;
		// visibleRange G is the all-families choice.
		String[] base = { "userId", String.valueOf(u.id), "feedType", "1", "content", content, "userFeedAttach",
				attachJson, "feedLabel", "", "labelName", "", "address", "", "eventType", "", "visibleRange", "G",
				"userFeedScope", "" };
		for (String s : base)
			kv.add(s);
		for (String s : more)
			kv.add(s);
		StandIn.post("/information/addUserFeed.action", kv.toArray(new String[0]));
		// The first feed queryUserFeeds lists for the author is taken as the new post.
		JSONArray mine = JSON.parseArray(StandIn.post("/photo/queryUserFeeds.action", "userID", String.valueOf(u.id)));
		return mine.getJSONObject(0).getIntValue("feedId");
	}

	/** The attachment JSON of pictures uploaded to the stand-in. */
	public static String pictures(Who u, int count) {
		JSONArray a = new JSONArray();
		for (int i = 0; i < count; i++) {
			// An ordered JSONObject keeps the fields in the order they are put.
			JSONObject o = new JSONObject(true);
			o.put("tag", "");
			o.put("userId", String.valueOf(u.id));
			o.put("attachOrder", String.valueOf(i));
			o.put("address", "");
			o.put("involved", "");
			o.put("pwidth", "64");
			o.put("pheight", "48");
			o.put("resourceType", "P");
			// Each picture is its own 64-by-48 upload; its path becomes resourceUrl.
			o.put("resourceUrl", upload("p" + i + ".jpg", jpeg(64, 48)));
			o.put("voiceduration", "0");
			a.add(o);
		}
		return a.toJSONString();
	}

	/** A post as its viewer gets it from findUserFeedById. */
	public static JSONObject feed(int feedId, Who viewer) {
		// With the viewer's userId, the answer carries that viewer's praise and favid.
		return JSON.parseObject(StandIn.post("/information/findUserFeedById.action", "feedId", String.valueOf(feedId),
				"userId", String.valueOf(viewer.id)));
	}

	public static MainActivity home(Who u) {
		return Users.login(u.phone, PW);
	}

	/** Home's family button opens the feed. */
	public static FamilyActivity openFeed(Who u) {
		MainActivity main = home(u);
		main.findViewById(R.id.radiobutton_family).performClick();
		return StandIn.next(main);
	}

	public static ListView list(Activity a) {
		// The inner ListView of the pull-to-refresh widget, which holds the rows, headers and
		// footers.
		return ((PullToRefreshListView) a.findViewById(R.id.listview_refresh)).getRefreshableView();
	}

	/** The rows of a list without its header and footer views. */
	public static int rows(ListView l) {
		// No adapter counts as 0 rows. With 12 items, 1 header and 1 footer, this gives 10.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The shown row of a feed list whose text holds the given words (scrolls to it, waits for it). */
	public static View row(ListView l, String words) {
		View[] found = new View[1];
		int[] next = { 0 };
		StandIn.await("a row with " + words, () -> {
			// Each poll scans the visible rows' content text, and the last match on screen wins.
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView t = (TextView) l.getChildAt(i).findViewById(R.id.tv_content);
				if (t != null && t.getText().toString().contains(words))
					found[0] = l.getChildAt(i);
			}
			// Without a match it scrolls one position further each poll, wrapping by the item
			// count, so on 13 items the 14th poll is back at 0.
			if (found[0] == null && l.getCount() > 0)
				l.setSelection(next[0]++ % l.getCount());
			return found[0] != null;
		});
		return found[0];
	}

	/** One finger's touch points (x, y pairs): down at the first, moves, up at the last. */
	static void gesture(View v, int... xy) {
		long t = SystemClock.uptimeMillis();
		// Takes x,y pairs, so the count must be even. The first pair is down, the last up, and any
		// between are moves; all share one event time.
		for (int i = 0; i < xy.length; i += 2)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
	}

	/** A person's slow upward drag over a list: it scrolls on, then comes to rest. */
	public static void drag(View l) {
		long t = SystemClock.uptimeMillis();
		// Starts at 80% of the height, moves up 50 px every 100 ms for ten steps, and lifts 500 px
		// above the start after 1100 ms.
		float x = l.getWidth() / 2f, y = l.getHeight() * 0.8f;
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 50, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - 500, 0));
		idle();
	}

	/** The list drawn again once the screen's requests have come back. */
	public static void redrawn(ListView l) {
		// Waits for the screen's requests to be answered, then re-binds the wrapped adapter so the
		// rows show the stored state.
		StandIn.await("the answers", StandIn::answered);
		((BaseAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		idle();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A comment on a post (attachId 0) or on one of its pictures; the stand-in sets resType from attachId. */
	public static void comment(Who u, int feedId, int attachId, int commentedId, String text) {
		// commentType 1 and the given commentedId; 0 for commentedId makes a plain comment, not a
		// reply.
		StandIn.post("/information/addUserComment.action", "userId", String.valueOf(u.id), "feedId",
				String.valueOf(feedId), "attachId", String.valueOf(attachId), "commentedId", String.valueOf(commentedId),
				"commentType", "1", "commentDetail", text);
	}

	public static void favorite(Who u, String... kv) {
		// The viewer's userId is put first, followed by the given pairs; the add action must
		// answer a positive number.
		String[] all = new String[kv.length + 2];
		all[0] = "userId";
		all[1] = String.valueOf(u.id);
		System.arraycopy(kv, 0, all, 2, kv.length);
		assertTrue(Integer.parseInt(StandIn.post("/userFavorite/addUserFavorite.action", all)) > 0);
	}

	/** An intent as the system hands it on: through a parcel, so the receiver gets its own copies. */
	public static Intent copy(Intent i) {
		Parcel p = Parcel.obtain();
		// Writing and then rewinding to 0 before reading is needed, or the read would start past
		// the written data.
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent c = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return c;
	}

	/** Hands a finished screen's result back to the screen that started it for one. */
	public static void giveBack(Activity to, IntentForResult started, Activity from) {
		Intent data = shadowOf(from).getResultIntent();
		// The result is sent back against the intent the screen was started with, and any data
		// goes through a parcel copy.
		shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), data == null ? null : copy(data));
		idle();
	}

	/** A label chip (by its text) in a flow layout. */
	public static View chip(Activity a, int layout, String text) {
		ViewGroup g = (ViewGroup) a.findViewById(layout);
		// The first TextView child with exactly this text; null while the labels have not arrived,
		// which callers await.
		for (int i = 0; i < g.getChildCount(); i++)
			if (g.getChildAt(i) instanceof TextView && text.equals(((TextView) g.getChildAt(i)).getText().toString()))
				return g.getChildAt(i);
		return null;
	}

	/** The page view of a view pager at a position (laid out side by side). */
	public static View page(ViewPager pager, int position) {
		// Idles first so the pages are laid out. At width 480, page 1 is the child whose left is
		// 480.
		idle();
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == position * pager.getWidth())
				return pager.getChildAt(i);
		fail("no page " + position);
		return null;
	}

	public static void idle() {
		// Runs every task queued on the main looper, including answers already posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Holds a record button pressed until the recording's clock (the app counts real seconds) shows the seconds. */
	public static void press(View v, int seconds) {
		long t = SystemClock.uptimeMillis();
		// Presses, then lets 150 ms pass so the press takes hold before the clock is watched.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		TextView clock = (TextView) v.getRootView().findViewById(R.id.re_time);
		// The clock reads minutes and seconds as 00:SS, so only counts below 60 match; 2 gives
		// 00:02.
		String shown = String.format("00:%02d", seconds);
		StandIn.await("the recording's clock at " + shown, () -> shown.equals(clock.getText().toString()));
		t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	public static void clickItem(AdapterView<?> list, int position) {
		// The item must be on screen, since its child is found by subtracting the first visible
		// position.
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(child, position, list.getItemIdAtPosition(position));
	}

	/** Photos in the device's camera folder, listed in its picture store. */
	public static File photos(String... names) {
		// Each name becomes an 80-by-60 picture in the camera folder and is added to the gallery's
		// path list, which the picker reads.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		for (String n : names) {
			File f = new File(dir, n);
			try (OutputStream out = new FileOutputStream(f)) {
				out.write(jpeg(80, 60));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			Photos.Gallery.PATHS.add(f.getAbsolutePath());
		}
		return dir;
	}

	public static byte[] jpeg(int w, int h) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A new RGB image is all black; only its size matters to the tests.
			ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores a file in the stand-in as UploadServlet does for one file; its path. */
	public static String upload(String name, byte[] data) {
		try {
			// The boundary is made from nanoTime, so it is unlikely to appear inside the image
			// bytes.
			String boundary = "----feed" + System.nanoTime();
			HttpURLConnection c = (HttpURLConnection) new URL(Setting.BASE_URL + "/UploadServlet").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = c.getOutputStream();
			// A single part named file carries the bytes, and the closing boundary ends the body.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			// The whole answer body is the stored file's path, which posts and favorites then
			// refer to.
			String path = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return path;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
