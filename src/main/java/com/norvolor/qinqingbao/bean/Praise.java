/*
 * Describes one like on a post: who liked it and when, together with a copy of the liked post's
 * text and pictures. Ids are kept as ints and every other value as text.
 */
package com.norvolor.qinqingbao.bean;

/**
 * Function: 赞点赞的用户实体类
 *
 */
public class Praise {

    private String nickname;//用户昵称

    private String attach;//组图

    /**
     * These ids are primitive ints, so a Praise made with the no-argument constructor reports 0
     * for praiseId, userId and resType until they are set.
     */
    private int praiseId;//点赞ID

    private int userId;//点赞用户ID

    private String feed;//动态内容

    private String photo;//小头像

    /**
     * Kept as the raw text it was given; this class enforces no date format.
     */
    private String addTime;//点赞时间

    private int resType;//资源类型

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public int getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(int praiseId) {
        this.praiseId = praiseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public Praise() {
    }

    /**
     * The int ids between the strings let the compiler catch some argument mix-ups but not all of
     * them. Nickname, attach, feed, photo and addTime are all Strings and can be swapped without
     * any error.
     */
    public Praise(String nickname, String attach, int praiseId, int userId, String feed, String photo, String addTime, int resType) {
        this.nickname = nickname;
        this.attach = attach;
        this.praiseId = praiseId;
        this.userId = userId;
        this.feed = feed;
        this.photo = photo;
        this.addTime = addTime;
        this.resType = resType;
    }
}
