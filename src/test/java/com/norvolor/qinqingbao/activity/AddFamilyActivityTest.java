package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The two steps of a new family: a name first, a cover photo second, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class AddFamilyActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@Test
	public void aNameAndACoverAreRequiredAndBackReturnsToTheName() {
		AddFamilyActivity a = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.input_familyname);
		View first = a.findViewById(R.id.addfamily_first), second = a.findViewById(R.id.addfamily_second);
		name.setText("   ");
		a.findViewById(R.id.addfamily_next_btn).performClick();
		assertEquals("家庭名称不能为空", StandIn.lastToast());
		assertEquals(null, new Setting(a).getTempFamilyName());
		assertEquals(View.GONE, second.getVisibility());

		name.setText(" 王家 ");
		a.findViewById(R.id.addfamily_next_btn).performClick();
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals("王家", new Setting(a).getTempFamilyName());
		a.findViewById(R.id.addfamily_do_add).performClick();
		assertEquals("家庭封面照不能为空", StandIn.lastToast());
		assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.addfamily_back).performClick();
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(View.GONE, second.getVisibility());
		a.findViewById(R.id.addfamily_back).performClick();
		assertEquals(true, a.isFinishing());
	}
}
