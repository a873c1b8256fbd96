/*
 * Extends Members with one extra field, the viewer's own remark name for that member; all other
 * fields are inherited from Members.
 */
package com.norvolor.qinqingbao.bean;

/**
 * 家庭成员：即 Members（userID、nickName、phone、photo、ismaster），
 * 另加我给该成员设置的备注名。
 */
public class FamilyMember extends Members {

	private static final long serialVersionUID = 1L;

	private String settedNickName;// 我设置的备注名，没有时为 ""

	public FamilyMember() {
		super();
	}

	public String getSettedNickName() {
		return settedNickName;
	}

	public void setSettedNickName(String settedNickName) {
		this.settedNickName = settedNickName;
	}
}
