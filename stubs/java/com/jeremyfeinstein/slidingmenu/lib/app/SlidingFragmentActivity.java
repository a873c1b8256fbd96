// Stand-in for SlidingMenu 1.3's SlidingFragmentActivity: a FragmentActivity with a SlidingMenu.
// setBehindContentView inflates the menu layout into it and puts the SlidingMenu into the window
// around the content already set, so the menu's views (and fragment containers) can be found.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null)
			mSlidingMenu = new SlidingMenu(this);
		return mSlidingMenu;
	}

	/** 菜单布局; 先 setContentView, 再调用本方法 */
	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.setMenu(layoutResID);
		if (menu.getParent() == null)
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
	}
}
