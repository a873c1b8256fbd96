/*
 * Lightweight family entry for a management list: id, name, picture and member count, stored
 * without checks.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 家庭管理列表中的一项。注意图片键是 pictureUrl，不同于 FamilyInfo 的 pictureURL。
 */
public class FamilyInfos implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;// 家庭id
	private String familyName;// 家庭名称
	/**
	 * Named pictureUrl here but pictureURL in FamilyInfo, so data mapped by field name does not
	 * carry over between the two classes.
	 */
	private String pictureUrl;// 家庭头像
	/**
	 * A stored count, not derived from any member list.
	 */
	private int familyMemberCount;// 家庭人数

	public FamilyInfos() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public int getFamilyMemberCount() {
		return familyMemberCount;
	}

	public void setFamilyMemberCount(int familyMemberCount) {
		this.familyMemberCount = familyMemberCount;
	}
}
