/*
 * Deletes the file at the given path if it exists; the result of the delete is ignored.
 */
package com.norvolor.qinqingbao.utils;

import java.io.File;

/**
 * 图片工具
 */
public class PictureUtil {

	/**
	 * 删除临时图片文件
	 */
	public static void deleteTempFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
