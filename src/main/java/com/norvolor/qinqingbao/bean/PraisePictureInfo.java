/*
 * Records one like on a picture: who liked it, which post and picture it belongs to, and the
 * liker's avatar.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 图片的一个赞
 */
public class PraisePictureInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int praiseId;// 点赞id
	private int userid;// 点赞人id
	private int feedid;// 动态id
	private int attachid;// 图片id
	private String userPhotoUrl;// 点赞人头像

	public PraisePictureInfo() {
		super();
	}

	/**
	 * Sets only the avatar and liker id; praiseId, feedid and attachid stay 0 until their setters
	 * run, so code using this constructor must set them where they are needed.
	 */
	public PraisePictureInfo(String userPhotoUrl, int userid) {
		super();
		this.userPhotoUrl = userPhotoUrl;
		this.userid = userid;
	}

	public int getPraiseId() {
		return praiseId;
	}

	public void setPraiseId(int praiseId) {
		this.praiseId = praiseId;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getFeedid() {
		return feedid;
	}

	public void setFeedid(int feedid) {
		this.feedid = feedid;
	}

	public int getAttachid() {
		return attachid;
	}

	public void setAttachid(int attachid) {
		this.attachid = attachid;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}
}
