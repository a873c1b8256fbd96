/*
 * Lets the user page through five seasonal backgrounds in a ViewPager and save one as their theme.
 * The page-change listener keeps currentPage, the title text and the pending
 * selectTheme/selectMenuTheme in step with the visible page. The previous/next buttons move the
 * pager rather than setting those fields themselves. Confirming writes both pending values to
 * SPUtil under keys suffixed with the logged-in user's phone, so each account keeps its own theme,
 * then closes the screen.
 */
package com.norvolor.qinqingbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.utils.SPUtil;

/**
 * 选择皮肤
 */
public class ThemeActivity extends Activity implements
		View.OnClickListener {
	private ViewPager viewpager;
	private ImageButton ibtn_back;
	private TextView tv_name;
	private RelativeLayout ibtn_pre;
	private RelativeLayout ibtn_next;
	private TextView tv_sure;
	private TextView tv_current_theme;
	/**
	 * Preview images shown in the pager; themesName, selectArr and menuTheme are parallel arrays
	 * indexed by the same page position, each holding five entries.
	 */
	private int[] themesArr = new int[] { R.drawable.background_home_1,R.drawable.background_chun,R.drawable.background_xia,R.drawable.background_qiu,R.drawable.background_dong};
	private String[] themesName = new String[]{"中国风","春•草","夏•海","秋•叶","冬•雪"};
	/**
	 * The value saved on confirm and compared with the stored theme comes from this array, not
	 * from themesArr, so a stored theme id matches an entry here.
	 */
	private int[] selectArr = new int[] { R.drawable.background_home, R.drawable.background_chun_1,R.drawable.background_xia_1,R.drawable.background_qiu_1,R.drawable.background_dong_1};
	private int[] menuTheme = new int[] {R.drawable.china_menu,R.drawable.spring_menu,R.drawable.summer_menu,R.drawable.autumn_menu,R.drawable.winter_menu};
	/**
	 * These defaults match page 0, so confirming without swiping saves the first theme.
	 */
	private int selectTheme = selectArr[0];
	private int selectMenuTheme = menuTheme[0];
	private int currentPage = 0;
	private Setting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);
		MyApplication.getApplication().addActivity(this);
		setting = new Setting(this);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_pre = (RelativeLayout) findViewById(R.id.ibtn_pre);
		ibtn_next = (RelativeLayout) findViewById(R.id.ibtn_next);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_current_theme = (TextView) findViewById(R.id.tv_current_theme);
		// The title for the starting page is set here because the listener below reacts only to
		// page changes.
		tv_name.setText(themesName[0]+"(1/5)");
		ibtn_back.setOnClickListener(this);
		ibtn_pre.setOnClickListener(this);
		ibtn_next.setOnClickListener(this);
		tv_sure.setOnClickListener(this);

		MyAdapter adapter = new MyAdapter();
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// SPUtil returns 0 when nothing is stored, so the "current" marker appears only
				// when a stored drawable id equals this page's selectArr entry.
				if(selectArr[position] == SPUtil.getInt(ThemeActivity.this, "theme_"+setting.getLoginInfo().getPhone(), 0)){
					tv_current_theme.setVisibility(View.VISIBLE);
				}else{
					tv_current_theme.setVisibility(View.INVISIBLE);
				}
				int index = position + 1;
				selectTheme = selectArr[position];
				selectMenuTheme = menuTheme[position];
				// For position 2 this shows "夏•海(3/5)"; the denominator is written as 5 to match
				// the array length.
				tv_name.setText(themesName[position]+"("+index+"/5)");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Same check as in onPageSelected, applied once for the starting page so the marker is
		// right before any swipe.
		tv_current_theme.setVisibility(selectArr[currentPage] == SPUtil.getInt(this, "theme_"+setting.getLoginInfo().getPhone(), 0) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.tv_sure:
			SPUtil.putInt(this, "theme_"+setting.getLoginInfo().getPhone(), selectTheme);
			SPUtil.putInt(this, "menuTheme_"+setting.getLoginInfo().getPhone(), selectMenuTheme);
			this.finish();
			break;
		case R.id.ibtn_pre:
			// These guards keep setCurrentItem within 0..4; currentPage itself is updated by
			// onPageSelected once the pager moves.
			if(currentPage==0){
				return;
			}
				viewpager.setCurrentItem(currentPage-1);
			break;
		case R.id.ibtn_next:
			if(currentPage==themesArr.length-1){
				return;
			}
				viewpager.setCurrentItem(currentPage+1);
			break;

		}
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return themesArr.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh ImageView is created per page and returned as the page key, which is why
			// isViewFromObject compares by identity and destroyItem can cast the key back to a
			// View.
			ImageView iv = new ImageView(ThemeActivity.this);
			iv.setBackgroundResource(themesArr[position]);
			container.addView(iv);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

}
