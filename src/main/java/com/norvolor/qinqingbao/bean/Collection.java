/*
 * Flattens one favourited post into a single mutable bean in which the counts are ints, while the
 * praise, comment, label and attachment lists are held as raw Strings rather than parsed
 * collections. The counts and the strings are set independently, so nothing here keeps praiseCount
 * in step with feedPraise or attachCount in step with userFeedAttach.
 */
package com.norvolor.qinqingbao.bean;

//我的收藏
public class Collection {
	/**
	 * Raw text of the praise list; any parsing into separate items happens outside this class.
	 */
	private String feedPraise;// 点赞列表
	private int praiseCount; // 点赞数
	private String nickname; // 用户的昵称
	private String feedLabel; // 标签信息
	private String userFeedAttach;// 附件信息列表
	private int commentCount; // 评论数
	private String photo; // 用户头像
	private String content; // 说说内容
	/**
	 * feedId identifies the post and userId identifies who published it; both are plain ints and
	 * are easy to confuse in the constructor.
	 */
	private int feedId; // 说说id
	private String userComment; // 评论列表
	private int userId; // 发布者的id
	private int attachCount; // 附件数
	private String userFeedAttachVoice; // 语音附件
	private String addTime; // 发表时间

	public String getFeedPraise() {
		return feedPraise;
	}

	public void setFeedPraise(String feedPraise) {
		this.feedPraise = feedPraise;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFeedLabel() {
		return feedLabel;
	}

	public void setFeedLabel(String feedLabel) {
		this.feedLabel = feedLabel;
	}

	public String getUserFeedAttach() {
		return userFeedAttach;
	}

	public void setUserFeedAttach(String userFeedAttach) {
		this.userFeedAttach = userFeedAttach;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAttachCount() {
		return attachCount;
	}

	public void setAttachCount(int attachCount) {
		this.attachCount = attachCount;
	}

	public String getUserFeedAttachVoice() {
		return userFeedAttachVoice;
	}

	public void setUserFeedAttachVoice(String userFeedAttachVoice) {
		this.userFeedAttachVoice = userFeedAttachVoice;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Leaves every int at 0 and every String null, so readers of a bean built this way must allow
	 * for null text fields.
	 */
	public Collection() {
		super();
	}

	/**
	 * Takes all fourteen fields in declaration order. Many neighbouring parameters are Strings or
	 * ints, so swapping two of the same type compiles and only shows up as wrong data; for
	 * example, passing photo where content belongs stores the avatar link as the post text.
	 */
	public Collection(String feedPraise, int praiseCount, String nickname,
			String feedLabel, String userFeedAttach, int commentCount,
			String photo, String content, int feedId, String userComment,
			int userId, int attachCount, String userFeedAttachVoice,
			String addTime) {
		super();
		this.feedPraise = feedPraise;
		this.praiseCount = praiseCount;
		this.nickname = nickname;
		this.feedLabel = feedLabel;
		this.userFeedAttach = userFeedAttach;
		this.commentCount = commentCount;
		this.photo = photo;
		this.content = content;
		this.feedId = feedId;
		this.userComment = userComment;
		this.userId = userId;
		this.attachCount = attachCount;
		this.userFeedAttachVoice = userFeedAttachVoice;
		this.addTime = addTime;
	}

}
