/*
 * Shows a list of local photos in a full-screen swipeable pager, where the user can page through
 * them, delete the current one, and return the edited list to the caller. The list and the
 * starting index arrive as intent extras and are held in a static field that the adapter, the page
 * counter and the click handler all read and change. Each page decodes its bitmap from a file path
 * at a size picked from the image bounds and the screen size. Every exit path (back button,
 * tapping a photo, deleting the last photo) sets result code 2001 with the current list under
 * "list_image" and finishes.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.ui.HackyViewPager;
import com.norvolor.qinqingbao.ui.photoview.PhotoViewAttacher;
import com.norvolor.qinqingbao.utils.ImageFactoryUtil;
import com.norvolor.qinqingbao.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class BrowseImageActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ImageView mImageView;
	private LinearLayout container;
	private LayoutInflater inflater;
	private HackyViewPager viewPager;
	/**
	 * Static, so the list belongs to the class rather than to one activity instance, and every
	 * removal made here is what goes back in the result intent.
	 */
	private static List<ShowImage> listImage = null;
	private TextView page;
	private PhotoDetailPagerAdapter pagerAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = null;
	private ImageButton ibtn_back;
	private TextView delete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application object so it can track this activity alongside the app's
		// others.
		MyApplication.getApplication().addActivity(this);
		// The no-title feature is requested before setContentView, because window features must be
		// requested before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_browse_image);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// initView must run before initData, because initData writes the page counter that
		// initView looks up.
		initView();
		initData();
	}

	private void initView() {
		page = (TextView) findViewById(R.id.page);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		delete = (TextView) findViewById(R.id.delete);
		ibtn_back.setOnClickListener(click);
		delete.setOnClickListener(click);
	}

	private void initData() {
		listImage = new ArrayList<ShowImage>();
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Replaces the empty list made just above with the serialized "list" extra; a missing
		// extras bundle or "list" key would fail here or at the first size() call.
		listImage = (List<ShowImage>) data.getSerializable("list");
		viewPager = (HackyViewPager) this.findViewById(R.id.viewpager_chat);
		// Keeps up to two pages on each side of the current one alive, so at most five decoded
		// bitmaps exist at a time.
		viewPager.setOffscreenPageLimit(2);// 预加载
		pagerAdapter = new PhotoDetailPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(data.getInt("index"));
		// The counter is 1-based: with index 0 and four images it reads "1/4".
		page.setText((data.getInt("index") + 1) + "/" + listImage.size());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The counter is refreshed when a swipe starts settling, so it shows the page
				// being settled on rather than the one being dragged.
				if (state == viewPager.SCROLL_STATE_SETTLING) {
					page.setText((viewPager.getCurrentItem() + 1) + "/"
							+ listImage.size());
				}

			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Redraws the pager on every scroll step whenever the pager already exists.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (viewPager != null) {
			viewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Builds one zoomable image view per list entry and reads the shared static list directly for
	 * its count and items.
	 */
	public class PhotoDetailPagerAdapter extends PagerAdapter {
		/**
		 * Counts how many pages still have to be told to rebuild after a data change.
		 */
		private int mChildCount = 0;

		@Override
		public int getCount() {
			return listImage.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		/**
		 * Arms the rebuild counter with the current size before the pager starts asking about page
		 * positions.
		 */
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		/**
		 * For the next mChildCount queries after a change, POSITION_NONE makes the pager drop and
		 * rebuild each page; for example, after deleting one of three images the counter is 2, so
		 * two pages are rebuilt from the shortened list.
		 */
		@Override
		public int getItemPosition(Object object) {
			int result = 0;
			if (mChildCount > 0) {
				mChildCount--;
				result = POSITION_NONE;
			} else {
				result = super.getItemPosition(object);
			}
			return result;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.chat_photo_item,
					null);
			ImageView photo = (ImageView) view
					.findViewById(R.id.chat_photo_item);
			ShowImage file = listImage.get(position);

			// A bounds-only decode fills outWidth and outHeight without loading any pixels.
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(file.getPhotoPath(), newOpts);
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;

			WindowManager wm = getWindowManager();
			int screen_width = wm.getDefaultDisplay().getWidth();
			int screen_height = wm.getDefaultDisplay().getHeight();

			ViewGroup.LayoutParams lp = photo.getLayoutParams();

			// If the bounds decode could not read the file, width or height is not positive and
			// the page shows no bitmap.
			if (w > 0 && h > 0) {
				// An image counts as small only when it is below the screen size in both width and
				// height.
				if (w < screen_width && h < screen_height) {
					// 小图片

					if ((float) w / h < (float) screen_width / screen_height) {
						// 图片太瘦使用宽度优先填满
						lp.width = screen_width;
						// Integer math that keeps the image's aspect ratio: on a 1080x1920 screen
						// a 400x900 image (0.44 against 0.56) gets 1080 x 2430.
						lp.height = (screen_width * h / w);
					} else {
						// 正常情况处理
						lp.width = screen_width;
						lp.height = screen_height;
					}

					try {
						Bitmap b1 = ImageFactoryUtil.ratio_browseImage_publish(
								file.getPhotoPath(), lp.width, lp.height, 0);

						// A null bitmap leads to the same decode being run once more.
						if (b1 != null) {
							photo.setImageBitmap(b1);
							photo.setLayoutParams(lp);
						} else {
							b1 = ImageFactoryUtil.ratio_browseImage_publish(
									file.getPhotoPath(), lp.width, lp.height, 0);
							photo.setImageBitmap(b1);
							photo.setLayoutParams(lp);
						}
					} catch (OutOfMemoryError e) {
						// After an OutOfMemoryError the decode is tried again with a final
						// argument of 6 instead of 0; a second error leaves the page blank.
						try {
							Bitmap b1 = ImageFactoryUtil
									.ratio_browseImage_publish(file.getPhotoPath(),
											lp.width, lp.height, 6);
							photo.setImageBitmap(b1);
							photo.setLayoutParams(lp);
						} catch (OutOfMemoryError e2) {

						}
					}

				} else {
					// 大图片
					if ((float) w / h > (float) screen_width / screen_height) {
						// 图片较宽 使用宽度优先填满
						lp.width = screen_width;
						// A wide large image keeps its own height as the decode target, while the
						// width is capped at the screen width.
						lp.height = h;
					} else {
						// 正常情况处理
						lp.width = w;
						lp.height = screen_height;
					}
					try {
						Bitmap b1 = ImageFactoryUtil.ratio_browseImage_publish(
								file.getPhotoPath(), lp.width, lp.height, 0);

						if (b1 != null) {
							photo.setImageBitmap(b1);
							// In the large-image case, the layout size is reset to the full screen
							// once a bitmap is set, so the view always fills the screen.
							lp.width = screen_width;
							lp.height = screen_height;
							photo.setLayoutParams(lp);

						} else {
							b1 = ImageFactoryUtil.ratio_browseImage_publish(
									file.getPhotoPath(), lp.width, lp.height, 0);
							photo.setImageBitmap(b1);
							lp.width = screen_width;
							lp.height = screen_height;
							photo.setLayoutParams(lp);

						}
					} catch (OutOfMemoryError e) {

						try {
							Bitmap b1 = ImageFactoryUtil
									.ratio_browseImage_publish(file.getPhotoPath(),
											lp.width, lp.height, 6);

							photo.setImageBitmap(b1);
							lp.width = screen_width;
							lp.height = screen_height;
							photo.setLayoutParams(lp);

						} catch (OutOfMemoryError e1) {

						}

					}

				}

			}

			// Adds pinch-zoom handling to the image view.
			PhotoViewAttacher mAttacher = new PhotoViewAttacher(photo);
			mAttacher.canZoom();
			// Tapping a photo behaves like the back button and returns the current list.
			mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					Intent i = new Intent(BrowseImageActivity.this,
							PublishNewsActivity.class);
					i.putExtra("list_image", (Serializable) listImage);
					BrowseImageActivity.this.setResult(2001, i);
					finish();
				}
			});
			container.addView(view);
			return view;
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (viewPager != null) {
				viewPager.invalidate();
			}
		}
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_back:
				Intent i = new Intent(BrowseImageActivity.this,
						PublishNewsActivity.class);
				i.putExtra("list_image", (Serializable) listImage);
				BrowseImageActivity.this.setResult(2001, i);
				finish();
				break;
			case R.id.delete:			
				// With more than one image, the current one is removed and every page is rebuilt;
				// the pager stays on the same index, which now shows the next image.
				if (listImage.size()>1) {
					BrowseImageActivity.listImage.remove(viewPager.getCurrentItem());
					pagerAdapter.notifyDataSetChanged();
					page.setText((viewPager.getCurrentItem() + 1) + "/" + listImage.size());
				} else {
					// Removing the last image leaves the list empty, so the counter shows "n/0"
					// briefly before the empty list is returned and the activity closes.
					BrowseImageActivity.listImage.remove(viewPager.getCurrentItem());
					ToastUtil.showToast(BrowseImageActivity.this, "\u6ca1\u6709\u56fe\u7247\u4e86");
					page.setText((viewPager.getCurrentItem() + 1) + "/" + listImage.size());
					Intent ii = new Intent(BrowseImageActivity.this,
							PublishNewsActivity.class);
					ii.putExtra("list_image", (Serializable) listImage);
					BrowseImageActivity.this.setResult(2001, ii);
					finish();
				}
				break;
			}
		}
	};

}
