/*
 * Pairs one invite or join request's server data with the list row state used to show it. The
 * public fields (title, time, msg, icon, checkbox, slide view and two flags) are assigned
 * directly, while the request data sits in private fields reached by getters and setters or the
 * twenty-argument constructor. The constructor fills only the private fields, so callers must set
 * the public display fields separately.
 */
package com.norvolor.qinqingbao.bean;

import android.widget.CheckBox;

import com.norvolor.qinqingbao.utils.SlideView;

/**
 * 滑动消息实体
 */
public class MessageInviteItem {
	
	/**
	 * The public fields are written and read directly, without accessors, and none of them is set
	 * by the constructors.
	 */
	public String title;// 标题
	public String time;// 时间
	public String msg;// 信息
	/**
	 * Holds view references, so an item keeps its CheckBox and SlideView reachable for as long as
	 * the item itself is.
	 */
	public CheckBox checkBox;// 复选框	
	public int iconRes;
	public SlideView slideView;
	/**
	 * Both flags start false on every new item, whichever constructor is used.
	 */
	public boolean isHideContent = false;
	public boolean isChecked = false;
	
	/**
	 * applyStatus and inviteStatus are separate fields, and setting one leaves the other
	 * unchanged.
	 */
	private String applyStatus;// 用户加入邀请的状态
	private String inviteStatus;// 邀请状态
	
	
	private String userId;
	private String familyId;
	private String familyName;
	
	private String inviterId;
	private String inviterName;
	private String invitePhoto;

	private String applyName;
	private String userPhoto;
	
	private String inviteId;
	private String applyId;
	private String invitedName;
	private String ismy;
	
	/**
	 * The only int among the request fields, so it reads 0 when left unset, while the other
	 * request fields read null.
	 */
	private int verifier;
	private String verifyUserName;
	private String verifyPhoto;
	
	private String familyMaster;
	private String masterName;
	private String masterPhoto;
	
	
	
	
	
	public MessageInviteItem() {
		super();
	}
	/**
	 * Twenty parameters, nearly all Strings, so the order must match the field order exactly; a
	 * swap compiles but stores values in the wrong fields.
	 */
	public MessageInviteItem(String applyStatus, String inviteStatus,
			String userId, String familyId, String familyName, String inviterId,
			String inviterName, String invitePhoto, String applyName,
			String userPhoto, String inviteId, String applyId,
			String invitedName, String ismy, int verifier,
			String verifyUserName, String verifyPhoto, String familyMaster,
			String masterName, String masterPhoto) {
		super();
		this.applyStatus = applyStatus;
		this.inviteStatus = inviteStatus;
		this.userId = userId;
		this.familyId = familyId;
		this.familyName = familyName;
		this.inviterId = inviterId;
		this.inviterName = inviterName;
		this.invitePhoto = invitePhoto;
		this.applyName = applyName;
		this.userPhoto = userPhoto;
		this.inviteId = inviteId;
		this.applyId = applyId;
		this.invitedName = invitedName;
		this.ismy = ismy;
		this.verifier = verifier;
		this.verifyUserName = verifyUserName;
		this.verifyPhoto = verifyPhoto;
		this.familyMaster = familyMaster;
		this.masterName = masterName;
		this.masterPhoto = masterPhoto;
	}

	public String getApplyStatus() {
		return applyStatus;
	}
	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}
	public String getInviteStatus() {
		return inviteStatus;
	}
	public void setInviteStatus(String inviteStatus) {
		this.inviteStatus = inviteStatus;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFamilyId() {
		return familyId;
	}
	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getInviterId() {
		return inviterId;
	}
	public void setInviterId(String inviterId) {
		this.inviterId = inviterId;
	}
	public String getInviterName() {
		return inviterName;
	}
	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}
	public String getInvitePhoto() {
		return invitePhoto;
	}
	public void setInvitePhoto(String invitePhoto) {
		this.invitePhoto = invitePhoto;
	}
	public String getApplyName() {
		return applyName;
	}
	public void setApplyName(String applyName) {
		this.applyName = applyName;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getInviteId() {
		return inviteId;
	}
	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	public String getInvitedName() {
		return invitedName;
	}
	public void setInvitedName(String invitedName) {
		this.invitedName = invitedName;
	}
	public String getIsmy() {
		return ismy;
	}
	public void setIsmy(String ismy) {
		this.ismy = ismy;
	}
	public int getVerifier() {
		return verifier;
	}
	public void setVerifier(int verifier) {
		this.verifier = verifier;
	}
	public String getVerifyUserName() {
		return verifyUserName;
	}
	public void setVerifyUserName(String verifyUserName) {
		this.verifyUserName = verifyUserName;
	}
	public String getVerifyPhoto() {
		return verifyPhoto;
	}
	public void setVerifyPhoto(String verifyPhoto) {
		this.verifyPhoto = verifyPhoto;
	}

	public String getFamilyMaster() {
		return familyMaster;
	}
	public void setFamilyMaster(String familyMaster) {
		this.familyMaster = familyMaster;
	}
	public String getMasterName() {
		return masterName;
	}
	public void setMasterName(String masterName) {
		this.masterName = masterName;
	}
	public String getMasterPhoto() {
		return masterPhoto;
	}
	public void setMasterPhoto(String masterPhoto) {
		this.masterPhoto = masterPhoto;
	}
	@Override
	public String toString() {
		// Prints only the private request fields and leaves out the public display fields and
		// flags.
		return "MessageInviteItem [applyStatus=" + applyStatus
				+ ", inviteStatus=" + inviteStatus + ", userId=" + userId
				+ ", familyId=" + familyId + ", familyName=" + familyName
				+ ", inviterId=" + inviterId + ", inviterName=" + inviterName
				+ ", invitePhoto=" + invitePhoto + ", applyName=" + applyName
				+ ", userPhoto=" + userPhoto + ", inviteId=" + inviteId
				+ ", applyId=" + applyId + ", invitedName=" + invitedName
				+ ", ismy=" + ismy + ", verifier=" + verifier
				+ ", verifyUserName=" + verifyUserName + ", verifyPhoto="
				+ verifyPhoto + ", familyMaster=" + familyMaster
				+ ", masterName=" + masterName + ", masterPhoto=" + masterPhoto
				+ "]";
	}

}
