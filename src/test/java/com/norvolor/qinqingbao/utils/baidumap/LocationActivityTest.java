/*
 * Runs LocationActivity under Robolectric twice. The first run has every location provider
 * switched off through the LocationManager shadow. The second has only GPS on, with no fix ever
 * fed in. Each run checks the address text and that the send button stays disabled, and the first
 * also checks the toast.
 */
package com.norvolor.qinqingbao.utils.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location picker without a fix: it says so and sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

	@Test
	public void noFixNoSending() {
		// Every provider is turned off before the activity is built, so the picker starts with
		// none enabled.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		// setup() runs create, start and resume, so whatever the activity does on start has
		// already happened when the asserts run.
		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
		assertEquals("定位失败", ((TextView) picker.findViewById(R.id.tv_location_address)).getText().toString());
		assertEquals("定位失败，请检查定位设置", StandIn.lastToast());
		assertFalse(picker.findViewById(R.id.btn_location).isEnabled());

		// a provider but no fix within 2 s, and none known before
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A fresh activity is built so that it starts with GPS enabled. The first one keeps the
		// state from its own start.
		picker = Robolectric.buildActivity(LocationActivity.class).setup().get();
		assertEquals("正在定位...", ((TextView) picker.findViewById(R.id.tv_location_address)).getText().toString());
		// idleFor moves the main looper's clock on by 3 s and runs the tasks that fall due, past
		// the 2 s the comment above names. No location has been fed to the shadow, so the address
		// must fall back to the failure text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("定位失败", ((TextView) picker.findViewById(R.id.tv_location_address)).getText().toString());
		assertFalse(picker.findViewById(R.id.btn_location).isEnabled());
	}
}
