/*
 * Tests the checks the add-address screen makes when its confirm button is tapped, and what
 * happens when the server refuses a valid address. The first test fills the form one field at a
 * time from a table of steps, tapping confirm after each, and reads the last toast to see which
 * check stopped it. The second test fills every field, lets the request go out, and expects a
 * failure toast, a closed screen and an unchanged refresh flag. Each test runs between
 * StandIn.host() and StandIn.end().
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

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

/** The checks of a new family address, field by field, and a refused one. */
@RunWith(RobolectricTestRunner.class)
public class AddFamilyAddressActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void eachFieldIsCheckedInOrderBeforeAnythingIsSent() {
		AddFamilyAddressActivity a = Robolectric.buildActivity(AddFamilyAddressActivity.class).setup().get();
		// Each row gives a view id name, the text to put in that view, and the toast expected
		// after confirm; the first row sets nothing, so the empty form trips the region check
		// first. The blank detail row shows that spaces alone count as empty. The last two rows
		// reject an 11-digit number starting with 12 and a 10-digit number.
		String[][] steps = { { null, null, "所在地区不能为空，请选择地区" },
				{ "tex_address", "北京市 北京市 东城区", "详细地址不能为空，请输入地址" },
				{ "edit_address_detail", "  ", "详细地址不能为空，请输入地址" },
				{ "edit_address_detail", "幸福路1号", "联系人不能为空，请输入联系人" },
				{ "edit_name", "王妈", "手机号不能为空，请输入手机号" },
				{ "edit_phone", "12345678901", "请输入正确的手机号码" },
				{ "edit_phone", "1391234567", "请输入正确的手机号码" } };
		for (String[] step : steps) {
			if (step[0] != null) {
				// The id is looked up by name at run time so the table can hold plain strings; a
				// misspelled name gives 0 and the step cannot find its view.
				int id = a.getResources().getIdentifier(step[0], "id", a.getPackageName());
				((TextView) a.findViewById(id)).setText(step[1]);
			}
			// Fields are never cleared, so each step only reaches the next check if every earlier
			// field is still filled.
			a.findViewById(R.id.text_sure).performClick();
			assertEquals(step[2], StandIn.lastToast());
		}
		// No step gets past every check, so the screen must still be open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void anAddressTheServerRefusesSaysSoClosesAndLeavesTheListAlone() {
		FamilyJobsTest.signedIn("无家地址");
		// Cleared first so the assert at the end proves the refusal did not set it.
		FamilyAddressFragment.refresh = false;
		AddFamilyAddressActivity a = Robolectric.buildActivity(AddFamilyAddressActivity.class).setup().get();
		((TextView) a.findViewById(R.id.tex_address)).setText("北京市 北京市 东城区");
		((EditText) a.findViewById(R.id.edit_address_detail)).setText("幸福路1号");
		((EditText) a.findViewById(R.id.edit_name)).setText("王妈");
		((EditText) a.findViewById(R.id.edit_phone)).setText("13912345678");
		a.findViewById(R.id.text_sure).performClick();
		// The reply comes back asynchronously, and the screen closes even on failure, so finishing
		// is the signal to check the toast.
		StandIn.await("the answer", () -> a.isFinishing());
		assertEquals("添加失败", StandIn.lastToast());
		assertFalse(FamilyAddressFragment.refresh);
		assertTrue(a.isFinishing());
	}
}
