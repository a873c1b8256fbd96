/*
 * Shows the pictures of one published entry in a swipeable full-screen pager with a bottom drawer
 * menu, starting at the page passed in the launching intent. onCreate reads the serialized entry
 * and start index, builds one page view per image, and hands them to the inner adapter, which
 * fills each page when the pager asks for it. Each page shows a zoomable image loaded at half the
 * screen width, counts of praises and comments matching that image's attachment id, and the entry
 * text. Opening the drawer installs a menu fragment for the current page, and closing it removes
 * that fragment.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.CommentInfo;
import com.norvolor.qinqingbao.bean.ImgBean_History;
import com.norvolor.qinqingbao.bean.PraisePictureInfo;
import com.norvolor.qinqingbao.bean.PublishHistoryBean;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.fragment.PublishHistoryPictureDetailMenuFragment;
import com.norvolor.qinqingbao.ui.HackyViewPager;
import com.norvolor.qinqingbao.ui.photoview.PhotoViewAttacher;
import com.norvolor.qinqingbao.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class PublishHistoryPictureDetailActivity extends Activity {

	/**
	 * Read once in onCreate; pages request their images at half this width.
	 */
	private int screenWidth;

	/**
	 * Prebuilt page views indexed by image position; the adapter reuses these instead of
	 * inflating, so the list must hold at least getImgCount entries.
	 */
	private List<View> views_pager;

	private HackyViewPager viewpager_publishhistorypicdetail;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;

	private PublishHistoryBean data = null;

	/**
	 * Page shown first, taken from the "index" extra.
	 */
	private int index_init;
	
	
	private RelativeLayout layout_fragmentmenu_container;
	
	/**
	 * Non-null only while the drawer menu is showing; the state listener creates it on open and
	 * clears it on close.
	 */
	private PublishHistoryPictureDetailMenuFragment fragment = null;
	private FragmentTransaction fmTran;
	
	private ImageView image_menu_uptotop;

	private MenuDrawer mMenuDrawer;

	
	/**
	 * The image URL is head + resource path + tail, with %d in tail replaced by the requested
	 * width.
	 */
	private String head = Setting.BASE_URL+"/fileDownload?path=/";
	private String tail = "&width=%d&fileType=image";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		
		
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM);
		mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		mMenuDrawer.setContentView(R.layout.activity_publishhistorypicturedetail);
		mMenuDrawer.setMenuView(R.layout.menu_photodetail);

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		// The launching intent must carry a bundle with the serialized entry under "data"; a
		// missing "index" reads as 0, the first page.
		data = (PublishHistoryBean) bundle.getSerializable("data");
		index_init = bundle.getInt("index");

		// Runs after the drawer's content view is set, since it looks up views in that layout.
		initViews();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();

		// One view per image, inflated up front so instantiateItem and destroyItem can address
		// pages by position.
		views_pager = new ArrayList<View>();
		for (int i = 0; i < data.getImgCount(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.item_viewpager_photodetail, null);
			views_pager.add(view);
		}
		adapter = new MyPagerAdapter();
		viewpager_publishhistorypicdetail.setAdapter(adapter);
		viewpager_publishhistorypicdetail.setCurrentItem(index_init);

		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// When the drawer reports state 1, the menu fragment is rebuilt for the page
				// currently showing, so it always refers to the picture on screen.
				if (newState == 1) {
					if (fragment != null) {
						fragment = null;
					}

					fragment = new PublishHistoryPictureDetailMenuFragment(
							PublishHistoryPictureDetailActivity.this, data,
							viewpager_publishhistorypicdetail
									.getCurrentItem());

					fmTran = getFragmentManager().beginTransaction();
					fmTran.replace(
							R.id.layout_fragmentmenu_container,
							fragment);
					// Kept off the back stack, so Back does not undo the menu swap.
					fmTran.disallowAddToBackStack();
					fmTran.commit();
				} else if (newState == MenuDrawer.STATE_CLOSED) {
					// The null check makes repeated close events harmless once the fragment is
					// gone.
					if (fragment != null) {
						fmTran = getFragmentManager()
								.beginTransaction();
						fmTran.disallowAddToBackStack();
						fmTran.detach(fragment);
						fmTran.remove(fragment);
						fragment = null;
						fmTran.commit();
					}
				}
			}

			@Override
			public void onDrawerSlide(float openRatio, int offsetPixels) {

			}
		});

		// Menu takes the screen height minus the status bar
		try {
			// Reads the status bar height resource id by reflection; for example a 1920 px display
			// with a 75 px status bar gives a 1845 px menu. If any caught exception occurs, the
			// trace is printed and the menu keeps its default size.
			Class<?> c = Class
					.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = field.getInt(obj);
			int sbar = getResources().getDimensionPixelSize(
					x);
			mMenuDrawer.setMenuSize(getWindowManager()
					.getDefaultDisplay().getHeight() - sbar);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		image_menu_uptotop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mMenuDrawer.toggleMenu();
			}
		});

	}

	private void initViews() {
		layout_fragmentmenu_container = (RelativeLayout) findViewById(R.id.layout_fragmentmenu_container);

		viewpager_publishhistorypicdetail = (HackyViewPager) findViewById(R.id.viewpager_publishhistorypicdetail);

		image_menu_uptotop = (ImageView) findViewById(R.id.image_menu_uptotop);
	}

	/**
	 * Click handler for the back image; other view ids are ignored.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_publishhistorypicdetail_back:
			finish();
			break;

		default:
			break;
		}

	}

	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Number of upcoming getItemPosition calls that should still report POSITION_NONE.
		 */
		private int mChildCount = 0;

		@Override
		public int getCount() {
			return data.getImgCount();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		@Override
		public void notifyDataSetChanged() {
			// Arms the counter before the pager re-queries positions, so current pages are
			// rebuilt. With 3 images, the next 3 getItemPosition calls return POSITION_NONE and
			// later ones fall back to the default.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the prebuilt view for this position; it must have no parent, which
			// destroyItem ensures by removing it.
			View view = views_pager.get(position);

			container.addView(view);

			ImgBean_History currentinfo = data.getImgUrls().get(position);
			
			final ImageView photo = (ImageView) view
					.findViewById(R.id.imageView_photodetailitem_show);

			// Adds pinch-zoom to the image; a new attacher is made each time the page is
			// instantiated.
			new PhotoViewAttacher(photo);

			// A screen width of 1080 puts width=540 in the URL; replaceAll treats "%d" as a
			// pattern, which matches that literal text.
			imageLoader.displayImage(head + currentinfo.getResUrl()+tail.replaceAll("%d", String.valueOf(screenWidth/2)),
					photo, options);

			
			TextView textView_photodetail_numdz = (TextView) view
					.findViewById(R.id.textView_photodetail_numdz);
			// Counts praises tied to this image's attachment id, skipping entries whose feed id is
			// 0.
			int count = 0;
			for (int i = 0; i < data.getPraiseList().size(); i++) {
				if (data.getPraiseList().get(i).getAttachid() == data
						.getImgUrls().get(position).getAttachID()
						&& data.getPraiseList().get(i).getFeedid() != 0) {
					count++;
				}
			}
			textView_photodetail_numdz.setText(count + "");
			ImageView imageZan = (ImageView) view
					.findViewById(R.id.imageView_photodetail_zan);
			TextView textView_photodetail_numpl = (TextView) view
					.findViewById(R.id.textView_photodetail_numpl);
			// Same rule for comments: matching attachment id and nonzero feed id.
			int count1 = 0;
			for (int i = 0; i < data.getCommentList().size(); i++) {
				if (data.getCommentList().get(i).getAttachID() == data
						.getImgUrls().get(position).getAttachID() && data.getCommentList().get(i).getFeedID() != 0) {
					count1++;
				}
			}
			textView_photodetail_numpl.setText(count1 + "");
			ImageView imageComment = (ImageView) view
					.findViewById(R.id.imageView_photodetail_pinglun);
			TextView textView_photodetail_tag = (TextView) view
					.findViewById(R.id.textView_photodetail_tag);

			String content = data.getPublishContent();
			// Renders the entry's text into the tag view through CommonUtils; every page shows the
			// same text.
			CommonUtils.setExpression(PublishHistoryPictureDetailActivity.this, content, textView_photodetail_tag);
			ImageView up = (ImageView) view
					.findViewById(R.id.imageView_photodetail_up);
			up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mMenuDrawer.toggleMenu();
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in views_pager for reuse when the page returns.
			container.removeView(views_pager.get(position));
		}

	}

	/**
	 * Assigned in onCreate before being set on the pager.
	 */
	private MyPagerAdapter adapter;


}
