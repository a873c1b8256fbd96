/*
 * Lazily created singleton keeping its own list of activities, which onTerminate finishes and then
 * forgets; unlike MyApplication.exit it leaves the process running.
 */
package com.norvolor.qinqingbao.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 只管理个人资料页面：换头像后先关闭旧的PersonInfoActivity，再打开新的。
 * MyApplication的列表包含所有页面，它的exit会关闭整个应用，所以这里单独登记。
 */
public class ExitApplication {

	private static ExitApplication instance;

	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭登记过的Activity
	 */
	public void onTerminate() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
