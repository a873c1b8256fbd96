/*
 * Wraps a single label name for a feed post; the string is stored as given and may be null.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 动态的标签
 */
public class FeedLabel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String labelName;// 标签名称

	public FeedLabel() {
		super();
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
}
