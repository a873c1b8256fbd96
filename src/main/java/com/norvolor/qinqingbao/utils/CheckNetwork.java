/*
 * Reads the active network from ConnectivityManager. Both methods treat a missing or
 * not-yet-connected network as offline, and getNetworkState splits connected networks into Wi-Fi
 * and everything else.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class CheckNetwork {

	/**
	 * 无网络
	 */
	private static final int NETWORK_NONE = 0;
	/**
	 * WIFI
	 */
	private static final int NETWORK_WIFI = 1;
	/**
	 * 其他网络（移动网络等）
	 */
	private static final int NETWORK_MOBILE = 2;

	// 判断网络是否可用
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected here.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 取网络状态：0 无网络，1 WIFI，2 其他网络
	public static int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnectedOrConnecting()) {
			return NETWORK_NONE;
		}
		// Any other connected type, mobile or otherwise, reports 2.
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		return NETWORK_MOBILE;
	}
}
