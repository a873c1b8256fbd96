/*
 * Holds one family feed post as a plain Serializable record: its id and author (userId, nickname,
 * photo), text, counters, and several list fields kept as raw strings that callers decode
 * themselves. The class does no parsing or validation, and every setter stores its argument as
 * given. The long constructor copies every field except pictureLabel.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 家庭动态（一条说说）。服务器以 JSON 发来；userFeedAttach、userComment、feedPraise、feedLabel、
 * userFeedAttachVoice、pictureLabel 是 JSON 数组字符串，由调用方再 parseArray。
 */
public class AllFamilyUserFeed implements Serializable {

	/**
	 * Fixed at 1L so Java serialization does not derive an ID from the class shape; changing it
	 * makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int feedId;// 说说id
	private int userId;// 发布者的id
	private int feedType;// 动态类型
	private String content;// 说说内容
	/**
	 * A stored count only; nothing here ties it to the number of entries in userFeedAttach or
	 * userFeedAttachVoice.
	 */
	private int attachCount;// 附件数
	/**
	 * Kept as text rather than a Date, unlike alarmTime, so format errors surface only where a
	 * caller parses it.
	 */
	private String addTime;// 发表时间 yyyy-MM-dd HH:mm:ss
	/**
	 * commentCount and praiseCount are separate from the userComment and feedPraise strings and
	 * are never recomputed from them.
	 */
	private int commentCount;// 评论数
	private int praiseCount;// 点赞数
	private int eventType;// 事件类型
	/**
	 * The only Date field in the class. It is stored by reference without a copy, so changes made
	 * through the caller's reference also show up here.
	 */
	private Date alarmTime;// 提醒时间
	private String visibleRange;// 可见范围 G 全部家庭 / B 指定家庭
	private String nickname;// 用户的昵称
	/**
	 * Each of these list fields stays a string; callers decode it into their element types, and
	 * null or malformed text is not checked here.
	 */
	private String userFeedAttach;// 图片附件列表（JSON数组字符串，AllUserFeedAttach）
	private String userComment;// 评论列表（JSON数组字符串，UserComment）
	private String feedPraise;// 点赞列表（JSON数组字符串，FeedPraise）
	private String feedLabel;// 标签列表（JSON数组字符串，FeedLabel）
	private String userFeedAttachVoice;// 语音附件（JSON数组字符串，UserFeedAttachVoice）
	private boolean checked;// 是否选中
	/**
	 * Defaults to 0 with the no-argument constructor, which the field note treats as not
	 * favourited.
	 */
	private int favid;// 我的收藏id，0 为未收藏
	private String photo;// 用户头像
	/**
	 * Not a constructor parameter, so it stays null after either constructor until setPictureLabel
	 * is called.
	 */
	private String pictureLabel;// 图片标签（JSON数组字符串，LabelBean）

	public AllFamilyUserFeed() {
		super();
	}

	/**
	 * Assigns each parameter to the field of the same name; pass null for any string or Date that
	 * is absent.
	 */
	public AllFamilyUserFeed(int feedId, int userId, int feedType, String content,
			int attachCount, String addTime, int commentCount, int praiseCount,
			int eventType, Date alarmTime, String visibleRange, String nickname,
			String userFeedAttach, String userComment, String feedPraise,
			String feedLabel, String userFeedAttachVoice, boolean checked,
			int favid, String photo) {
		super();
		this.feedId = feedId;
		this.userId = userId;
		this.feedType = feedType;
		this.content = content;
		this.attachCount = attachCount;
		this.addTime = addTime;
		this.commentCount = commentCount;
		this.praiseCount = praiseCount;
		this.eventType = eventType;
		this.alarmTime = alarmTime;
		this.visibleRange = visibleRange;
		this.nickname = nickname;
		this.userFeedAttach = userFeedAttach;
		this.userComment = userComment;
		this.feedPraise = feedPraise;
		this.feedLabel = feedLabel;
		this.userFeedAttachVoice = userFeedAttachVoice;
		this.checked = checked;
		this.favid = favid;
		this.photo = photo;
	}

	public int getFeedId() {
		return feedId;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAttachCount() {
		return attachCount;
	}

	public void setAttachCount(int attachCount) {
		this.attachCount = attachCount;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public Date getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(Date alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(String visibleRange) {
		this.visibleRange = visibleRange;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserFeedAttach() {
		return userFeedAttach;
	}

	public void setUserFeedAttach(String userFeedAttach) {
		this.userFeedAttach = userFeedAttach;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public String getFeedPraise() {
		return feedPraise;
	}

	public void setFeedPraise(String feedPraise) {
		this.feedPraise = feedPraise;
	}

	public String getFeedLabel() {
		return feedLabel;
	}

	public void setFeedLabel(String feedLabel) {
		this.feedLabel = feedLabel;
	}

	public String getUserFeedAttachVoice() {
		return userFeedAttachVoice;
	}

	public void setUserFeedAttachVoice(String userFeedAttachVoice) {
		this.userFeedAttachVoice = userFeedAttachVoice;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getFavid() {
		return favid;
	}

	public void setFavid(int favid) {
		this.favid = favid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPictureLabel() {
		return pictureLabel;
	}

	public void setPictureLabel(String pictureLabel) {
		this.pictureLabel = pictureLabel;
	}
}
