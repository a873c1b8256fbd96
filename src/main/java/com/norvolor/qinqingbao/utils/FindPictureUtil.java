/*
 * Collects image paths by walking a directory tree depth first and stops once ten are found. A
 * file counts as an image when its path contains "jpg" or "png" anywhere. Paths accumulate in one
 * instance list, which is shared across the recursive calls and across later calls on the same
 * object.
 */
package com.norvolor.qinqingbao.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FindPictureUtil {
	// 设置一个文件格式的列表
	private static String[] imageFormatSet = new String[] { "jpg", "png" };

	// 设置一个可以放图片路径的列表
	private List<String> imagePath = new ArrayList<String>();

	private static boolean isImageFile(String path) {
		for (String imageFormat : imageFormatSet) {
			if (path.contains(imageFormat)) {
				return true;
			}
		}
		return false;
	}

	public List<String> getFiles(String path) {
		File file = new File(path);
		File[] fileList = file.listFiles();
		// A path that is not a readable directory makes listFiles return null; the exception this
		// causes is caught, and the paths found so far are returned.
		try {
			for (File f : fileList) {
				if (f.isDirectory()) {
					getFiles(f.getAbsolutePath());
					// The recursive call fills the same list, so the walk stops as soon as that
					// subtree brings the count to ten.
					if (imagePath.size() >= 10) {
						return imagePath;
					}
				} else {
					if (isImageFile(f.getPath())) {
						imagePath.add(f.getPath());
						if (imagePath.size() >= 10) {
							return imagePath;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imagePath;
	}
}
