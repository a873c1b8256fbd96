/*
 * Describes one local image folder for a photo picker: its path, first image, image count and a
 * display name derived from the path.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 本地相册中的一个图片文件夹
 */
public class ImageFloder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dir;// 文件夹路径
	private String firstImagePath;// 第一张图片的路径
	private String name;// 文件夹名称，由 setDir 取路径的最后一段
	private int count;// 图片数量

	public ImageFloder() {
		super();
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		// Takes the text after the last '/', so "/sdcard/DCIM/Camera" gives "Camera". With no
		// slash, lastIndexOf returns -1 and the whole string is used; a trailing slash gives "",
		// and a null dir throws NullPointerException.
		this.name = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
