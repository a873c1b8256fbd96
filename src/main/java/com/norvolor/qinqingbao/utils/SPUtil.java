/*
 * Reads and writes ints and strings in the private preferences file "config". This file is
 * separate from the default preferences used by PreferenceUtils, so a key written through one
 * class is not visible through the other. Each put commits synchronously.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具（文件 config）
 */
public class SPUtil {

	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}
}
