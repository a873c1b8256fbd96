package com.norvolor.qinqingbao.activity;

import android.widget.ListView;

import com.norvolor.qinqingbao.Photos;
import com.norvolor.qinqingbao.R;
import com.norvolor.qinqingbao.StandIn;
import com.norvolor.qinqingbao.bean.MobileInfo;
import com.norvolor.qinqingbao.jobs.FamilyJobsTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The remark screen that an invite opens, given a list that holds a relative with an account and one
 * without (id 0), as an invite whose reply carries no id gives it: each shows in its own list.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendsShowActivityTest {

	@Test
	public void relativesWithAndWithoutAnAccountBothShow() {
		MobileInfo known = new MobileInfo(), none = new MobileInfo();
		known.setId(7);
		known.setNickname("表姐");
		none.setNickname("小弟");
		ArrayList<MobileInfo> invited = new ArrayList<MobileInfo>(Arrays.asList(known, none));
		AddFriendsShowActivity s = Robolectric.buildActivity(AddFriendsShowActivity.class,
				StandIn.intent(AddFriendsShowActivity.class).putExtra("list", invited)).setup().get();
		FamilyJobsTest.layout();
		Photos.child((ListView) s.findViewById(R.id.friends_show_list), "表姐");
		Photos.child((ListView) s.findViewById(R.id.friends_show_list_unknow), "小弟");
	}
}
