/*
 * Describes one picture found on the device: a numeric image id and two path strings, stored
 * without checks.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 本地图片
 */
public class PhotoBeanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int image_id;// 图片id
	/**
	 * Two separate path fields; the class does not derive one from the other, so callers must set
	 * both.
	 */
	private String path_absolute;// 绝对路径
	private String path_file;// 文件路径

	public PhotoBeanInfo() {
		super();
	}

	public int getImage_id() {
		return image_id;
	}

	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}

	public String getPath_absolute() {
		return path_absolute;
	}

	public void setPath_absolute(String path_absolute) {
		this.path_absolute = path_absolute;
	}

	public String getPath_file() {
		return path_file;
	}

	public void setPath_file(String path_file) {
		this.path_file = path_file;
	}
}
