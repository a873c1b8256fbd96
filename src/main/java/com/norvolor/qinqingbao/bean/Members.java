package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/****************************************************************
 *
 * 类名: Members
 * 权限:
 *
 * 功能：家庭用户信息实体类
 *
 *****************************************************************/
public class Members implements Serializable {
	
	/**
	 * @Fields serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 用户ID
	 */
	private int userID;
	/**
	* 昵称
	*/
	private String nickName;
	/**
	 * 手机号码
	 */
	private String phone; 
	/**
	 * 头像
	 */
	private String photo;
	/**
	 * 是否管理员
	 */
	private String ismaster;
	
	/**
	 * A String flag like ismaster. It is set only through the six-argument constructor or
	 * setIsExist.
	 */
	private String isExist;
	/**
	 * 无参构造方法
	 */
	public Members() {
		
	}

	/**
	 * 构造方法
	 * @param userID 用户ID
	 * @param nickName 昵称
	 * @param phone 手机号
	 * @param photo 头像
	 * @param ismaster 是否为管理员
	 */
	public Members(int userID, String nickName, String phone, String photo,
			String ismaster, String isExist) {
		// userID is an int, while FamilyDetail keeps its familyID as a String.
		this.userID = userID;
		this.nickName = nickName;
		this.phone = phone;
		this.photo = photo;
		this.ismaster = ismaster;
		this.isExist = isExist;
	}
	/**
	 * 获取userID值
	 */
	public int getUserID() {
		return userID;
	}
	/**
	 * 设置userID值
	 */
	public void setUserID(int userID) {
		this.userID = userID;
	}
	/**
	 * 获取nickName值
	 */
	public String getNickName() {
		return nickName;
	}
	/**
	 * 设置nickName值
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	/**
	 * 获取phone值
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * 设置phone值
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * 获取photo值
	 */
	public String getPhoto() {
		return photo;
	}
	/**
	 * 设置photo值
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * 获取ismaster值
	 */
	public String getIsmaster() {
		return ismaster;
	}
	/**
	 * 设置ismaster值
	 */
	public void setIsmaster(String ismaster) {
		this.ismaster = ismaster;
	}
	/**
	 * Members must stay Serializable, since FamilyDetail writes its members list along with
	 * itself.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * 获取isExist值
	 * @return 返回 isExist
	 */
	public String getIsExist() {
		return isExist;
	}
	/**
	 * 设置isExist值
	 * @param 对isExist进行赋值
	 */
	public void setIsExist(String isExist) {
		this.isExist = isExist;
	}
	/**
	 * Prints phone as plain text. FamilyDetail.toString calls this once per member.
	 */
	@Override
	public String toString() {
		return "Members [userID=" + userID + ", nickName=" + nickName
				+ ", phone=" + phone + ", photo=" + photo + ", ismaster="
				+ ismaster + ", isExist=" + isExist + "]";
	}
	
}
