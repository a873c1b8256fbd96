package com.norvolor.qinqingbao;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norvolor.qinqingbao.activity.LoginActivity;
import com.norvolor.qinqingbao.activity.ShanPingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/**
 * Starts the program as a new user would: the launcher (the splash) in the host, Robolectric,
 * against the backend stand-in on 127.0.0.1, printing what each screen shows as it goes. Run it
 * with the README's start command; plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static int toasts;

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + StandIn.screen(activity));
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + StandIn.lastToast());
		}
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void newUser() {
		StandIn.host();
		Activity splash = StandIn.launch(ShanPingActivity.class);
		show(splash);

		Activity guide = StandIn.next(splash);
		show(guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			System.out.println("   guide page " + (page + 1) + " of " + pager.getAdapter().getCount());
		}
		// the last page is the one that leads on when tapped
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}

		Activity login = StandIn.next(guide);
		show(login);
		assertTrue(login instanceof LoginActivity);
	}
}
