/*
 * Holds one stored media resource: its URL, owning user, feed and attachment ids, access type and
 * length. Instances come either from the six-argument constructor or from the no-argument one
 * followed by setters, and toString prints all six fields.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

public class ImgBean_History implements Serializable{
	/**
	 * A fixed serialization id, so instances written earlier stay readable only while this value
	 * is unchanged.
	 */
	private static final long serialVersionUID = 5315137115679607675L;
	private String resUrl;
	private int userID;
	private int feedID;
	private int attachID;
	private String resType;//资源访问类型
	/**
	 * Kept as a string, so any numeric use needs parsing by the caller.
	 */
	private String duration;//音频和视频长度
	
	public ImgBean_History() {
		super();
	}
	/**
	 * Parameter order is resUrl, userID, feedID, attachID, resType, duration, and the three ints
	 * in a row are easy to swap unnoticed.
	 */
	public ImgBean_History(String resUrl, int userID, int feedID,
			int attachID, String resType, String duration) {
		super();
		this.resUrl = resUrl;
		this.userID = userID;
		this.feedID = feedID;
		this.attachID = attachID;
		this.resType = resType;
		this.duration = duration;
	}
	public String getResUrl() {
		return resUrl;
	}
	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getFeedID() {
		return feedID;
	}
	public void setFeedID(int feedID) {
		this.feedID = feedID;
	}
	public int getAttachID() {
		return attachID;
	}
	public void setAttachID(int attachID) {
		this.attachID = attachID;
	}
	public String getResType() {
		return resType;
	}
	public void setResType(String resType) {
		this.resType = resType;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	@Override
	public String toString() {
		return "ImgBean_History [resUrl=" + resUrl + ", userID=" + userID
				+ ", feedID=" + feedID + ", attachID=" + attachID + ", resType="
				+ resType + ", duration=" + duration + "]";
	}

	
}
