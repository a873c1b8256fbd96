/*
 * Extends a post bean from AllFamilyUserFeed with six favourite-specific fields and marks it
 * Serializable. The shorter constructor forwards twenty values to the superclass and leaves the
 * six extra fields at null or 0, while the longer one forwards the same twenty and then assigns
 * the six. The getters and setters here touch only the six added fields.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.Date;

public class CollectionBean extends AllFamilyUserFeed implements Serializable {
	/**
	 * Java serialization compares this id when it reads an instance back, so changing it makes
	 * instances serialized earlier fail to load.
	 */
	private static final long serialVersionUID = -1372343446270864422L;
	private String referUserPhoto; // 说说作者头像
	private String favoriteType; // 收藏类型
	private String referUserName; // 说说作者名称
	private String favoriteContent; // 收藏说说的内容
	private int referuser; // 收藏说说的作者
	/**
	 * Held as a String, unlike the int voice duration in Attach and Comment, so it must be
	 * converted when copied across.
	 */
	private String voiceduration;
	
	public CollectionBean() {
		super();
	}

	/**
	 * Use this when only superclass data is known; referuser stays 0 and the other five added
	 * fields stay null.
	 */
	public CollectionBean(int feedId, int userId, int feedType, String content,
			int attachCount, String addTime, int commentCount, int praiseCount,
			int eventType, Date alarmTime, String visibleRange, String nickname,
			String userFeedAttach, String userComment, String feedPraise,
			String feedLabel, String userFeedAttachVoice, boolean checked,
			int favid, String photo) {
		super(feedId, userId, feedType, content, attachCount, addTime,
				commentCount, praiseCount, eventType, alarmTime, visibleRange,
				nickname, userFeedAttach, userComment, feedPraise, feedLabel,
				userFeedAttachVoice, checked, favid, photo);

	}

	/**
	 * The first twenty parameters must keep exactly the superclass order, since they are passed
	 * through unchanged; the last six fill this class's own fields.
	 */
	public CollectionBean(int feedId, int userId, int feedType, String content,
			int attachCount, String addTime, int commentCount, int praiseCount,
			int eventType, Date alarmTime, String visibleRange, String nickname,
			String userFeedAttach, String userComment, String feedPraise,
			String feedLabel, String userFeedAttachVoice, boolean checked,
			int favid, String photo, String referUserPhoto,
			String favoriteType, String referUserName,
			String favoriteContent, int referuser,String voiceduration) {
		super(feedId, userId, feedType, content, attachCount, addTime,
				commentCount, praiseCount, eventType, alarmTime, visibleRange,
				nickname, userFeedAttach, userComment, feedPraise, feedLabel,
				userFeedAttachVoice, checked, favid, photo);
		this.referUserPhoto = referUserPhoto;
		this.favoriteType = favoriteType;
		this.referUserName = referUserName;
		this.favoriteContent = favoriteContent;
		this.referuser = referuser;
		this.voiceduration = voiceduration;

	}
	
	
	public String getVoiceduration() {
		return voiceduration;
	}

	public void setVoiceduration(String voiceduration) {
		this.voiceduration = voiceduration;
	}

	public String getReferUserPhoto() {
		return referUserPhoto;
	}

	public void setReferUserPhoto(String referUserPhoto) {
		this.referUserPhoto = referUserPhoto;
	}

	public String getFavoriteType() {
		return favoriteType;
	}

	public void setFavoriteType(String favoriteType) {
		this.favoriteType = favoriteType;
	}

	public String getReferUserName() {
		return referUserName;
	}

	public void setReferUserName(String referUserName) {
		this.referUserName = referUserName;
	}

	public String getFavoriteContent() {
		return favoriteContent;
	}

	public void setFavoriteContent(String favoriteContent) {
		this.favoriteContent = favoriteContent;
	}

	public int getReferuser() {
		return referuser;
	}

	public void setReferuser(int referuser) {
		this.referuser = referuser;
	}

}
