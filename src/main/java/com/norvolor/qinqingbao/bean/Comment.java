/*
 * Bundles one comment on a post as a mutable bean: who wrote it, who it answers, its text, and any
 * attached resource with its URL, type and voice length. Values arrive through the
 * seventeen-argument constructor or through setters, and nothing links the ids to each other or
 * checks them.
 */
package com.norvolor.qinqingbao.bean;

//评论列表
public class Comment {
	
	private String commentDetail; //评论内容
	private String nickname; //评论人昵称
	/**
	 * Stays 0 when no target id is set; commentedName is held separately and is not derived from
	 * this id.
	 */
	private int commentedId; //被评论人id
	private String resourceUrl; //资源链接
	private int  attachId; //附件Id
	private String photo; //评论人头像
	private int commentId; //评论ID
	private String resourceType; //资源类型
	/**
	 * A String here, whereas Attach and CommentInfo store the resource id as an int.
	 */
	private String resourceId; //资源id
	private String attach; //附件
	private int userId; //评论人ID
	/**
	 * The related post is kept as raw text, not as a parsed object.
	 */
	private String feed; //评论说说信息
	private int voiceduration; //语音时长
	private int commentType; //评论类型
	/**
	 * Int counterpart of the String resourceType; the two are set independently, and nothing keeps
	 * them consistent.
	 */
	private int resType; //资源类型 
	/**
	 * Kept as an unparsed String.
	 */
	private String addTime; //评论时间
	private String commentedName; //被评论人昵称
	
	
	
	public String getCommentedName() {
		return commentedName;
	}
	public void setCommentedName(String commentedName) {
		this.commentedName = commentedName;
	}
	public String getCommentDetail() {
		return commentDetail;
	}
	public void setCommentDetail(String commentDetail) {
		this.commentDetail = commentDetail;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getCommentedId() {
		return commentedId;
	}
	public void setCommentedId(int commentedId) {
		this.commentedId = commentedId;
	}
	public String getResourceUrl() {
		return resourceUrl;
	}
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
	public int getAttachId() {
		return attachId;
	}
	public void setAttachId(int attachId) {
		this.attachId = attachId;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public int getCommentId() {
		return commentId;
	}
	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getFeed() {
		return feed;
	}
	public void setFeed(String feed) {
		this.feed = feed;
	}
	public int getVoiceduration() {
		return voiceduration;
	}
	public void setVoiceduration(int voiceduration) {
		this.voiceduration = voiceduration;
	}
	public int getCommentType() {
		return commentType;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
	public int getResType() {
		return resType;
	}
	public void setResType(int resType) {
		this.resType = resType;
	}
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	/**
	 * Parameters follow field declaration order and end with commentedName. Many of them share the
	 * int or String type, so a misordered call still compiles; check the order whenever a call is
	 * added or changed.
	 */
	public Comment(String commentDetail, String nickname, int commentedId,
			String resourceUrl, int attachId, String photo, int commentId,
			String resourceType, String resourceId, String attach, int userId,
			String feed, int voiceduration, int commentType, int resType,
			String addTime,String commentedName) {
		super();
		this.commentDetail = commentDetail;
		this.nickname = nickname;
		this.commentedId = commentedId;
		this.resourceUrl = resourceUrl;
		this.attachId = attachId;
		this.photo = photo;
		this.commentId = commentId;
		this.resourceType = resourceType;
		this.resourceId = resourceId;
		this.attach = attach;
		this.userId = userId;
		this.feed = feed;
		this.voiceduration = voiceduration;
		this.commentType = commentType;
		this.resType = resType;
		this.addTime = addTime;
		this.commentedName = commentedName;
	}
	/**
	 * Leaves all ints at 0 and all Strings null for later setters.
	 */
	public Comment() {
		super();
	}
}
