/*
 * Carries one reminder record, tied to a marked date and a user, as a mutable bean with no
 * behavior beyond accessors and two constructors. The flags isAlarm and isAlarmPerYear and the two
 * type codes are Strings, not booleans or enums, so comparisons must use equals on the exact text.
 * User references are int ids, except alarmUser, which is text.
 */
package com.norvolor.qinqingbao.bean;

public class Remind {

    /**
     * Stored as text; nothing here limits it to a yes or no value.
     */
    private String isAlarmPerYear;

    /**
     * Kept as text. Its reading depends on markDateType: per that field's comment, the same value
     * is a solar date when markDateType is 0 and a lunar date when it is 1.
     */
    private String markDate;

    private int addUser;

    private int birthUser;

    /**
     * Works together with alarmTimeType, whose comment gives day offsets from 0 to -3. For
     * example, an alarmTimeType of -2 puts the alarm two days before markDate.
     */
    private String alarmTime;

    /**
     * Both id and remindId exist as separate ints. Nothing here links them, so each must be set on
     * its own, and both read 0 after the no-argument constructor.
     */
    private int id;

    private String isAlarm;

    private int remindId;

    private String birthUserName;

    private String photo;

    private String remindType;

    private String markDetail;

    private String addTime;

    /**
     * Unlike addUser and birthUser, this is a String, so it cannot be compared with those int ids
     * without a conversion.
     */
    private String alarmUser;

    private String alarmTimeType;// 提醒时间类型 0 当天 ，-1 提前1天，-2，提前两天，-3提前3天

    private String markDateType;// 日期：值0->公历 1->农历

    public String getIsAlarmPerYear() {
        return isAlarmPerYear;
    }

    public void setIsAlarmPerYear(String isAlarmPerYear) {
        this.isAlarmPerYear = isAlarmPerYear;
    }

    public String getMarkDate() {
        return markDate;
    }

    public void setMarkDate(String markDate) {
        this.markDate = markDate;
    }

    public int getAddUser() {
        return addUser;
    }

    public void setAddUser(int addUser) {
        this.addUser = addUser;
    }

    public int getBirthUser() {
        return birthUser;
    }

    public void setBirthUser(int birthUser) {
        this.birthUser = birthUser;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIsAlarm() {
        return isAlarm;
    }

    public void setIsAlarm(String isAlarm) {
        this.isAlarm = isAlarm;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public String getBirthUserName() {
        return birthUserName;
    }

    public void setBirthUserName(String birthUserName) {
        this.birthUserName = birthUserName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public String getMarkDetail() {
        return markDetail;
    }

    public void setMarkDetail(String markDetail) {
        this.markDetail = markDetail;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAlarmUser() {
        return alarmUser;
    }

    public void setAlarmUser(String alarmUser) {
        this.alarmUser = alarmUser;
    }

    public String getAlarmTimeType() {
        return alarmTimeType;
    }

    public void setAlarmTimeType(String alarmTimeType) {
        this.alarmTimeType = alarmTimeType;
    }

    public String getMarkDateType() {
        return markDateType;
    }

    public void setMarkDateType(String markDateType) {
        this.markDateType = markDateType;
    }

    public Remind() {
    }

    /**
     * Sixteen arguments, mostly Strings, are assigned in the listed order. With so many String
     * parameters side by side, putting one in the wrong slot still compiles, so check each call
     * against this parameter list.
     */
    public Remind(String isAlarmPerYear, String markDate, int addUser, int birthUser, String alarmTime, int id,
                  String isAlarm, int remindId, String birthUserName, String photo, String remindType,
                  String markDetail, String addTime, String alarmUser, String alarmTimeType,
                  String markDateType) {
        this.isAlarmPerYear = isAlarmPerYear;
        this.markDate = markDate;
        this.addUser = addUser;
        this.birthUser = birthUser;
        this.alarmTime = alarmTime;
        this.id = id;
        this.isAlarm = isAlarm;
        this.remindId = remindId;
        this.birthUserName = birthUserName;
        this.photo = photo;
        this.remindType = remindType;
        this.markDetail = markDetail;
        this.addTime = addTime;
        this.alarmUser = alarmUser;
        this.alarmTimeType = alarmTimeType;
        this.markDateType = markDateType;
    }


}
