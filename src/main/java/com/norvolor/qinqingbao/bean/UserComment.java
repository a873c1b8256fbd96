/*
 * Represents one comment on a feed item, either text or voice. It holds ids for the author, the
 * person replied to, the feed and its resource, plus display data such as nickname and avatar.
 * Instances are filled through the eighteen-argument constructor or through setters. The two reply
 * flags are outside that constructor; they start as false and change only through their own
 * setters. Being Serializable, a whole comment, flags included, can be passed between components.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 消息评论类
 */
public class UserComment implements Serializable {
    /**
     * All int ids read 0 after the no-argument constructor, so 0 cannot be told apart from an id
     * that was never set.
     */
    private int commentId;//评论ID

    private int userId;//评论人id

    /**
     * resType and resourceType are separate fields with separate accessors, and nothing here keeps
     * them in step.
     */
    private String resType;//资源类别

    private int feedId;//消息ID

    /**
     * An attachId of 0 alone does not say why it is 0. Read it together with resourceType and
     * userId, as the field comment describes.
     */
    private int attachId;//图集ID,当resourceType为1并且userId为当前登录用户的时候为0

    private int commentedId;//被评论人id

    private String addTime;//评论时间

    /**
     * commentType is an int code while resourceType is text. For example, a voice comment has
     * commentType 1, but a voice resource has resourceType "2".
     */
    private int commentType;//评论类型：0文字评论，1语音评论

    private String commentDetail;//评论内容

    private int resourceId;//资源ID

    /**
     * Comments marked as deleted are still ordinary objects here. Callers filter on deleteFlag ==
     * 1 themselves.
     */
    private int deleteFlag;//删除标识[0-正常，1-删除]

    private String resourceUrl;//图片地址、发语音的时候二维码地址、

    private String resourceType;//1图片，2语音

    private String photo;//评论人头像

    private String nickname;//评论人昵称

    /**
     * Duration is an int here but a String in Photo and Sound, so values copied between them need
     * a conversion.
     */
    private int voiceduration;//语音时长

    private String newUserId1;

    private String newUserId2;

    /**
     * Neither flag is set by the large constructor, so an object built that way always starts with
     * both false.
     */
    private boolean hasReplyComment = false;//是否存在回复的评论

    private boolean hasCommented = false;//是否存在被回复的假评论


    public boolean isHasReplyComment() {
        return hasReplyComment;
    }

    public void setHasReplyComment(boolean hasReplyComment) {
        this.hasReplyComment = hasReplyComment;
    }

    public boolean isHasCommented() {
        return hasCommented;
    }

    public void setHasCommented(boolean hasCommented) {
        this.hasCommented = hasCommented;
    }

    public UserComment() {
    }

    /**
     * Arguments follow field declaration order up to newUserId2. resType and resourceType are both
     * Strings, and many ints sit side by side, so a wrong order is easy to miss and still
     * compiles.
     */
    public UserComment(int commentId, int userId, String resType, int feedId, int attachId, int commentedId, String addTime, int commentType, String commentDetail, int resourceId, int deleteFlag, String resourceUrl, String resourceType, String photo, String nickname, int voiceduration, String newUserId1, String newUserId2) {
        this.commentId = commentId;
        this.userId = userId;
        this.resType = resType;
        this.feedId = feedId;
        this.attachId = attachId;
        this.commentedId = commentedId;
        this.addTime = addTime;
        this.commentType = commentType;
        this.commentDetail = commentDetail;
        this.resourceId = resourceId;
        this.deleteFlag = deleteFlag;
        this.resourceUrl = resourceUrl;
        this.resourceType = resourceType;
        this.photo = photo;
        this.nickname = nickname;
        this.voiceduration = voiceduration;
        this.newUserId1 = newUserId1;
        this.newUserId2 = newUserId2;
    }

    /**
     * Joins the eighteen constructor fields with string conversion and leaves out both reply
     * flags. A null String prints as the text null rather than failing.
     */
    @Override
    public String toString() {
        return "UserComment [commentId=" + commentId + ", userId="
                + userId + ", resType=" + resType + ", feedId=" + feedId
                + ", attachId=" + attachId + ", commentedId=" + commentedId
                + ", addTime=" + addTime + ", commentType=" + commentType
                + ", commentDetail=" + commentDetail + ", resourceId="
                + resourceId + ", deleteFlag=" + deleteFlag + ", resourceUrl="
                + resourceUrl + ", resourceType=" + resourceType + ", photo="
                + photo + ", nickname=" + nickname + ", voiceduration="
                + voiceduration + ", newUserId1=" + newUserId1
                + ", newUserId2=" + newUserId2 + "]";
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public int getAttachId() {
        return attachId;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public int getCommentedId() {
        return commentedId;
    }

    public void setCommentedId(int commentedId) {
        this.commentedId = commentedId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentDetail() {
        return commentDetail;
    }

    public void setCommentDetail(String commentDetail) {
        this.commentDetail = commentDetail;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getVoiceduration() {
        return voiceduration;
    }

    public void setVoiceduration(int voiceduration) {
        this.voiceduration = voiceduration;
    }

    public String getNewUserId1() {
        return newUserId1;
    }

    public void setNewUserId1(String newUserId1) {
        this.newUserId1 = newUserId1;
    }

    public String getNewUserId2() {
        return newUserId2;
    }

    public void setNewUserId2(String newUserId2) {
        this.newUserId2 = newUserId2;
    }

    public Object get(int childPosition) {
        return null;
    }

    public int size() {
        return 0;
    }
}
