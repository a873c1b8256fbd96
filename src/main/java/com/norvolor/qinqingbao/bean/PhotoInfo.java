/*
 * Describes one picture attached to a feed post, together with its poster, the post text, its size
 * and its comment and like data. The counts and the comment and praise lists are stored
 * separately, so setting one does not update the other. The list fields are null until set.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册中的一张图片（某条动态的一个图片附件）
 */
public class PhotoInfo implements Serializable {

	/**
	 * Fixed serialization ID; changing it breaks reading instances serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 图片id
	private int feedID;// 动态id
	private int userid;// 发布者id
	private String nickName;// 发布者昵称
	private String userPhotoUrl;// 发布者头像
	private String url;// 图片路径
	/**
	 * Stored dimensions default to 0. Code that derives a display height from width must guard
	 * against a zero pwidth: a picture 300 wide and 200 high shown 600 wide gets height
	 * 600*200/300 = 400.
	 */
	private int pwidth;// 宽
	private int pheight;// 高
	private String content;// 动态内容
	private String addTime;// 发布时间
	private int praiseCount;// 点赞数
	private int commentCount;// 评论数
	/**
	 * One string holding several tags joined by $_$; splitting "sea$_$sun" gives "sea" and "sun".
	 * Because String.split takes a regex, the $ characters must be escaped or quoted.
	 */
	private String labels;// 标签，以 $_$ 分隔
	/**
	 * Stored by reference, so a list changed elsewhere is seen here.
	 */
	private List<CommentInfo> comments;// 评论
	private List<PraisePictureInfo> praisePictures;// 点赞

	public PhotoInfo() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFeedID() {
		return feedID;
	}

	public void setFeedID(int feedID) {
		this.feedID = feedID;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserPhotoUrl() {
		return userPhotoUrl;
	}

	public void setUserPhotoUrl(String userPhotoUrl) {
		this.userPhotoUrl = userPhotoUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPwidth() {
		return pwidth;
	}

	public void setPwidth(int pwidth) {
		this.pwidth = pwidth;
	}

	public int getPheight() {
		return pheight;
	}

	public void setPheight(int pheight) {
		this.pheight = pheight;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public List<CommentInfo> getComments() {
		return comments;
	}

	public void setComments(List<CommentInfo> comments) {
		this.comments = comments;
	}

	public List<PraisePictureInfo> getPraisePictures() {
		return praisePictures;
	}

	public void setPraisePictures(List<PraisePictureInfo> praisePictures) {
		this.praisePictures = praisePictures;
	}
}
