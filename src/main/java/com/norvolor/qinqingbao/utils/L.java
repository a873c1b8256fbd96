/*
 * Thin wrappers over android.util.Log at the info, debug and error levels. Each level has three
 * overloads that differ only in where the tag comes from.
 */
package com.norvolor.qinqingbao.utils;

import android.util.Log;

/**
 * 日志工具：android.util.Log 的简写。只给消息时用默认 TAG；给 Class 时用类名作 TAG。
 */
public class L {

	private static final String TAG = "qinqingbao";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(Class<?> clazz, String msg) {
		// getSimpleName gives the bare class name, and an empty string for an anonymous class.
		Log.i(clazz.getSimpleName(), msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(Class<?> clazz, String msg) {
		Log.d(clazz.getSimpleName(), msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(Class<?> clazz, String msg) {
		Log.e(clazz.getSimpleName(), msg);
	}
}
