/*
 * Holds one contact entry: name, phone, a sort key and friend status, plus an optional decoded
 * photo, ids and result strings from add operations. The five-argument constructor sets name, id,
 * phone, friend flag and sort key, and every other field stays at its default until a setter is
 * called.
 */
package com.norvolor.qinqingbao.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 电话本实体类
 */
public class MobileInfo implements  Serializable {
	private String nickname;// 人名
	/**
	 * An int, so a contact for whom no id was given reads 0, not null.
	 */
	private int id;//ID,注册用户返回带有此字段 ，非注册用户是空
	private String phone;// 电话
	private boolean isfriend;//是否已经为安全用户
	/**
	 * The capitalised name is why the constructor and setSort assign it without this, since Java
	 * tells Sort and sort apart by case.
	 */
	private String Sort;// 当前联系人的姓名对应字符索引首字母,用于排序
	/**
	 * Holds the decoded image itself, while photo at the bottom of the fields holds a separate
	 * String.
	 */
	private Bitmap basephoto;
	private boolean isZone;
	private String resultId;
	/**
	 * success and fail are plain strings set only through their setters.
	 */
	private String success;//已经成功添加的人员
	private String fail;//添加失败的人员
	private String isExist;
	private String settedNickName;
	private boolean used;
	
	private String istemp;
	/**
	 * A String user id, separate from the int id above, and neither setter updates the other.
	 */
	private String userId;
	private String photo;

	


	public String getIstemp() {
		return istemp;
	}

	public void setIstemp(String istemp) {
		this.istemp = istemp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getFail() {
		return fail;
	}

	public void setFail(String fail) {
		this.fail = fail;
	}

	public String getIsExist() {
		return isExist;
	}

	public void setIsExist(String isExist) {
		this.isExist = isExist;
	}
	
	

	public String getSettedNickName() {
		return settedNickName;
	}

	public void setSettedNickName(String settedNickName) {
		this.settedNickName = settedNickName;
	}

	public boolean isZone() {
		return isZone;
	}

	public void setZone(boolean isZone) {
		this.isZone = isZone;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public Bitmap getBasephoto() {
		return basephoto;
	}

	public void setBasephoto(Bitmap basephoto) {
		this.basephoto = basephoto;
	}


	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public MobileInfo() {
	}

	/**
	 * Sets five fields; photo, basephoto, userId, istemp and the result fields stay null, and used
	 * and isZone stay false.
	 */
	public MobileInfo(String nickname, int id,
			String phone, boolean isfriend, String sort) {
		super();
		this.nickname = nickname;
		this.id = id;
		this.phone = phone;
		this.isfriend = isfriend;

		// Writes the field Sort from the parameter sort, which differs from it only by case.
		Sort = sort;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public boolean isIsfriend() {
		return isfriend;
	}

	public void setIsfriend(boolean isfriend) {
		this.isfriend = isfriend;
	}

	public String getSort() {
		return Sort;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	
}
