/*
 * Models one attachment of a user's feed post. Alongside the attachment it carries counters and
 * context copied from the post: likes, comments, tag, address and involved users. It is a
 * serializable bean with a full sixteen-argument constructor, an empty constructor, accessors and
 * a toString covering every field. Sizes, counts and durations are ints here, unlike the
 * string-typed Photo and Sound beans, so data moved between them needs conversion.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 用户发布动态类
 */
public class UserFeedAttach implements Serializable {
    /**
     * Set explicitly to 1. Java serialization treats changed versions of this class as compatible
     * as long as this number stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Height and width are ints, so a bean made with the empty constructor reports 0 by 0 until
     * both are set. Guard against zero before dividing, for example when computing an aspect
     * ratio.
     */
    private int pheight;// 高

    private int praiseCount;//点赞次数

    private String tag;//标签

    /**
     * Position within the post's group of images. Nothing here sorts by it; callers do that.
     */
    private int attachOrder;//组图排序

    private String resourceUrl;//资源路径

    private int commentCount;//评论次数

    private int attachId;//组图ID

    private int pwidth;

    private String resourceType;//资源类型

    private int feedId;//动态ID

    private int resourceId;//资源ID

    /**
     * Kept as one comma-separated string. To check for user 103, split on commas; a plain
     * substring search for "103" would also match 1031.
     */
    private String involved;//涉及到的用户 例如：71,103,104

    private String address;//地址

    private int userId;//发布人ID

    private int voiceduration;//语音时长

    /**
     * Stored as raw text with no date format enforced.
     */
    private String addTime;

    public int getPheight() {
        return pheight;
    }

    public void setPheight(int pheight) {
        this.pheight = pheight;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getAttachOrder() {
        return attachOrder;
    }

    public void setAttachOrder(int attachOrder) {
        this.attachOrder = attachOrder;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getAttachId() {
        return attachId;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public int getPwidth() {
        return pwidth;
    }

    public void setPwidth(int pwidth) {
        this.pwidth = pwidth;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getInvolved() {
        return involved;
    }

    public void setInvolved(String involved) {
        this.involved = involved;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getVoiceduration() {
        return voiceduration;
    }

    public void setVoiceduration(int voiceduration) {
        this.voiceduration = voiceduration;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * Parameters follow field declaration order. Ten of them (pheight, praiseCount, attachOrder,
     * commentCount, attachId, pwidth, feedId, resourceId, userId, voiceduration) are ints, so
     * swapping two still compiles and silently stores wrong values.
     */
    public UserFeedAttach(int pheight, int praiseCount, String tag,
                          int attachOrder, String resourceUrl, int commentCount,
                          int attachId, int pwidth, String resourceType, int feedId,
                          int resourceId, String involved, String address, int userId, int voiceduration, String addTime) {
        super();
        this.pheight = pheight;
        this.praiseCount = praiseCount;
        this.tag = tag;
        this.attachOrder = attachOrder;
        this.resourceUrl = resourceUrl;
        this.commentCount = commentCount;
        this.attachId = attachId;
        this.pwidth = pwidth;
        this.resourceType = resourceType;
        this.feedId = feedId;
        this.resourceId = resourceId;
        this.involved = involved;
        this.address = address;
        this.userId = userId;
        this.voiceduration = voiceduration;
        this.addTime = addTime;
    }

    public UserFeedAttach() {
        super();
    }

    /**
     * A static accessor that only returns the serialization constant; it has no effect on
     * serialization itself.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Prints all sixteen fields in declaration order. A null String appears as the text null.
     */
    @Override
    public String toString() {
        return "UserFeedAttach [pheight=" + pheight + ", praiseCount="
                + praiseCount + ", tag=" + tag + ", attachOrder=" + attachOrder
                + ", resourceUrl=" + resourceUrl + ", commentCount="
                + commentCount + ", attachId=" + attachId + ", pwidth=" + pwidth
                + ", resourceType=" + resourceType + ", feedId=" + feedId
                + ", resourceId=" + resourceId + ", involved=" + involved
                + ", address=" + address + ", userId=" + userId
                + ", voiceduration=" + voiceduration + ", addTime=" + addTime
                + "]";
    }

}
