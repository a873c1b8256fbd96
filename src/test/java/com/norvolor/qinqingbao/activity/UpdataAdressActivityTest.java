/*
 * Opens the address editor with the extras an address row passes and checks that the name, region
 * and detail are shown. Saving is refused for a blank contact and for a phone number of the wrong
 * length, and the screen stays open. A valid save that the server refuses toasts "修改失败" and closes
 * the screen, with FamilyAddressFragment.refresh left false.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.fragment.FamilyAddressFragment;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Editing an address: the fields the row hands over, the checks, and an edit the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class UpdataAdressActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void theRowsFieldsAreShownCheckedAndARefusedEditClosesTheScreen() {
		FamilyJobsTest.signedIn("改地址");
		// refresh is static, so it is set false first. The final assert then shows the refused
		// edit did not set it.
		FamilyAddressFragment.refresh = false;
		Intent i = StandIn.intent(UpdataAdressActivity.class).putExtra("list", "999999").putExtra("contact", "王妈")
				.putExtra("phone", "13912345678").putExtra("addressName", "北京市 北京市 东城区")
				.putExtra("addressDescription", "幸福路1号");
		UpdataAdressActivity a = Robolectric.buildActivity(UpdataAdressActivity.class, i).setup().get();
		assertEquals("王妈", FamilyJobsTest.text(a, R.id.edit_name));
		assertEquals("北京市 北京市 东城区", FamilyJobsTest.text(a, R.id.tex_address));
		assertEquals("幸福路1号", FamilyJobsTest.text(a, R.id.edit_address_detail));
		((EditText) a.findViewById(R.id.edit_name)).setText(" ");
		a.findViewById(R.id.text_sure).performClick();
		// A single space counts as blank, so the contact is trimmed before the check.
		assertEquals("联系人不能为空，请输入联系人", StandIn.lastToast());
		((EditText) a.findViewById(R.id.edit_name)).setText("李爸");
		((EditText) a.findViewById(R.id.edit_phone)).setText("139123456789");
		a.findViewById(R.id.text_sure).performClick();
		assertEquals("请输入正确的手机号码", StandIn.lastToast());
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.edit_phone)).setText("13912345678");
		a.findViewById(R.id.text_sure).performClick();
		// The screen closes only after the server's answer, so the test waits for it to finish
		// before reading the toast.
		StandIn.await("the answer", () -> a.isFinishing());
		assertEquals("修改失败", StandIn.lastToast());
		assertFalse(FamilyAddressFragment.refresh);
	}
}
