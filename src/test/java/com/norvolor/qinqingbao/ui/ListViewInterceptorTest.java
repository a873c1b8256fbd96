package com.norvolor.qinqingbao.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The drop a drag reports, as ManageActivity reads it: the item goes in before the row of that
 * index (the list's size: at the end), so a row dragged down lands after the row under the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewInterceptorTest {

	@Test
	public void aDragReportsTheGapWhereTheRowIsLetGo() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListViewInterceptor list = new ListViewInterceptor(a);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c", "d" }));
		final List<String> drops = new ArrayList<String>();
		list.setDropListener(new ListViewInterceptor.DropListener() {
			@Override
			public void drop(int from, int to) {
				drops.add(from + ">" + to);
			}
		});
		a.setContentView(list);
		FamilyJobsTest.layout();

		FamilyJobsTest.drag(list, 0, 1); // one row down: after b
		FamilyJobsTest.drag(list, 0, 3); // onto the last row: at the end
		FamilyJobsTest.drag(list, 3, 1); // up: before b
		FamilyJobsTest.drag(list, 2, 2); // let go where it was
		assertEquals("[0>2, 0>4, 3>1, 2>2]", drops.toString());
	}
}
