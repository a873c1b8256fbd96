/*
 * Carries one family's details from construction to readers through plain getters and setters,
 * with no checks on any value. The six-argument constructor fills every field except
 * descriptionInfo, which only setDescriptionInfo assigns. The family's members are held as a list
 * of Members objects, and familyMemberCount is kept as a separate string. Nothing ties that count
 * to the list's size, so a caller who changes one must update the other.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/****************************************************************
 *
 * 类名: FamilyDetail
 * 权限:
 *
 * 功能：家庭信息实体类
 *
 *****************************************************************/
public class FamilyDetail implements Serializable {

	/**
	 * @Fields serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 家庭ID
	 */
	private String familyID;
	/**
	 * 家庭头像
	 */
	private String pictureURL;
	/**
	 * 家庭名称
	 */
	private String familyName; 
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 家庭总人数
	 */
	private String familyMemberCount;
	/**
	 * 家庭成员列表
	 */
	private List<Members> members;
	/**
	 * 家庭描述
	 */
	private String descriptionInfo;
	/**
	 * 无参构造方法
	 */
	public FamilyDetail() {
		
	}
	/**
	 * 有参构造方法
	 * @param familyID 家庭id
	 * @param pictureURL 家庭头像
	 * @param familyName 家庭名称
	 * @param createDate 创建时间
	 * @param familyMemberCount 家庭总人数
	 * @param members 家庭成员列表
	 */
	public FamilyDetail(String familyID, String pictureURL, String familyName,
			String createDate, String familyMemberCount, List<Members> members) {
		// The constructor never assigns descriptionInfo, so it stays null until setDescriptionInfo
		// is called.
		this.familyID = familyID;
		this.pictureURL = pictureURL;
		this.familyName = familyName;
		this.createDate = createDate;
		this.familyMemberCount = familyMemberCount;
		this.members = members;
	}
	/**
	 * 获取familyID值
	 */
	public String getFamilyID() {
		return familyID;
	}
	/**
	 * 设置familyID值
	 */
	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}
	/**
	 * 获取pictureURL值
	 */
	public String getPictureURL() {
		return pictureURL;
	}
	/**
	 * 设置pictureURL值
	 */
	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}
	/**
	 * 获取familyName值
	 */
	public String getFamilyName() {
		return familyName;
	}
	/**
	 * 设置familyName值
	 */
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	/**
	 * 获取createDate值
	 */
	public String getCreateDate() {
		return createDate;
	}
	/**
	 * 设置createDate值
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	/**
	 * 获取familyMemberCount值
	 */
	public String getFamilyMemberCount() {
		return familyMemberCount;
	}
	/**
	 * 设置familyMemberCount值
	 */
	public void setFamilyMemberCount(String familyMemberCount) {
		this.familyMemberCount = familyMemberCount;
	}
	/**
	 * 获取members值
	 */
	public List<Members> getMembers() {
		// Returns the stored list reference itself, so a caller that adds or removes entries
		// changes this object's members too.
		return members;
	}
	/**
	 * 设置members值
	 */
	public void setMembers(List<Members> members) {
		// Stores the given reference without copying it, and familyMemberCount is left as it was.
		this.members = members;
	}
	/**
	 * Static accessor for the serialization constant 1L; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * 获取descriptionInfo值
	 */
	public String getDescriptionInfo() {
		return descriptionInfo;
	}
	/**
	 * 设置descriptionInfo值
	 */
	public void setDescriptionInfo(String descriptionInfo) {
		this.descriptionInfo = descriptionInfo;
	}
	@Override
	public String toString() {
		// Leaves descriptionInfo out of the text, and prints members with the list's own toString,
		// which includes each Members entry's text.
		return "FamilyDetail [familyID=" + familyID + ", pictureURL="
				+ pictureURL + ", familyName=" + familyName + ", createDate="
				+ createDate + ", familyMemberCount=" + familyMemberCount
				+ ", members=" + members + "]";
	}
	
}
