package com.norvolor.qinqingbao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 计算解码用的 inSampleSize（2 的幂）：在解码后的宽高都不小于 reqWidth x reqHeight 的前提下取最大值。
	 * options 须已用 inJustDecodeBounds 读过图片尺寸；reqWidth 或 reqHeight 不大于 0 时返回 1。
	 * 例如 4000x3000 的图片、目标 1000x700 得到 4。
	 */
	public static int computeScale(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 把图片存成 JPEG 文件，返回文件路径；保存失败返回 null。
	 * 文件放在 SD 卡的 /norvolor/MicroMsg/image/ 下，以当前时间命名。
	 */
	public static String saveImage(Context context, Bitmap bitmap) {
		File dir = new File(ImageFactoryUtil.getSDCardPath() + "/norvolor/MicroMsg/image/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, CommonUtils.setFileName() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
