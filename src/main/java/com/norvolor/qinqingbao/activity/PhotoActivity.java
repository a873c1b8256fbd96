/*
 * Hosts two PhotoListFragment instances in one container and switches between them as tabs by
 * showing one and hiding the other, never replacing them. The "hot" list is created with type "2"
 * and the "new" list with type "1". Both are added with tags, so after the activity is recreated
 * they are looked up by tag instead of being added again. clickButton handles the back button, the
 * two tabs, and opening the photo search screen.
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
import com.norvolor.qinqingbao.fragment.PhotoListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoActivity extends FragmentActivity {

	private FragmentManager manager = null;
	private FragmentTransaction transaction = null;
	private PhotoListFragment fragmentNew = null;
	private PhotoListFragment fragmentHot = null;
	//UI
	private TextView textView_phpto_hot;
	private TextView textView_phpto_new;
	
	private final int NEW_FRAGMENT = 1;
	private final int HOT_FRAGMENT = 2;
	private int fragment_show = NEW_FRAGMENT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		manager = getSupportFragmentManager();
		textView_phpto_new = (TextView) findViewById(R.id.textView_phpto_new);
		textView_phpto_hot = (TextView) findViewById(R.id.textView_phpto_hot);
	
		// A non-null bundle means the fragment manager has already restored both fragments; adding
		// them again would put duplicates in the container.
		if (savedInstanceState == null) {
			initFragment();
		} else {
			fragmentHot = (PhotoListFragment) manager.findFragmentByTag("hot");
			fragmentNew = (PhotoListFragment) manager.findFragmentByTag("new");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除图片内存缓存
        ImageLoader.getInstance().clearMemoryCache();
	}
	
	
	/**
	 * 初始化fragment
	 */
	private void initFragment()
	{
		//加载热门的fargment
		fragmentHot = new PhotoListFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("type", "2");
		fragmentHot.setArguments(bundle2);
		transaction = manager.beginTransaction();
		// Added hidden, so nothing shows until the last transaction below picks the initial tab.
		transaction.add(R.id.container_photo, fragmentHot, "hot").hide(fragmentHot);
		transaction.commit();
		
		//加载最新的fargment
		fragmentNew = new PhotoListFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putString("type", "1");
		fragmentNew.setArguments(bundle1);
		transaction = manager.beginTransaction();
		transaction.add(R.id.container_photo, fragmentNew, "new").hide(fragmentNew);
		transaction.commit();
		
		// Shows the new list first, matching fragment_show's initial value NEW_FRAGMENT.
		transaction = manager.beginTransaction();
		transaction.show(fragmentNew).hide(fragmentHot);
		transaction.commit();
	}
	
	/**
	 * Public with a single View parameter, the form an XML onClick attribute calls; it dispatches
	 * on the clicked view's id.
	 */
	public void clickButton(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.img_title_back:
			finish();
			break;
		case R.id.textView_phpto_new:
			// The chosen tab gets the photo background and the highlight color, the other tab is
			// reset to black with no background, and then the fragments are toggled.
			fragment_show = NEW_FRAGMENT;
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
		case R.id.imageView_photo_search:
			intent = new Intent(this,SearchPhotoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	
}
