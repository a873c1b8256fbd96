/*
 * Describes one tag placed on a picture: which picture and user it belongs to, its text, its kind
 * and its position on the image.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 图片上的标签
 */
public class LabelBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int attachId;// 图片id
	private int userId;// 用户id
	private String labelContent;// 标签内容
	/**
	 * The kind is stored as a string code, not a number, so comparisons must use string equality.
	 */
	private String labelType;// 标签类型 1 文字 / 2 地点 / 3 人物
	/**
	 * Whole-number coordinates with no range check; negative values are stored as given.
	 */
	private int label_left;// 标签位置 x
	private int label_top;// 标签位置 y

	public LabelBean() {
		super();
	}

	public int getAttachId() {
		return attachId;
	}

	public void setAttachId(int attachId) {
		this.attachId = attachId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getLabelContent() {
		return labelContent;
	}

	public void setLabelContent(String labelContent) {
		this.labelContent = labelContent;
	}

	public String getLabelType() {
		return labelType;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	public int getLabel_left() {
		return label_left;
	}

	public void setLabel_left(int label_left) {
		this.label_left = label_left;
	}

	public int getLabel_top() {
		return label_top;
	}

	public void setLabel_top(int label_top) {
		this.label_top = label_top;
	}
}
