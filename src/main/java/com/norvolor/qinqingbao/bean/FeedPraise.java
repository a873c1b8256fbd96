/*
 * Records one praise on a feed resource, held as int ids plus string type, time, nickname and
 * photo. Two constructors fill different subsets: one sets praiseId but not newUserId, and the
 * other sets newUserId but leaves praiseId at 0. Callers must know which one built an instance
 * before reading those two fields.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

public class FeedPraise implements Serializable {

	private int praiseId;
	/**
	 * The int userId and the String newUserId are separate fields, and neither one's setter
	 * touches the other.
	 */
	private int userId;
	private String resType;
	private int feedId;
	private int attachId;
	private String addTime;
	private String nickname;
	private String photo;
	private String newUserId;

	

	public String getNewUserId() {
		return newUserId;
	}

	public void setNewUserId(String newUserId) {
		this.newUserId = newUserId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public int getPraiseId() {
		return praiseId;
	}

	public void setPraiseId(int praiseId) {
		this.praiseId = praiseId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public int getAttachId() {
		return attachId;
	}

	public void setAttachId(int attachId) {
		this.attachId = attachId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Fills every field except newUserId, which stays null until setNewUserId is called.
	 */
	public FeedPraise(int praiseId, int userId, String resType, int feedId,
			int attachId, String addTime, String nickname, String photo) {
		super();
		this.praiseId = praiseId;
		this.userId = userId;
		this.resType = resType;
		this.feedId = feedId;
		this.attachId = attachId;
		this.addTime = addTime;
		this.nickname = nickname;
		this.photo = photo;
	}
	
	/**
	 * Sets no praiseId, so getPraiseId returns 0 for instances built this way unless setPraiseId
	 * follows.
	 */
	public FeedPraise(int userId, String resType, int feedId, int attachId,
			String addTime, String nickname, String photo, String newUserId) {
		super();
		this.userId = userId;
		this.resType = resType;
		this.feedId = feedId;
		this.attachId = attachId;
		this.addTime = addTime;
		this.nickname = nickname;
		this.photo = photo;
		this.newUserId = newUserId;
	}

	public FeedPraise() {
		super();
	}

	

	

}
