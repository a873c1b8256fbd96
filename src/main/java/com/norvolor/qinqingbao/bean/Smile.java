/*
 * Serializable holder for one emoticon, identified only by the image name kept in its single
 * field.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 表情：name 是 R.drawable 中表情图片的字段名
 */
public class Smile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;// 图片名

	public Smile() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
