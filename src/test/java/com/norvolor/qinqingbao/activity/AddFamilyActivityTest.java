package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The two steps of a new family: a name first, a cover photo second, and the way back; the cover cut and the created family's screen. */
@RunWith(RobolectricTestRunner.class)
public class AddFamilyActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		// Ends services, AsyncTasks and XMPP connections. Screens built here with buildActivity
		// are not in StandIn's list, so it does not destroy them.
		StandIn.end();
	}

	@Test
	public void aNameAndACoverAreRequiredAndBackReturnsToTheName() {
		AddFamilyActivity a = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.input_familyname);
		View first = a.findViewById(R.id.addfamily_first), second = a.findViewById(R.id.addfamily_second);
		// A name of spaces only counts as empty: the toast appears, no temporary name is stored,
		// and the second step stays hidden.
		name.setText("   ");
		a.findViewById(R.id.addfamily_next_btn).performClick();
		assertEquals("家庭名称不能为空", StandIn.lastToast());
		assertEquals(null, new Setting(a).getTempFamilyName());
		assertEquals(View.GONE, second.getVisibility());

		// The name is trimmed before it is stored, so " 王家 " is saved as "王家".
		name.setText(" 王家 ");
		a.findViewById(R.id.addfamily_next_btn).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals("王家", new Setting(a).getTempFamilyName());
		// With no cover picked, adding only shows a toast and starts no screen.
		a.findViewById(R.id.addfamily_do_add).performClick();
		assertEquals("家庭封面照不能为空", StandIn.lastToast());
		assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());

		// The first back returns from the second step to the first; a second back finishes the
		// activity.
		a.findViewById(R.id.addfamily_back).performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.GONE, second.getVisibility());
		a.findViewById(R.id.addfamily_back).performClick();
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void theCoverIsCutWhereTheCircleLiesOverThePickedPhoto() throws Exception {
		// A 300 by 300 PNG in the app cache is passed as the "path" extra.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), SetFamilyPictureActivity.class)
				.putExtra("path", photo.getPath()).putExtra("to", 1);
		ActivityController<SetFamilyPictureActivity> c = Robolectric.buildActivity(SetFamilyPictureActivity.class, pick).setup();
		View picture = c.get().findViewById(R.id.set_family_picture_imageview);
		ImageView circle = (ImageView) c.get().findViewById(R.id.set_family_circle_imageview);
		// The cut arrives later, so await idles the main looper in 50 ms steps until a background
		// is set, failing after 20 s.
		StandIn.await("the cut under the circle", () -> circle.getBackground() != null);
		// BlurUtil cuts the picture at the circle's place in their common parent; nothing of the circle's own covers the cut
		assertSame(picture.getParent(), circle.getParent());
		// The integer centres along each axis must match, so the circle sits centred over the
		// picture.
		assertEquals((picture.getLeft() + picture.getRight()) / 2, (circle.getLeft() + circle.getRight()) / 2);
		assertEquals((picture.getTop() + picture.getBottom()) / 2, (circle.getTop() + circle.getBottom()) / 2);
		// With no drawable, only the background, the cut, is shown in the circle.
		assertNull(circle.getDrawable());
		c.pause().stop().destroy();
	}

	@Test
	public void theCreatedFamilyScreenOpens() {
		ActivityController<CreateFamilySuccess> c = Robolectric.buildActivity(CreateFamilySuccess.class).setup();
		RadioButton photo = (RadioButton) c.get().findViewById(R.id.create_success_radiobutton_photo);
		// Index 1 is the top compound drawable; its bounds must be exactly 163 pixels wide.
		assertEquals(163, photo.getCompoundDrawables()[1].getBounds().width());
		c.pause().stop().destroy();
	}
}
