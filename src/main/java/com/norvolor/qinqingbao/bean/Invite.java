/*
 * Carries one family invitation: ids for the invite, inviter, invited user and family, plus
 * display copies of the inviter's name and picture and the family's name and picture, with a
 * relationship, detail text and status. It declares no constructor, so the default one yields
 * all-null fields that only the setters fill.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

public class Invite implements Serializable{

	
	
	/**
	 * Every id here is a String, unlike the int ids in other beans, so comparing with those needs
	 * a conversion.
	 */
	private String inviteID;
	private String inviter;
	private String inviterName;
	private String inviterPicURL;
	private String userID;
	private String familyID;
	private String relationShip;
	private String inviteDetail;
	/**
	 * Stored as raw text, and nothing here restricts it to particular values.
	 */
	private String inviteStatus;
	/**
	 * The family name and picture are kept alongside familyID and are not looked up from it, so
	 * they can differ from the family's current details.
	 */
	private String familyName;
	private String familyPicURL;
	
	public String getInviteID() {
		return inviteID;
	}
	public void setInviteID(String inviteID) {
		this.inviteID = inviteID;
	}
	public String getInviter() {
		return inviter;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	public String getInviterName() {
		return inviterName;
	}
	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}
	public String getInviterPicURL() {
		return inviterPicURL;
	}
	public void setInviterPicURL(String inviterPicURL) {
		this.inviterPicURL = inviterPicURL;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getFamilyID() {
		return familyID;
	}
	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}
	public String getRelationShip() {
		return relationShip;
	}
	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}
	public String getInviteDetail() {
		return inviteDetail;
	}
	public void setInviteDetail(String inviteDetail) {
		this.inviteDetail = inviteDetail;
	}
	public String getInviteStatus() {
		return inviteStatus;
	}
	public void setInviteStatus(String inviteStatus) {
		this.inviteStatus = inviteStatus;
	}
	public String getFamilyName() {
		return familyName;
	}
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	public String getFamilyPicURL() {
		return familyPicURL;
	}
	public void setFamilyPicURL(String familyPicURL) {
		this.familyPicURL = familyPicURL;
	}
	
	
	
}
