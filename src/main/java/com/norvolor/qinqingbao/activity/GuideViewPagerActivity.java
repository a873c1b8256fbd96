/*
 * Runs a six-page swipeable introduction that ends by opening LoginActivity and finishing itself.
 * A ViewPager shows pages inflated up front, while a row of six indicator images marks the
 * selected page. Selecting the fourth page starts a loop between the update Runnable and the
 * handler, which moves a highlight across four images on that page; the neighbouring pages cancel
 * it. On the last page, login opens on a tap, on a leftward fling of a third of the screen width,
 * or after a three-second timeout. The shared isTimeOut flag lets a fling or tap suppress that
 * timeout.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;

import java.util.ArrayList;

public class GuideViewPagerActivity extends Activity {

	private ViewPager mViewPager;
	private ArrayList<View> views;
	private ImageView mImageView0;
	private ImageView mImageView1;
	private ImageView mImageView2;
	private ImageView mImageView3;
	private ImageView mImageView4;
	private ImageView mImageView5;

	/**
	 * Index of the selected page, set in onPageSelected and read by the fling handler to tell
	 * whether the user is on the last page.
	 */
	private int currentItem;
	private GestureDetector gestureDetector;
	/**
	 * Minimum horizontal fling distance in pixels, a third of the screen width; on a
	 * 1080-pixel-wide display it is 360.
	 */
	private int flaggingWidth;
	/**
	 * Starts true so the last page arms the auto-advance timeout; once a fling or tap on the last
	 * page clears it, the timeout neither arms nor fires again.
	 */
	private boolean isTimeOut = true;

	private int currIndex = 0;
	
	private View view6;
	
	private ImageView img_v1,img_v2,img_v3,img_v4;
	View view4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getApplication().addActivity(this);
		gestureDetector = new GestureDetector(new GuideViewTouch());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		flaggingWidth = dm.widthPixels / 3;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Runs before setContentView because window features can't be requested once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_view_pager);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mImageView0 = (ImageView) findViewById(R.id.mImageView0);
		mImageView1 = (ImageView) findViewById(R.id.mImageView1);
		mImageView2 = (ImageView) findViewById(R.id.mImageView2);
		mImageView3 = (ImageView) findViewById(R.id.mImageView3);
		mImageView4 = (ImageView) findViewById(R.id.mImageView4);
		mImageView5 = (ImageView) findViewById(R.id.mImageView5);



		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.guide_view_01, null);
		View view2 = mLi.inflate(R.layout.guide_view_02, null);
		View view3 = mLi.inflate(R.layout.guide_view_03, null);
		view4 = mLi.inflate(R.layout.guide_view_04, null);
		View view5 = mLi.inflate(R.layout.guide_view_05, null);
		
		
		view6 = mLi.inflate(R.layout.guide_view_06, null);
		
		// The animation images live inside the fourth page, so they are looked up on view4 rather
		// than in the activity layout.
		img_v1 = (ImageView) view4.findViewById(R.id.img_v1);
		
		img_v2 = (ImageView) view4.findViewById(R.id.img_v2);
		img_v3 = (ImageView) view4.findViewById(R.id.img_v3);
		img_v4 = (ImageView) view4.findViewById(R.id.img_v4);
		
		// A tap anywhere on the last page opens login; onPageSelected later replaces this listener
		// with one that also clears isTimeOut.
		view6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuideViewPagerActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		views.add(view6);

		// Pages are inflated once and kept in views, so the adapter only attaches and detaches
		// them; the stored view doubles as the page key, which is why isViewFromObject compares by
		// identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			// Detaching leaves the view in the list, so the same instance is added again when the
			// pager recreates that position.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector reports a handled gesture (only a qualifying fling on the last page
		// returns true), the event is turned into a cancel so the pager and page views drop the
		// touch instead of also reacting to it.
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the animation tick posts itself again on every message: stop it with the guide
		handler.removeCallbacksAndMessages(null);
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		// On the last page, a long enough leftward horizontal fling opens the login screen
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Any fling on the last page clears isTimeOut, even one too short or in the wrong
			// direction to navigate.
			if (currentItem == views.size() - 1) {
				isTimeOut = false;
				// A fling counts only when it is mostly horizontal; e1.x - e2.x is positive for a
				// leftward swipe. With flaggingWidth 360, a start at x 900 and an end at 400 gives
				// 500, so login opens; a start at 400 and an end at 900 gives -500, which passes
				// the distance check but returns false.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())) {
					if (e1.getX() - e2.getX() <= -flaggingWidth
							|| e1.getX() - e2.getX() >= flaggingWidth) {
						if (e1.getX() - e2.getX() >= flaggingWidth) {
							Intent intent = new Intent(GuideViewPagerActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
							return true;
						} else {
							return false;
						}
					}
					return false;
				}
			}
			return false;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// Each case highlights the selected indicator and resets both neighbours, so a dot is
			// cleared when the page next to it becomes selected.
			currentItem = position;
			switch (position) {
			case 0:
				mImageView0.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_true));
				mImageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				break;
			case 1:
				mImageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_true));
				mImageView0.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				mImageView2.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				break;
			case 2:
				mImageView2.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_true));
				mImageView1.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				mImageView3.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				
				// Moving from the fourth page back to the third removes pending what-0 messages,
				// the kind update sends, to halt the highlight loop.
				handler.removeMessages(0);
				break;
			case 3:
				mImageView3.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_true));
				mImageView4.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				mImageView2.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				
				// Entering the fourth page starts the tick loop: update sends a message, and
				// handleMessage posts update again.
				handler.post(update);
				
				break;
			case 4:
				mImageView4.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_true));
				mImageView3.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				mImageView5.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				handler.removeMessages(0);
				break;
			case 5:
				mImageView5.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_true));
				mImageView4.setImageDrawable(getResources().getDrawable(
						R.drawable.guide_chose_false));
				break;
			default:
				break;
			}
			// Cancels any pending timeout on every page change, so leaving the last page within
			// three seconds stops the auto-advance.
			handler.removeMessages(1);
			if (position == views.size() - 1) {
				View view = views.get(position);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						isTimeOut = false;
						Intent intent = new Intent(GuideViewPagerActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
				// Arms the three-second timeout only if no fling or tap has cleared isTimeOut;
				// handleMessage checks the flag again when the timeout fires.
				if (isTimeOut) {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessageDelayed(msg, 3000);
				}
			}
			currIndex = position;
		}
	}
	
	/**
	 * Last tick count seen by handleMessage.
	 */
	int n=0;
	// Highlights one of the four images on the fourth page every 100 ticks; what == 1 is the auto-advance timeout
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
	        // Posting again first keeps the loop going for every message, including the what-1
	        // timeout message, until pending messages are removed.
	        handler.post(update);
			
			n=msg.arg1;
			// Integer division maps the tick count to one of four images: 0–99 gives 0, 150 gives
			// 1 and highlights the second image, and 300–399 gives 3; any higher quotient leaves
			// the images unchanged.
			switch (n/100) {
			case 0:
				img_v1.setImageResource(R.drawable.guide_page4_1_02);
				img_v2.setImageResource(R.drawable.guide_page4_2_01);
				img_v3.setImageResource(R.drawable.guide_page4_3_01);
				img_v4.setImageResource(R.drawable.guide_page4_4_01);
				break;
			case 1:
				img_v1.setImageResource(R.drawable.guide_page4_1_01);
				img_v2.setImageResource(R.drawable.guide_page4_2_02);
				img_v3.setImageResource(R.drawable.guide_page4_3_01);
				img_v4.setImageResource(R.drawable.guide_page4_4_01);
				break;
			case 2:
				img_v1.setImageResource(R.drawable.guide_page4_1_01);
				img_v2.setImageResource(R.drawable.guide_page4_2_01);
				img_v3.setImageResource(R.drawable.guide_page4_3_02);
				img_v4.setImageResource(R.drawable.guide_page4_4_01);
				break;
			case 3:
				img_v1.setImageResource(R.drawable.guide_page4_1_01);
				img_v2.setImageResource(R.drawable.guide_page4_2_01);
				img_v3.setImageResource(R.drawable.guide_page4_3_01);
				img_v4.setImageResource(R.drawable.guide_page4_4_02);
				break;
			default:
				break;
			}
			
			
			
			
			
			
			switch (msg.what) {
			
			
			
			case 1:
				// The timeout opens login only if isTimeOut is still true, so a tap or fling in
				// the meantime turns it into a no-op.
				if (isTimeOut) {
					Intent intent = new Intent(GuideViewPagerActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	// Animation tick: counts 1..400 and wraps back to 0
	Runnable update = new Runnable() {
		// The counter persists across runs because the same Runnable instance is posted each time.
		int i = 0;

		public void run() {
			i++;
			Message msg=handler.obtainMessage();
			msg.arg1=i;
			try {
				// The 10 ms sleep runs on the handler's thread, which is the main thread here, and
				// paces the cycle so that 400 ticks take at least four seconds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
			// The message is still queued when arg1 is reset, so the handler sees 0 instead of
			// 400, and the highlight returns to the first image as the count restarts.
			if(msg.arg1==400){
				i=0;
				msg.arg1=0;
			}
			
			
		}
	};
}
