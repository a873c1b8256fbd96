/*
 * Holds another user's profile as shown in their detail view. It also carries the one-to-one chat
 * group linking that user to the viewer and whether reminders are on for it. All fields are plain
 * values set through setters, and PersonDetail extends this class with one extra field.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户详细资料（点开别人头像时显示）
 */
public class FriendInfoBean implements Serializable {

	/**
	 * Fixed serialization ID; change it only if old serialized instances may be discarded.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 用户id
	private String nickName;// 昵称
	private String phoneNum;// 手机号
	private String photoUrl;// 头像
	/**
	 * A one-letter code string rather than an enum, so any other value passes through unchanged.
	 */
	private String gender;// 性别 M 男 / F 女
	private String birthday;// 生日
	private String zodiac;// 生肖
	private String constellation;// 星座
	private String bloodtype;// 血型
	private String signature;// 个性签名
	/**
	 * Held by reference and null until set, so readers must treat null and an empty list as two
	 * different cases.
	 */
	private List<String> pics;// 最近照片路径
	/**
	 * groupId, groupType and isRemind describe the chat with this user rather than the user.
	 * isRemind is a T/F string, so a check must compare text rather than test a boolean.
	 */
	private int groupId;// 与我的单聊组id
	private String groupType;// 聊天类型 S 单聊
	private String isRemind;// 是否提醒 T/F

	public FriendInfoBean() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getZodiac() {
		return zodiac;
	}

	public void setZodiac(String zodiac) {
		this.zodiac = zodiac;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public List<String> getPics() {
		return pics;
	}

	public void setPics(List<String> pics) {
		this.pics = pics;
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
