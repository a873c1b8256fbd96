/*
 * Wraps SharedPreferencesUtils so callers can save and read back login details, the family list
 * and the current family choice through one object. Each getter and setter forwards straight to
 * the same utils instance. It also holds static values for server endpoints, size numbers and a
 * refresh flag. These are plain mutable statics shared by every caller in the process, not values
 * this class saves.
 */
package com.norvolor.qinqingbao.bean;

import android.content.Context;

import com.norvolor.qinqingbao.utils.SharedPreferencesUtils;

import java.util.List;

public class Setting {
	/**
	 * Created once in the constructor and never replaced, so all accessors on one Setting share
	 * it.
	 */
	private SharedPreferencesUtils utils;

	public Setting(Context context) {
		utils = new SharedPreferencesUtils(context);

	}

	/**
	 * 保存最后一次登录信息
	 * @param loginInfo
	 */
	public void setLoginInfo(LoginInfo loginInfo) {
		utils.setLoginInfo(loginInfo);
	}

	public LoginInfo getLoginInfo() {
		return utils.getLoginInfo();
	}

	public void setFamilyInfos(List<FamilyInfo> familyInfos) {
		utils.setFamilyInfos(familyInfos);
	}

	public List<FamilyInfo> getFamilyInfos() {
		return utils.getFamilyInfos();
	}

	/**
	 * The current family's index, id and name each have their own setter here, and this class does
	 * not derive any of them from another.
	 */
	public void setCurrentFamily(int index) {
		utils.setCurrentFamily(index);
	}

	public int getCurrentFamily() {
		return utils.getCurrentFamily();
	}

	public void setCurrentFamilyId(int currentFamilyId) {
		utils.setCurrentFamilyId(currentFamilyId);
	}

	public int getCurrentFamilyId() {
		return utils.getCurrentFamilyId();
	}

	public void setCurrentFamilyName(String currentFamilyName) {
		utils.setCurrentFamilyName(currentFamilyName);
	}

	public String getCurrentFamilyName() {
		return utils.getCurrentFamilyName();
	}

	public void setTempFamilyName(String tempFamilyName) {
		utils.setTempFamilyName(tempFamilyName);
	}

	public String getTempFamilyName() {
		return utils.getTempFamilyName();
	}

	/**
	 * 判断登录后的动画是否已经显示过
	 * 
	 * @param isShowed
	 */
	public void setIsShowed(boolean isShowed) {
		utils.setIsShowed(isShowed);
	}

	public boolean getIsShowed() {
		return utils.getIsShowed();
	}

	/**
	 * These are non-final statics, so any code can reassign them at run time. A copy taken before
	 * a reassignment keeps the old value, as PreferenceConstants.GMAIL_SERVER does.
	 */
	public static String BASE_URL = "http://203.0.113.16/manager" ;
	public static String BASE_URL_OPENFIRE = "http://203.0.113.17:9090";
	public static String BASE_DOWNLOAD_URL = "http://203.0.113.16/manager/fileDownload?path=" ;
	public static String SERVER_IP = "203.0.113.17";

	public static int family_value_b = 330;
	public static int family_value_m = 150;
	public static int family_value_s = 80;

	public static int person_value_b = 150;
	public static int person_value_m = 100;
	public static int person_value_s = 80;

	// 修改家庭信息、修改个人信息、意见反馈、添加家人 是否刷新列表
	public static boolean isRemindNew = false;

}
