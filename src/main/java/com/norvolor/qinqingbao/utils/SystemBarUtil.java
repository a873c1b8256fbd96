/*
 * Colours the status bar of an activity's window on Android 5.0 and later and does nothing on
 * older systems.
 */
package com.norvolor.qinqingbao.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具
 */
public class SystemBarUtil {

	/**
	 * 设置状态栏颜色。Android 5.0 以下系统不支持，不做处理。
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setBarColor(Activity activity, int colorValue) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// The translucent flag is cleared and the bar-background flag added, without which
			// setStatusBarColor shows no effect.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(colorValue);
		}
	}
}
