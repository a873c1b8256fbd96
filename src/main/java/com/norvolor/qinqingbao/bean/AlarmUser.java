/*
 * Holds one alarm user's id, nickname and photo as a plain mutable bean. It is filled either
 * through the three-argument constructor or through setters after the no-argument one.
 */
package com.norvolor.qinqingbao.bean;

//主动告警用户信息
public class AlarmUser {
	
	private int alarmUser; //告警用户id
	private String alarmUserName; //告警用户昵称
	private String photo;//用户头像
	
	
	public int getAlarmUser() {
		return alarmUser;
	}
	public void setAlarmUser(int alarmUser) {
		this.alarmUser = alarmUser;
	}
	public String getAlarmUserName() {
		return alarmUserName;
	}
	public void setAlarmUserName(String alarmUserName) {
		this.alarmUserName = alarmUserName;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	/**
	 * Leaves the id at 0 and both strings null until the setters run.
	 */
	public AlarmUser() {
		super();
	}
	public AlarmUser(int alarmUser, String alarmUserName, String photo) {
		super();
		this.alarmUser = alarmUser;
		this.alarmUserName = alarmUserName;
		this.photo = photo;
	}
	
	
	
}
