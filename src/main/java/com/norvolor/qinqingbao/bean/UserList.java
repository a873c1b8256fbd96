/*
 * Serializable holder for one member of a searched family, carrying only that member's photo
 * value.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 搜索到的家庭中的一个成员
 */
public class UserList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photo;// 头像

	public UserList() {
		super();
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
