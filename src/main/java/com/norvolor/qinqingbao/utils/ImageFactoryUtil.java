/*
 * Decodes image files at reduced size, fits or crops them to display boxes, and re-encodes photos
 * as smaller JPEG files. Every method that decodes a file first reads only its bounds and gives up
 * when no positive size is found, returning null or the original path. It then picks an
 * inSampleSize with ImageUtils.computeScale and scales exactly where an exact size is needed.
 * fitSize is the sizing rule shared by getSize, GenerateChatImage and compress, so for a readable
 * file a bubble sized from getSize's string matches the bitmap GenerateChatImage makes from the
 * same arguments.
 */
package com.norvolor.qinqingbao.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.norvolor.qinqingbao.service.IUploadFileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的解码、缩放、压缩保存
 */
public class ImageFactoryUtil {

	/** 压缩保存时长边的最大像素 */
	private static final int SAVE_MAX_SIDE = 1280;
	/** 压缩保存的 JPEG 质量 */
	private static final int SAVE_QUALITY = 80;

	/**
	 * SD 卡（外部存储）根目录，调用方在后面接 "/norvolor/MicroMsg/..."
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 浏览大图用：按显示尺寸 w x h 采样解码。scale 为最少的采样倍数，0 表示按尺寸自动计算；
	 * 内存不足时调用方用 4、6 等再解一次，得到更小的图。文件不能解码时返回 null。
	 */
	public static Bitmap ratio_browseImage(String path, int w, int h, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = ImageUtils.computeScale(options, w, h);
		// scale can only raise the sample size: a 4000x3000 file shown at 1000x700 gets 4 from
		// computeScale, and a retry with scale 6 uses 6 instead.
		if (sampleSize < scale) {
			sampleSize = scale;
		}
		// This must be reset before the second decode; otherwise decodeFile would again return
		// null with only the size filled in.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 发布前浏览所选图片用，与 ratio_browseImage 相同
	 */
	public static Bitmap ratio_browseImage_publish(String path, int w, int h, int scale) {
		return ratio_browseImage(path, w, h, scale);
	}

	/**
	 * 聊天位置消息的地图缩略图：把图片等比缩放到正好盖满 w x h 再居中裁掉多出的部分，
	 * 但最多放大 scale 倍（图片太小时结果小于 w x h）。文件不能解码时返回 null。
	 */
	public static Bitmap ratio_chat(String path, int w, int h, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int imgW = options.outWidth;
		int imgH = options.outHeight;
		if (imgW <= 0 || imgH <= 0) {
			return null;
		}
		float factor = Math.max((float) w / imgW, (float) h / imgH);
		if (factor > scale) {
			factor = scale;
		}
		// 源图中要保留的区域
		int cropW = Math.min(imgW, Math.round(w / factor));
		int cropH = Math.min(imgH, Math.round(h / factor));
		int outW = Math.max(1, Math.round(cropW * factor));
		int outH = Math.max(1, Math.round(cropH * factor));
		options.inJustDecodeBounds = false;
		// The sampling target is the whole image at the final factor, so sampling does not shrink
		// the bitmap below what the crop needs. For the 400x300 example the target is 267x200 and
		// the sample size stays 1.
		options.inSampleSize = ImageUtils.computeScale(options, Math.round(imgW * factor), Math.round(imgH * factor));
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// 采样后的坐标
		float sx = (float) bitmap.getWidth() / imgW;
		float sy = (float) bitmap.getHeight() / imgH;
		int x = Math.round((imgW - cropW) / 2f * sx);
		int y = Math.round((imgH - cropH) / 2f * sy);
		// The clamp keeps x + cw inside the bitmap after rounding, as Bitmap.createBitmap
		// requires, and keeps the size at least 1.
		int cw = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(cropW * sx)));
		int ch = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(cropH * sy)));
		Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cw, ch);
		return Bitmap.createScaledBitmap(cropped, outW, outH, true);
	}

	/**
	 * 聊天图片消息的气泡图：按 getSize 的规则算出显示尺寸，解码并缩放到该尺寸。
	 * 文件不存在或不能解码时返回 null。
	 */
	public static Bitmap GenerateChatImage(String path, int w, int h, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int[] size = fitSize(w, h, options.outWidth, options.outHeight, scale);
		options.inJustDecodeBounds = false;
		options.inSampleSize = ImageUtils.computeScale(options, size[0], size[1]);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// A sampled decode is only an integer fraction of the file size, so the final size is
		// reached by an exact scale.
		return Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
	}

	/**
	 * 图片 imgWidth x imgHeight 在最大 maxWidth x maxHeight 的区域中的显示尺寸，返回 "宽,高"：
	 * 比区域大的图等比缩小到放得下；比区域小的图放大 scale 倍，但不超出区域。
	 * 不知道图片尺寸（不大于 0）时返回区域尺寸。例如 getSize(300, 300, 1000, 500, 1) 得到 "300,150"。
	 */
	public static String getSize(int maxWidth, int maxHeight, int imgWidth, int imgHeight, int scale) {
		if (imgWidth <= 0 || imgHeight <= 0) {
			return maxWidth + "," + maxHeight;
		}
		int[] size = fitSize(maxWidth, maxHeight, imgWidth, imgHeight, scale);
		return size[0] + "," + size[1];
	}

	/**
	 * The smaller ratio makes the image fit inside the box. A factor above 1 is capped at scale,
	 * and a scale below 1 counts as 1, meaning no enlargement. For example, 100x50 in 300x300 with
	 * scale 2 gives ratios 3 and 6, then factor min(3, 2) = 2, so the result is 200x100.
	 */
	private static int[] fitSize(int maxWidth, int maxHeight, int imgWidth, int imgHeight, int scale) {
		float factor = Math.min((float) maxWidth / imgWidth, (float) maxHeight / imgHeight);
		if (factor > 1) {
			// 小图：最多放大 scale 倍
			factor = Math.min(factor, Math.max(1, scale));
		}
		// The size is kept at least 1 because Bitmap.createScaledBitmap rejects a zero side; a
		// 5000x2 strip scaled by 0.1 would otherwise round to a height of 0.
		int width = Math.max(1, Math.round(imgWidth * factor));
		int height = Math.max(1, Math.round(imgHeight * factor));
		return new int[] { width, height };
	}

	/**
	 * 把图片等比缩放到正好放进 w x h（可放大），用于全屏显示
	 */
	public static Bitmap getScreenSizeBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return bitmap;
		}
		// Unlike fitSize, there is no cap: a 400x300 bitmap in a 1080x1920 box is enlarged by 2.7
		// to 1080x810.
		float factor = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
		int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 聊天发图前压缩：长边不超过 1280 像素、按拍摄方向转正后存成 JPEG，放在 /norvolor/MicroMsg/image/ 下。
	 * 存好后（在本线程中，返回前）把新文件路径交给 callBack；压缩失败时交回原路径。
	 */
	public static void saveImage(String path, IUploadFileCallBack callBack) {
		callBack.uploadFileCallBack(compress(path, getSDCardPath() + "/norvolor/MicroMsg/image/"));
	}

	/**
	 * 发布动态前压缩，规则同 saveImage，文件放在 /norvolor/MicroMsg/home/ 下
	 */
	public static void saveImage_Home(String path, IUploadFileCallBack callBack) {
		callBack.uploadFileCallBack(compress(path, getSDCardPath() + "/norvolor/MicroMsg/home/"));
	}

	/**
	 * Returns the written JPEG's path, or the input path when the size cannot be read, decoding
	 * fails or writing throws an IOException, so in those cases the callback gets the original
	 * file.
	 */
	private static String compress(String path, String dirPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int imgW = options.outWidth;
		int imgH = options.outHeight;
		if (imgW <= 0 || imgH <= 0) {
			return path;
		}
		// Scale 1 means no enlargement. A 4000x3000 photo targets 1280x960, is sampled at 2 into a
		// 2000x1500 decode, and is then scaled by 0.64.
		int[] size = fitSize(SAVE_MAX_SIDE, SAVE_MAX_SIDE, imgW, imgH, 1);
		options.inJustDecodeBounds = false;
		options.inSampleSize = ImageUtils.computeScale(options, size[0], size[1]);
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		Matrix matrix = new Matrix();
		// Scaling comes before rotation so size[] applies to the unrotated image; a photo tagged
		// 90 or 270 degrees comes out as 960x1280.
		matrix.postScale((float) size[0] / bitmap.getWidth(), (float) size[1] / bitmap.getHeight());
		matrix.postRotate(readDegree(path));
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		File dir = new File(dirPath);
		// If the directories cannot be made, opening the file throws an IOException and the
		// original path is returned.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, CommonUtils.setFileName() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			result.compress(Bitmap.CompressFormat.JPEG, SAVE_QUALITY, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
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

	/** 照片 EXIF 中记录的旋转角度 */
	private static int readDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Flipped and transposed orientations also give 0, so only the three pure rotations
			// turn the image.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
