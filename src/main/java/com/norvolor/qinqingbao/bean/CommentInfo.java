/*
 * Describes one comment record as a Serializable bean holding the ids of the comment, post,
 * attachment, author, resource and answered user, plus text, nickname, time, type, delete flag and
 * voice length. Every field has a getter and a setter, and the fourteen-argument constructor fills
 * them in declaration order.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

public class CommentInfo implements Serializable{

	/**
	 * Java serialization compares this id when it reads an instance back, so changing it makes
	 * instances serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 111323L;
	private int commentID ;//评论ID
	private int feedID;//说说编号
	private int attachID;//附件编号
	private int userID;//评论人ID
	private int resourceID;//资源ID
	private String commentDetail;//评论内容
	private String resourceUrl;//资源链接
	private String nickName;//评论人昵称
	/**
	 * A String here, while Comment keeps resType as an int.
	 */
	private String resType;//资源类型
	private int commentedID;//被评论人ID
	private String addTime;//评论添加时间
	private int commentType;//评论类型
	/**
	 * Stored as a plain int flag; this class does not filter on it or act on it.
	 */
	private int deleteFlag;//删除标志
	private int voiceDuration; //语音时间长度
	
	public int getVoiceDuration() {
		return voiceDuration;
	}

	public void setVoiceDuration(int voiceDuration) {
		this.voiceDuration = voiceDuration;
	}

	/**
	 * Empty body, so ints start at 0 and Strings at null, which a reader cannot tell apart from
	 * real zero ids.
	 */
	public CommentInfo(){
		
	}

	/**
	 * Five leading int ids sit side by side (comment, post, attachment, user, resource), so
	 * swapping two of them compiles. voiceDuration comes last even though its accessors appear
	 * first in the class.
	 */
	public CommentInfo(int commentID, int feedID, int attachID, int userID,
			int resourceID, String commentDetail, String resourceUrl,
			String nickName, String resType, int commentedID, String addTime,
			int commentType, int deleteFlag, int voiceDuration) {
		super();
		this.commentID = commentID;
		this.feedID = feedID;
		this.attachID = attachID;
		this.userID = userID;
		this.resourceID = resourceID;
		this.commentDetail = commentDetail;
		this.resourceUrl = resourceUrl;
		this.nickName = nickName;
		this.resType = resType;
		this.commentedID = commentedID;
		this.addTime = addTime;
		this.commentType = commentType;
		this.deleteFlag = deleteFlag;
		this.voiceDuration = voiceDuration;
	}

	

	public int getCommentID() {
		return commentID;
	}

	public void setCommentID(int commentID) {
		this.commentID = commentID;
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

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getResourceID() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}

	public String getCommentDetail() {
		return commentDetail;
	}

	public void setCommentDetail(String commentDetail) {
		this.commentDetail = commentDetail;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public int getCommentedID() {
		return commentedID;
	}

	public void setCommentedID(int commentedID) {
		this.commentedID = commentedID;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	
	
}
