/*
 * Stand-in: sharing to WeChat Moments and Qzone goes through the WeChat and Tencent (QQ) SDKs,
 * which talk to outside services that are not rebuilt here. This class keeps the calls the app
 * makes and shares the text through Android's ACTION_SEND chooser instead, reporting back through
 * ICallback. No image file is attached; the image and target addresses go into the text.
 */
package com.norvolor.qinqingbao.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

/**
 * 分享工具（微信朋友圈、QQ空间）
 */
public class ShareUtils {

	/**
	 * 分享结果回调：code 0 成功，其他失败
	 */
	public interface ICallback {
		void backResult(int code, String msg);
	}

	/**
	 * 分享到微信朋友圈。thumb（缩略图）和 scene（微信场景）只对微信 SDK 有意义，这里不用。
	 */
	public static void IMageToWechatMoments(Context context, String title, String description, String imagePath,
			String imageUrl, Bitmap thumb, int scene, ICallback callback) {
		share(context, title, join(title, description, imageUrl), callback);
	}

	/**
	 * 分享到QQ空间
	 */
	public static void ShareToQzone(Context context, String title, String summary, String imagePath, String imageUrl,
			String targetUrl, ICallback callback) {
		share(context, title, join(title, summary, imageUrl, targetUrl), callback);
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private static void share(Context context, String title, String text, ICallback callback) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			context.startActivity(Intent.createChooser(intent, "分享"));
			callback.backResult(0, "分享");
		} catch (ActivityNotFoundException e) {
			callback.backResult(1, e.getMessage());
		}
	}
}
