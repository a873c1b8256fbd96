/*
 * Tests the family management screen. The add-member button is hidden on the address tab and shown
 * again on the other two tabs. Its name-edit panel discards a cancelled edit and cuts a saved name
 * to ten characters. The current family is written into Setting before the activity is built so
 * the screen opens on it. Each edit opens the panel, shows the keyboard, types, then cancels or
 * confirms and hides the keyboard.
 */
package com.norvolor.qinqingbao.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The family screen's tabs and its input panel: a cancelled edit, a name cut to ten characters. */
@RunWith(RobolectricTestRunner.class)
public class FamilyManagerActivityTest {

	@Before
	public void setUp() {
		StandIn.host();
	}

	@After
	public void tearDown() {
		StandIn.end();
	}

	@Test
	public void addMemberIsOffOnlyOnTheAddressTabAndNamesAreCutToTen() {
		String[] me = FamilyJobsTest.signedIn("十字人");
		String f = Photos.family(me[1], "短名");
		FamilyJobsTest.storeFamilies(me);
		// The screen reads the current family id and name from Setting, so they must be stored
		// before it is built.
		Setting s = new Setting(RuntimeEnvironment.getApplication());
		s.setCurrentFamilyId(Integer.parseInt(f));
		s.setCurrentFamilyName("短名");
		FamilyManagerActivity fm = Robolectric.buildActivity(FamilyManagerActivity.class).setup().get();
		ListView members = (ListView) fm.findViewById(R.id.family_member_list);
		// Tabs are switched only after the member list has loaded.
		StandIn.await("the members", () -> members.getAdapter() != null);
		View add = fm.findViewById(R.id.family_manager_add_member);
		fm.findViewById(R.id.family_manager_address).performClick();
		assertEquals(View.GONE, add.getVisibility());
		fm.findViewById(R.id.family_manager_member).performClick();
		assertEquals(View.VISIBLE, add.getVisibility());
		// Going straight from the address tab to the information tab must bring the button back,
		// not only the member tab.
		fm.findViewById(R.id.family_manager_address).performClick();
		fm.findViewById(R.id.family_manager_information).performClick();
		assertEquals(View.VISIBLE, add.getVisibility());

		final EditText name = (EditText) fm.findViewById(R.id.family_information_name);
		StandIn.await("the information", () -> "短名".equals(name.getText().toString()));
		EditText input = (EditText) fm.findViewById(R.id.update_remark_name_input);
		fm.findViewById(R.id.family_information_name_layout).performClick();
		FamilyJobsTest.keyboard(fm, true);
		input.setText("不要的名字");
		// Cancel hides the panel, clears the input, and leaves the name on the server unchanged.
		fm.findViewById(R.id.update_remark_name_cancel).performClick();
		FamilyJobsTest.keyboard(fm, false);
		assertEquals(View.INVISIBLE, fm.findViewById(R.id.update_remark_input_layout).getVisibility());
		assertEquals("", input.getText().toString());
		assertEquals("短名", FamilyJobsTest.family(me, f).getString("familyName"));

		fm.findViewById(R.id.family_information_name_layout).performClick();
		FamilyJobsTest.keyboard(fm, true);
		// The input has a space at each end and twelve characters between. The saved name is the
		// first ten of those characters, so the spaces are dropped before the cut; cutting first
		// would keep the leading space and lose 十.
		input.setText(" 一二三四五六七八九十百千 ");
		fm.findViewById(R.id.update_remark_name_sure).performClick();
		FamilyJobsTest.keyboard(fm, false);
		StandIn.await("the new name", () -> "修改成功".equals(StandIn.lastToast()));
		assertEquals("一二三四五六七八九十", FamilyJobsTest.family(me, f).getString("familyName"));
		// The title follows the new name as well as the server.
		assertEquals("一二三四五六七八九十", FamilyJobsTest.text(fm, R.id.family_manager_title_text));
	}
}
