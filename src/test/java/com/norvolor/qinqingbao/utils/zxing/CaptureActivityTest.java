/*
 * Starts CaptureActivity for a person scan and feeds it camera frames through FamilyJobsTest's
 * helpers. It checks the toasts shown and the activity started: a blank frame, then the same code
 * of another kind twice, then a person code.
 */
package com.norvolor.qinqingbao.utils.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.activity.PersonDetailActivity;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a scan started for one purpose does with the codes it sees. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Runs before every test; tearDown's StandIn.end() runs after each one, even one that fails.
	 */
	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void aPersonScanSkipsOtherCodesOnceAndOpensTheProfileCard() throws Exception {
		// Family id 7 is stored before the scan and comes back as the familyID extra of the
		// profile intent.
		new Setting(RuntimeEnvironment.getApplication()).setCurrentFamilyId(7);
		// The "personal" extra set to "1" starts the scanner for the person purpose this test
		// covers.
		Intent start = StandIn.intent(CaptureActivity.class).putExtra("personal", "1");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
		Camera camera = FamilyJobsTest.cameraOf(capture);

		// A plain white 200×200 frame holds no code, so no toast may appear.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		FamilyJobsTest.frame(camera, blank);
		assertEquals(0, ShadowToast.shownToastCount());

		// The same family-style code is sent in two frames, yet exactly one toast is counted. The
		// first sighting is reported and the repeat is skipped.
		Bitmap family = EncodingHandler.createQRCode("NorvolorF_12", 350);
		FamilyJobsTest.frame(camera, family);
		FamilyJobsTest.frame(camera, family);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(capture.getString(R.string.barcode_msg_fail), StandIn.lastToast());
		// A code of the other kind starts no activity.
		assertNull(shadowOf(capture).getNextStartedActivity());

		// From "Acmefam_34" the part after the underscore, 34, comes back as userID, and the
		// scanner finishes once it has opened PersonDetailActivity.
		FamilyJobsTest.frame(camera, EncodingHandler.createQRCode("Acmefam_34", 350));
		Intent next = shadowOf(capture).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("34", next.getExtras().getString("userID"));
		assertEquals("7", next.getExtras().getString("familyID"));
		assertEquals(true, capture.isFinishing());
	}
}
