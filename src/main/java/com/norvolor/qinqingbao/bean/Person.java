/*
 * Describes one chat partner, which may be a single user or a whole family, as chosen by
 * groupType. id then holds either a user id or a family id, so it must be read together with
 * groupType.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 聊天对象：一个人（groupType S）或一个家庭（groupType F，id 为家庭id）
 */
public class Person implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;// 用户id或家庭id
	private String name;// 名称
	private String phone;// 手机号
	private String photo;// 头像
	/**
	 * Kept apart from id, so a family's id and its chat group id are not interchangeable here.
	 */
	private int groupId;// 聊天组id
	private String groupType;// F 家庭 / S 单聊
	/**
	 * A string, so null is possible and is a different value from "F".
	 */
	private String isRemind;// 是否提醒 T/F

	public Person() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getIsRemind() {
		return isRemind;
	}

	public void setIsRemind(String isRemind) {
		this.isRemind = isRemind;
	}
}
