package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 家人类实体
 */
public class FriendInfo implements Serializable {
	
	/**
	 * Fixed at 1L, so an added field does not stop older serialized instances from reading.
	 * Removing a field or changing its type still can.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String phone;
	private String nickname;
	private String photo;
	private boolean isChecked;// 判断复选框是否选中
	private String ismaster;// 判断是不是管理员
	private int groupId;
	private String settedNickName;
	private String group;
	private boolean hasMessage;
	private String istemp;//是否为临时成员
	private String birthday;//生日
	/**
	 * Set by whoever formats birthday, since nothing in this class derives it. Setting birthday
	 * alone leaves birthStr as it was.
	 */
	private String birthStr; //转换成功后的生日字符串（用来显示）

	private int inviteId;
	
	/**
	 * Fourteen positional arguments with a run of Strings (settedNickName, group, then istemp,
	 * birthday, birthStr). A swapped pair compiles without complaint. isChecked and hasMessage are
	 * taken as given.
	 */
	public FriendInfo(int id, String phone, String nickname, String photo,
			boolean isChecked, String ismaster, int groupId,
			String settedNickName, String group, boolean hasMessage,String istemp,String birthday,String birthStr,int inviteId) {
		super();
		this.id = id;
		this.phone = phone;
		this.nickname = nickname;
		this.photo = photo;
		this.isChecked = isChecked;
		this.ismaster = ismaster;
		this.groupId = groupId;
		this.settedNickName = settedNickName;
		this.group = group;
		this.hasMessage = hasMessage;
		this.istemp = istemp;
		this.birthday = birthday;
		this.birthStr = birthStr;
		this.inviteId = inviteId;
	}
	public FriendInfo() {

	}
	/**
	 * 获取id值
	 * @return 返回 id
	 */
	public int getId() {
		return id;
	}
	/**
	 * 设置id值
	 * @param 对id进行赋值
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 获取phone值
	 * @return 返回 phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * 设置phone值
	 * @param 对phone进行赋值
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * 获取nickname值
	 * @return 返回 nickname
	 */
	public String getNickname() {
		return nickname;
	}
	/**
	 * 设置nickname值
	 * @param 对nickname进行赋值
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * 获取photo值
	 * @return 返回 photo
	 */
	public String getPhoto() {
		return photo;
	}
	/**
	 * 设置photo值
	 * @param 对photo进行赋值
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * The accessor pair is isChecked/setChecked, so JavaBeans-style tools see this property as
	 * checked, not isChecked.
	 */
	public boolean isChecked() {
		return isChecked;
	}
	/**
	 * 设置isChecked值
	 * @param 对isChecked进行赋值
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	/**
	 * 获取ismaster值
	 * @return 返回 ismaster
	 */
	public String getIsmaster() {
		return ismaster;
	}
	/**
	 * 设置ismaster值
	 * @param 对ismaster进行赋值
	 */
	public void setIsmaster(String ismaster) {
		this.ismaster = ismaster;
	}
	/**
	 * 获取groupId值
	 * @return 返回 groupId
	 */
	public int getGroupId() {
		return groupId;
	}
	/**
	 * 设置groupId值
	 * @param 对groupId进行赋值
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	/**
	 * 获取settedNickName值
	 * @return 返回 settedNickName
	 */
	public String getSettedNickName() {
		return settedNickName;
	}
	/**
	 * 设置settedNickName值
	 * @param 对settedNickName进行赋值
	 */
	public void setSettedNickName(String settedNickName) {
		this.settedNickName = settedNickName;
	}
	/**
	 * 获取group值
	 * @return 返回 group
	 */
	public String getGroup() {
		return group;
	}
	/**
	 * 设置group值
	 * @param 对group进行赋值
	 */
	public void setGroup(String group) {
		this.group = group;
	}
	/**
	 * 获取hasMessage值
	 * @return 返回 hasMessage
	 */
	public boolean isHasMessage() {
		return hasMessage;
	}
	/**
	 * 设置hasMessage值
	 * @param 对hasMessage进行赋值
	 */
	public void setHasMessage(boolean hasMessage) {
		this.hasMessage = hasMessage;
	}
	/**
	 * 获取istemp值
	 * @return 返回 istemp
	 */
	public String getIstemp() {
		return istemp;
	}
	/**
	 * 设置istemp值
	 * @param 对istemp进行赋值
	 */
	public void setIstemp(String istemp) {
		this.istemp = istemp;
	}
	/**
	 * 获取birthday值
	 * @return 返回 birthday
	 */
	public String getBirthday() {
		return birthday;
	}
	/**
	 * 设置birthday值
	 * @param 对birthday进行赋值
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getBirthStr() {
		return birthStr;
	}
	public void setBirthStr(String birthStr) {
		this.birthStr = birthStr;
	}

	
	public int getInviteId() {
		return inviteId;
	}
	public void setInviteId(int inviteId) {
		this.inviteId = inviteId;
	}

	/**
	 * Includes phone and birthday as plain text, so any log line printing this object carries
	 * them.
	 */
	@Override
	public String toString() {
		return "FriendInfo [id=" + id + ", phone=" + phone + ", nickname="
				+ nickname + ", photo=" + photo + ", isChecked=" + isChecked
				+ ", ismaster=" + ismaster + ", groupId=" + groupId
				+ ", settedNickName=" + settedNickName + ", group=" + group
				+ ", hasMessage=" + hasMessage + ", istemp=" + istemp
				+ ", birthday=" + birthday + ", birthStr=" + birthStr
				+ ", inviteId=" + inviteId + "]";
	}

	
}
