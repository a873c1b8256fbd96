package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, but writing an instance succeeds only if the list implementations and FeedPraise,
 * FeedLabel, UserFeedAttach and UserComment are serializable too; otherwise
 * NotSerializableException is thrown.
 */
public class CommentsInfos implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The constructor and setters store each list by reference without copying, so later changes
	 * the caller makes to a list show through this object.
	 */
	private List<FeedPraise> mFeedPraise_list; // 点赞用户列表
	private List<FeedLabel> mFeedLabel_list; // 说说标签列表
	private List<UserFeedAttach> mUserFeedAttach_list; // 说说附件列表
	private List<UserComment> mUserComment_list; // 评论列表
	/**
	 * praiseCount, commentCount and attachCount are set independently of the list sizes; nothing
	 * here keeps them equal.
	 */
	private int praiseCount; // 点赞的人数
	private String nickname; // 发表说说用户的昵称
	private int eventType; // 事件类型
	private int commentCount; // 评论的人数
	private String photo; // 发表说说的用户头像
	/**
	 * Text here, while the CollectionBean constructors take alarmTime as a java.util.Date.
	 */
	private String alarmTime; // 告警时间
	private String content; // 说说的内容
	private int feedId; // 说说ID
	private String address; // 位置信息
	private int feedType; // 说说类型
	private String visibleRange; // 可见范围
	private int userId; // 说说的发布者ID
	private int attachCount; // 说说附件数
	private String userFeedAttachVoice; // 说说的附件语音
	private String addTime; // 说说的发表时间

	/**
	 * Leaves all four lists null rather than empty, so code iterating the getters must check for
	 * null first.
	 */
	public CommentsInfos() {
		super();
	}

	/**
	 * Parameters follow field order; eventType and commentCount, and userId and attachCount, are
	 * adjacent ints that can be swapped without a compile error.
	 */
	public CommentsInfos(List<FeedPraise> mFeedPraise_list,
			List<FeedLabel> mFeedLabel_list,
			List<UserFeedAttach> mUserFeedAttach_list,
			List<UserComment> mUserComment_list, int praiseCount,
			String nickname, int eventType, int commentCount, String photo,
			String alarmTime, String content, int feedId, String address,
			int feedType, String visibleRange, int userId, int attachCount,
			String userFeedAttachVoice, String addTime) {
		super();
		this.mFeedPraise_list = mFeedPraise_list;
		this.mFeedLabel_list = mFeedLabel_list;
		this.mUserFeedAttach_list = mUserFeedAttach_list;
		this.mUserComment_list = mUserComment_list;
		this.praiseCount = praiseCount;
		this.nickname = nickname;
		this.eventType = eventType;
		this.commentCount = commentCount;
		this.photo = photo;
		this.alarmTime = alarmTime;
		this.content = content;
		this.feedId = feedId;
		this.address = address;
		this.feedType = feedType;
		this.visibleRange = visibleRange;
		this.userId = userId;
		this.attachCount = attachCount;
		this.userFeedAttachVoice = userFeedAttachVoice;
		this.addTime = addTime;
	}

	/**
	 * @return the mFeedPraise_list
	 */
	public List<FeedPraise> getmFeedPraise_list() {
		// Returns the stored list itself, not a copy, so callers that add or remove items change
		// this object.
		return mFeedPraise_list;
	}

	/**
	 * @param mFeedPraise_list
	 *            the mFeedPraise_list to set
	 */
	public void setmFeedPraise_list(List<FeedPraise> mFeedPraise_list) {
		this.mFeedPraise_list = mFeedPraise_list;
	}

	/**
	 * @return the mFeedLabel_list
	 */
	public List<FeedLabel> getmFeedLabel_list() {
		return mFeedLabel_list;
	}

	/**
	 * @param mFeedLabel_list
	 *            the mFeedLabel_list to set
	 */
	public void setmFeedLabel_list(List<FeedLabel> mFeedLabel_list) {
		this.mFeedLabel_list = mFeedLabel_list;
	}

	/**
	 * @return the mUserFeedAttach_list
	 */
	public List<UserFeedAttach> getmUserFeedAttach_list() {
		return mUserFeedAttach_list;
	}

	/**
	 * @param mUserFeedAttach_list
	 *            the mUserFeedAttach_list to set
	 */
	public void setmUserFeedAttach_list(
			List<UserFeedAttach> mUserFeedAttach_list) {
		this.mUserFeedAttach_list = mUserFeedAttach_list;
	}

	/**
	 * @return the mUserComment_list
	 */
	public List<UserComment> getmUserComment_list() {
		return mUserComment_list;
	}

	/**
	 * @param mUserComment_list
	 *            the mUserComment_list to set
	 */
	public void setmUserComment_list(List<UserComment> mUserComment_list) {
		this.mUserComment_list = mUserComment_list;
	}

	/**
	 * @return the praiseCount
	 */
	public int getPraiseCount() {
		return praiseCount;
	}

	/**
	 * @param praiseCount
	 *            the praiseCount to set
	 */
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @param nickname
	 *            the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @return the eventType
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * @param eventType
	 *            the eventType to set
	 */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/**
	 * @return the commentCount
	 */
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * @param commentCount
	 *            the commentCount to set
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * @return the photo
	 */
	public String getPhoto() {
		return photo;
	}

	/**
	 * @param photo
	 *            the photo to set
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * @return the alarmTime
	 */
	public String getAlarmTime() {
		return alarmTime;
	}

	/**
	 * @param alarmTime
	 *            the alarmTime to set
	 */
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the feedId
	 */
	public int getFeedId() {
		return feedId;
	}

	/**
	 * @param feedId
	 *            the feedId to set
	 */
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the feedType
	 */
	public int getFeedType() {
		return feedType;
	}

	/**
	 * @param feedType
	 *            the feedType to set
	 */
	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	/**
	 * @return the visibleRange
	 */
	public String getVisibleRange() {
		return visibleRange;
	}

	/**
	 * @param visibleRange
	 *            the visibleRange to set
	 */
	public void setVisibleRange(String visibleRange) {
		this.visibleRange = visibleRange;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the attachCount
	 */
	public int getAttachCount() {
		return attachCount;
	}

	/**
	 * @param attachCount
	 *            the attachCount to set
	 */
	public void setAttachCount(int attachCount) {
		this.attachCount = attachCount;
	}

	/**
	 * @return the userFeedAttachVoice
	 */
	public String getUserFeedAttachVoice() {
		return userFeedAttachVoice;
	}

	/**
	 * @param userFeedAttachVoice
	 *            the userFeedAttachVoice to set
	 */
	public void setUserFeedAttachVoice(String userFeedAttachVoice) {
		this.userFeedAttachVoice = userFeedAttachVoice;
	}

	/**
	 * @return the addTime
	 */
	public String getAddTime() {
		return addTime;
	}

	/**
	 * @param addTime
	 *            the addTime to set
	 */
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialversionuid() {
		// Static, so it reports the class constant and needs no instance.
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Each list prints through its own toString, so the text grows with the number of praises,
		// labels, attachments and comments. Null fields print as "null", and element classes
		// without their own toString print as class name and hash code.
		return "CommentsInfos [mFeedPraise_list=" + mFeedPraise_list
				+ ", mFeedLabel_list=" + mFeedLabel_list
				+ ", mUserFeedAttach_list=" + mUserFeedAttach_list
				+ ", mUserComment_list=" + mUserComment_list + ", praiseCount="
				+ praiseCount + ", nickname=" + nickname + ", eventType="
				+ eventType + ", commentCount=" + commentCount + ", photo="
				+ photo + ", alarmTime=" + alarmTime + ", content=" + content
				+ ", feedId=" + feedId + ", address=" + address + ", feedType="
				+ feedType + ", visibleRange=" + visibleRange + ", userId="
				+ userId + ", attachCount=" + attachCount
				+ ", userFeedAttachVoice=" + userFeedAttachVoice + ", addTime="
				+ addTime + "]";
	}

}
