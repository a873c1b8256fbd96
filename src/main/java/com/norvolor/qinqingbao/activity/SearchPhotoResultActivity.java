/*
 * Shows photo search results in two tabs, "new" and "hot", each a SearchPhotoResultFragment in the
 * same container. onCreate copies the search parameters from the intent extras, and initFragment
 * either reuses fragments found by tag or adds new ones, hidden. Each new fragment gets those
 * parameters plus a type of "1" or "2", and the new tab is then shown. clickButton swaps which
 * fragment is visible and restyles the two tab labels. onDestroy empties the image loader's memory
 * cache.
 */
package com.norvolor.qinqingbao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.application.MyApplication;
import com.norvolor.qinqingbao.fragment.SearchPhotoResultFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchPhotoResultActivity extends FragmentActivity {
	private String userId;
	private String familyId;

	// 参数
	private String content;
	private String timelimit;
	private String labelId;
	
	private FragmentManager manager = null;
	private FragmentTransaction transaction = null;

	private SearchPhotoResultFragment fragmentNew = null;
	private SearchPhotoResultFragment fragmentHot = null;
	
	private  TextView textView_phpto_new;
	private  TextView textView_phpto_hot;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchphotoresult);
		MyApplication.getApplication().addActivity(this);
		Intent intent = getIntent();
		// All five parameters are read as strings. Missing ones become null and are passed to the
		// fragments as null.
		Bundle bundle = intent.getExtras();
		
		userId = bundle.getString("userId");
		content = bundle.getString("content");
		timelimit = bundle.getString("timelimit");
		labelId = bundle.getString("labelId");
		familyId = bundle.getString("familyId");

		manager = getSupportFragmentManager();
		textView_phpto_new = (TextView) findViewById(R.id.textView_phpto_new);
		textView_phpto_hot = (TextView) findViewById(R.id.textView_phpto_hot);
		initFragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmaps the shared ImageLoader holds in memory once the result screen closes.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
	}

	private void initFragment() {//图片 时间 标签
		// Looking up by tag first avoids adding a second copy when the activity is re-created and
		// the fragment manager has restored the earlier fragments.
		fragmentHot = (SearchPhotoResultFragment) manager.findFragmentByTag("hot");
		fragmentNew = (SearchPhotoResultFragment) manager.findFragmentByTag("new");
		if (fragmentHot == null) {
		fragmentHot = new SearchPhotoResultFragment();
		Bundle bundle2 = new Bundle();
		// The type tells the fragment which ordering to load: "2" for hot here, "1" for new below.
		bundle2.putString("type", "2"); //HOT
		bundle2.putString("userId", userId);
		bundle2.putString("content", content);
		bundle2.putString("timelimit", timelimit);
		bundle2.putString("labelId", labelId);
		bundle2.putString("familyId", familyId);
		fragmentHot.setArguments(bundle2);
		transaction = manager.beginTransaction();
		// Added hidden. The last transaction in this method decides what is visible.
		transaction.add(R.id.container_photo, fragmentHot, "hot").hide(fragmentHot);
		transaction.commit();
		}
		
		if (fragmentNew == null) {
		fragmentNew = new SearchPhotoResultFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("type", "1"); //NEW
		bundle1.putString("userId", userId);
		bundle1.putString("content", content);
		bundle1.putString("timelimit", timelimit);
		bundle1.putString("labelId", labelId);
		bundle1.putString("familyId", familyId);
		fragmentNew.setArguments(bundle1);
		transaction = manager.beginTransaction();
		transaction.add(R.id.container_photo, fragmentNew, "new").hide(fragmentNew);
		transaction.commit();
		}
		
		// The new tab is shown on every create, including after re-creation, whatever tab was open
		// before.
		transaction = manager.beginTransaction();
		transaction.show(fragmentNew).hide(fragmentHot);
		transaction.commit();
		
	}
	/**
	 * Tab ids that clickButton stores in fragment_show to record the chosen tab.
	 */
	private final int NEW_FRAGMENT = 1;
	private final int HOT_FRAGMENT = 2;
	private int fragment_show = NEW_FRAGMENT;
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.img_title_back:// 返回
			finish();
			break;
		case R.id.textView_phpto_new:
			fragment_show = NEW_FRAGMENT;
			// The selected tab gets the highlight background and red text, and the other tab's
			// background and color are reset.
			textView_phpto_new.setBackgroundResource(R.drawable.shape_txt_bg_photo);
			textView_phpto_new.setTextColor(Color.parseColor("#ff0037"));
			textView_phpto_hot.setTextColor(Color.parseColor("#000000"));
			textView_phpto_hot.setBackgroundDrawable(null);
			transaction = manager.beginTransaction();
			transaction.show(fragmentNew).hide(fragmentHot);
			transaction.commit();
			
			break;
		case R.id.textView_phpto_hot:
			fragment_show = HOT_FRAGMENT;
			textView_phpto_hot.setBackgroundResource(R.drawable.shape_txt_bg_photo);
			textView_phpto_hot.setTextColor(Color.parseColor("#ff0037"));
			textView_phpto_new.setTextColor(Color.parseColor("#000000"));
			textView_phpto_new.setBackgroundDrawable(null);
			transaction = manager.beginTransaction();
			transaction.show(fragmentHot).hide(fragmentNew);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

}
