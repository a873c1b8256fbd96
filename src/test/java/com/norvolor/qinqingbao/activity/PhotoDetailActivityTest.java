/*
 * Drives the photo detail pager to its second page and checks two things. A like is counted on the
 * photo that page shows. Saving an image that failed to load only toasts "图片加载失败，无法保存！！！". The
 * like is checked twice: through the page's counter and through the stored praiseCount of each
 * wall entry.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The photo detail's like and save on the page that shows. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	/** After paging on, a like goes to the photo shown; a photo that could not be loaded is not saved. */
	@Test
	public void likeAndSaveActOnThePageShown() {
		String[] me = Photos.user("翻页人");
		Photos.family(me[1], "翻页家");
		// The feed holds two pictures. The first path names an upload the test does not create;
		// the second is a real upload from Photos.upload(1).
		Photos.feed(me[1], "两张", Arrays.asList("upload/19700101/gone.jpg", Photos.upload(1).get(0)), "", "");
		Photos.Started detail = Photos.detail(me[0], 2);
		ViewPager pager = (ViewPager) detail.screen.findViewById(R.id.viewpager_photodetail);
		// Passing false switches pages without a smooth scroll, so page 1 is current at once.
		pager.setCurrentItem(1, false);
		View page = Photos.currentPage(pager);
		JSONArray wall = Photos.wallData(me[1]);

		page.findViewById(R.id.imageView_photodetail_zan).performClick();
		TextView likes = (TextView) page.findViewById(R.id.textView_photodetail_numdz);
		StandIn.await("the like", () -> "1".equals(likes.getText().toString()));
		// Wall entry 1 must have one like and entry 0 none. This proves the like followed the page
		// shown and not the first photo.
		assertEquals(1, Photos.photo(me[1], wall.getJSONObject(1).getIntValue("id")).getIntValue("praiseCount"));
		assertEquals(0, Photos.photo(me[1], wall.getJSONObject(0).getIntValue("id")).getIntValue("praiseCount"));

		// The loading indicator goes away once loading ends, here by failing. The long press is
		// made only after that, so the save sees a finished, failed load.
		StandIn.await("the photo to fail", () -> page.findViewById(R.id.img_photodetailitem_loading).getVisibility() == View.GONE);
		Photos.longPress(page.findViewById(R.id.imageView_photodetailitem_show));
		// The latest dialog is the menu that the long press opened; its save item is tapped.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.chat_image_save).performClick();
		assertEquals("图片加载失败，无法保存！！！", StandIn.lastToast());
	}
}
