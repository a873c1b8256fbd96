/*
 * Stores the Context given to its constructor and has no other behaviour.
 */
package com.norvolor.qinqingbao.utils;

import android.content.Context;

/**
 * 图片缓存工具。调用方只创建实例，没有用到其他成员。
 */
public class ImageCacheUtil {

	private Context context;

	public ImageCacheUtil(Context context) {
		this.context = context;
	}
}
