/*
 * Family record returned by a search: the fields inherited from FamilyDetail plus a list of member
 * photo entries and a used flag, held through plain getters and setters.
 */
package com.norvolor.qinqingbao.bean;

import java.util.List;

/**
 * 搜索到的家庭：即 FamilyDetail（familyID、familyName、pictureURL），
 * 另加成员头像列表和能否申请加入。
 */
public class SerchFamilyInfo extends FamilyDetail {

	private static final long serialVersionUID = 1L;

	private List<UserList> userList;// 成员头像
	private boolean used;// true 时不显示“申请加入”

	public SerchFamilyInfo() {
		super();
	}

	public List<UserList> getUserList() {
		return userList;
	}

	public void setUserList(List<UserList> userList) {
		this.userList = userList;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
