/*
 * Full-screen swipeable viewer for image URLs passed in the launching intent, opening at a given
 * page. A ViewPager built in code is the whole content view. The inner adapter inflates one page
 * per URL, loads it through Universal Image Loader with shared options, and finishes the activity
 * when the picture is tapped.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片浏览：extra "image_urls"（String[]）按页显示，从 "image_index" 开始
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private String[] urls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		// Null when the extra is absent; getCount then reports zero pages.
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// A placeholder shows while loading and on failure, images are cached in memory and on
		// disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.friends_sends_pictures_no)
				.showImageOnFail(R.drawable.friends_sends_pictures_no)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();

		ViewPager pager = new ViewPager(this);
		setContentView(pager);
		// The adapter must be set before setCurrentItem, since ViewPager ignores the index while
		// it has no adapter or no pages.
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(index);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by the very view that instantiateItem returned.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then added to the container, which is how PagerAdapter
			// expects pages to be attached.
			View view = getLayoutInflater().inflate(R.layout.chat_photo_item, null);
			ImageView photo = (ImageView) view.findViewById(R.id.chat_photo_item);
			ImageLoader.getInstance().displayImage(urls[position], photo, options);
			// 点击图片关闭
			photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager drops are removed here; without this, removed pages would pile up in
			// the container.
			container.removeView((View) object);
		}
	}
}
