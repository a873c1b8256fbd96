/*
 * Holds the signed-in user's account and profile fields together with any pending invitations. The
 * class is a passive carrier: setters store values unchanged. The invitation list is kept by
 * reference, so whoever holds this object sees changes made to that list elsewhere.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户信息
 */
public class LoginInfo implements Serializable {

	/**
	 * Fixed serialization ID; changing it breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 用户id
	private String phone;// 手机号
	/**
	 * Holds whatever string the caller sets; the class applies no hashing itself, so callers must
	 * pass the value in the form the rest of the app expects.
	 */
	private String password;// 密码（MD5）
	private String nickName;// 昵称
	private String photo;// 头像
	/**
	 * Named sex here but gender in FriendInfoBean; both hold a one-letter code string.
	 */
	private String sex;// 性别 M/F
	private String birthday;// 生日
	private String zodiac;// 生肖
	private String constellation;// 星座
	private String bloodtype;// 血型
	private String signature;// 个性签名
	private String qq;// QQ
	private String personCardID;// 身份证号
	/**
	 * Null until setInviteList is called; callers must handle null and an empty list as distinct
	 * cases.
	 */
	private List<Invite> inviteList;// 待处理的邀请

	public LoginInfo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPersonCardID() {
		return personCardID;
	}

	public void setPersonCardID(String personCardID) {
		this.personCardID = personCardID;
	}

	public List<Invite> getInviteList() {
		return inviteList;
	}

	public void setInviteList(List<Invite> inviteList) {
		this.inviteList = inviteList;
	}
}
