/*
 * Describes one family in the user's family list: its id, chat group id, display fields, member
 * list and two boolean flags for UI state. Every field defaults to 0, null or false with the
 * no-argument constructor. Setters store values unchecked, so nothing in the class itself marks a
 * placeholder entry apart from a real one.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭信息（我的家庭列表中的一项）。id 为 0 的是本地的“添加家庭”占位项。
 */
public class FamilyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;// 家庭id
	/**
	 * A distinct field from id, so code must not use the family id where the chat group id is
	 * needed.
	 */
	private int groupId;// 家庭聊天组id
	private String familyName;// 家庭名称
	private String pictureURL;// 家庭头像
	private String createDate;// 创建时间
	private String descriptionInfo;// 家庭描述
	/**
	 * The list is stored by reference, so changes made to it from outside are seen here; it is
	 * null until setMembers is called.
	 */
	private List<FriendInfo> members;// 家庭成员
	private boolean checked;// 是否选中
	private boolean hasMessage;// 是否有新消息

	public FamilyInfo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getDescriptionInfo() {
		return descriptionInfo;
	}

	public void setDescriptionInfo(String descriptionInfo) {
		this.descriptionInfo = descriptionInfo;
	}

	public List<FriendInfo> getMembers() {
		return members;
	}

	public void setMembers(List<FriendInfo> members) {
		this.members = members;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isHasMessage() {
		return hasMessage;
	}

	public void setHasMessage(boolean hasMessage) {
		this.hasMessage = hasMessage;
	}
}
