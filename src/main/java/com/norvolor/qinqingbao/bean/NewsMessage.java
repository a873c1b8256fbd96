/*
 * Holds one notification entry about a post: its time plus the post, comment and like data, each
 * kept as a raw string that callers decode.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

/**
 * 新消息（评论或点赞）。comment、praise、feed 是 JSON 数组字符串。
 */
public class NewsMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addTime;// 时间
	private String feed;// 动态
	/**
	 * Nothing here enforces that only one of comment and praise is set; both are stored as given.
	 */
	private String comment;// 评论
	private String praise;// 点赞

	public NewsMessage() {
		super();
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getFeed() {
		return feed;
	}

	public void setFeed(String feed) {
		this.feed = feed;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}
}
