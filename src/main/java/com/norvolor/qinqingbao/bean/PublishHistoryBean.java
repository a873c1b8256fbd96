/*
 * Holds one entry of the user's publishing history: its text, time, tags, image data, comments and
 * likes, all stored as given without checks.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 发布历史中的一条
 */
public class PublishHistoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String publishContent;// 内容
	private String publishDate;// 发布时间
	/**
	 * Tags are joined by $_$ in one string, as in PhotoInfo; split on that separator with the
	 * regex characters escaped.
	 */
	private String labels;// 标签，以 $_$ 分隔
	/**
	 * imgCount is stored apart from imgUrls and is never recomputed, so the two can disagree if
	 * only one of them is set.
	 */
	private int imgCount;// 图片数
	private List<ImgBean_History> imgUrls;// 图片
	/**
	 * The lists are held by reference and are null until set.
	 */
	private List<CommentInfo> commentList;// 评论
	private List<PraisePictureInfo> praiseList;// 点赞

	public PublishHistoryBean() {
		super();
	}

	public String getPublishContent() {
		return publishContent;
	}

	public void setPublishContent(String publishContent) {
		this.publishContent = publishContent;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public int getImgCount() {
		return imgCount;
	}

	public void setImgCount(int imgCount) {
		this.imgCount = imgCount;
	}

	public List<ImgBean_History> getImgUrls() {
		return imgUrls;
	}

	public void setImgUrls(List<ImgBean_History> imgUrls) {
		this.imgUrls = imgUrls;
	}

	public List<CommentInfo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}

	public List<PraisePictureInfo> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<PraisePictureInfo> praiseList) {
		this.praiseList = praiseList;
	}
}
