/*
 * Holds one feed entry: its id, poster, avatar, time, an int type and four single-letter content
 * fields, filled either by the ten-argument constructor or by setters. The setters and the
 * constructor take descriptive parameter names and store them into the single-letter fields. A new
 * instance from the no-argument constructor has null strings and a feedType of 0.
 */
package com.norvolor.qinqingbao.bean;

public class Feed {

	
	private String T; //文字内容
	private String feedId; //动态编号
	private String V; //视频文件地址
	private String P; //图片文件地址
	private String nickname; //用户昵称
	private String S; //声音文件地址
	/**
	 * An int, so it reads 0 on an instance built without the constructor's value or a setFeedType
	 * call.
	 */
	private int feedType; //动态分类
	private String userId; //发表用户
	private String photo; //用户头像
	private String addTime; //追加时间
	
	
	public String getT() {
		return T;
	}
	public void setT(String text) {
		this.T = text;
	}
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	public String getV() {
		return V;
	}
	public void setV(String video) {
		this.V = video;
	}
	public String getP() {
		return P;
	}
	public void setP(String picture) {
		this.P = picture;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getS() {
		return S;
	}
	public void setS(String sound) {
		this.S = sound;
	}
	
	public int getFeedType() {
		return feedType;
	}
	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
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
	/**
	 * The parameters text, video, picture and sound land in T, V, P and S, so calls must follow
	 * this order rather than the field order.
	 */
	public Feed(String text, String feedId, String video, String picture,
			String nickname, String sound, int feedType, String userId,
			String photo, String addTime) {
		super();
		this.T = text;
		this.feedId = feedId;
		this.V = video;
		this.P = picture;
		this.nickname = nickname;
		this.S = sound;
		this.feedType = feedType;
		this.userId = userId;
		this.photo = photo;
		this.addTime = addTime;
	}
	public Feed() {
		super();
	}



	
	
	
}
