/*
 * Represents one chat message: sender and receiver, content and attachment data, delivery state,
 * and display hints such as whether to show a time header. Nearly all fields are strings,
 * including flags and numbers like voiceLength or direction, so comparisons must be done on text.
 * Only delivery_status, the image size and delay are primitive. The class holds data only and does
 * no conversion between these forms.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 聊天消息。字段与 chatrecord 表（db/DBInitHelper）的列一一对应，也是 XMPP 消息体的 JSON。
 */
public class MessageItem implements Serializable {

	/**
	 * Fixed serialization ID; changing it breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a string rather than a number, so sorting by id as text differs from numeric order:
	 * "10" sorts before "9".
	 */
	private String id;
	private String sender;
	/**
	 * groupId identifies the conversation, and isGroup marks it as a family or one-to-one chat.
	 */
	private String groupId;
	private String textContent;
	/**
	 * The class stores any letter unchecked, so an unknown code is passed on as is to whatever
	 * chooses the display.
	 */
	private String attachType;// T 文字 / P 图片 / S 语音 / L 位置 / V 视频
	private String hasAttach;
	private String fileUrl;
	/**
	 * The length is kept as text; callers must convert it before doing arithmetic, and a null or
	 * non-numeric value fails there rather than here.
	 */
	private String voiceLength;
	/**
	 * Progress is text as well, so a numeric value must be parsed before use.
	 */
	private String uploadProgress;
	private String filePath;
	private String isShowTime;// T/F
	private String package_id;
	/**
	 * A primitive int, so a new instance starts at 0, which the field note lists as the new state.
	 */
	private int delivery_status;// 0 新 / 1 已发 / 2 已确认 / 3 失败
	private String senderPhone;
	private String receiveId;
	private String receivePhone;
	/**
	 * A string, so checking for an outgoing message means comparing with "1" as text, not with the
	 * number 1.
	 */
	private String direction;// 0 收到 / 1 发出
	/**
	 * The image size defaults to 0 until set; code that computes an aspect ratio from these fields
	 * must handle a zero height.
	 */
	private int imageWidth;
	private int imageHeight;
	private String isCalendar;
	private String isGroup;// F 家庭 / S 单聊
	private String senderPhoto;
	private String location;
	private String sendAddress;
	/**
	 * Stored as formatted text. Comparing two such strings gives chronological order only while
	 * both follow this zero-padded pattern, which runs from year down to second.
	 */
	private String sendTime;// yyyy-MM-dd HH:mm:ss
	/**
	 * reviceTime, serverTime and addTime are separate text fields with no stated format and are
	 * never derived from sendTime here.
	 */
	private String reviceTime;
	private String listPosition;
	private String sendName;
	private String familyName;
	private String familyId;
	private String familyPhoto;
	private String serverTime;
	private String addTime;
	/**
	 * A primitive boolean, so it stays false unless setDelay(true) is called.
	 */
	private boolean delay;// 是否离线消息

	public MessageItem() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public String getAttachType() {
		return attachType;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public String getHasAttach() {
		return hasAttach;
	}

	public void setHasAttach(String hasAttach) {
		this.hasAttach = hasAttach;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(String voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(String uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIsShowTime() {
		return isShowTime;
	}

	public void setIsShowTime(String isShowTime) {
		this.isShowTime = isShowTime;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public int getDelivery_status() {
		return delivery_status;
	}

	public void setDelivery_status(int delivery_status) {
		this.delivery_status = delivery_status;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getIsCalendar() {
		return isCalendar;
	}

	public void setIsCalendar(String isCalendar) {
		this.isCalendar = isCalendar;
	}

	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	public String getSenderPhoto() {
		return senderPhoto;
	}

	public void setSenderPhoto(String senderPhoto) {
		this.senderPhoto = senderPhoto;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getReviceTime() {
		return reviceTime;
	}

	public void setReviceTime(String reviceTime) {
		this.reviceTime = reviceTime;
	}

	public String getListPosition() {
		return listPosition;
	}

	public void setListPosition(String listPosition) {
		this.listPosition = listPosition;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getFamilyPhoto() {
		return familyPhoto;
	}

	public void setFamilyPhoto(String familyPhoto) {
		this.familyPhoto = familyPhoto;
	}

	public String getServerTime() {
		return serverTime;
	}

	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public boolean isDelay() {
		return delay;
	}

	public void setDelay(boolean delay) {
		this.delay = delay;
	}
}
