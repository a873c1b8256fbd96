/*
 * Holds the descriptive fields of one media resource (identifiers, URL, type, pixel size and voice
 * duration) as plain strings with no parsing or checks, so callers convert any numbers themselves.
 */
package com.norvolor.qinqingbao.bean;

public class Video {
	
	/**
	 * Height and the matching pwidth are strings; a caller needing pixel values must parse them
	 * and handle null or non-numeric text.
	 */
	private String pheight;
	private String resourceId;
	private String voiceduration;
	private String resourceUrl;
	private String pwidth;
	private String attachId;
	private String resourceType;
	public String getPheight() {
		return pheight;
	}
	public void setPheight(String pheight) {
		this.pheight = pheight;
	}
	public String getResourceId() {
		return resourceId;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public String getVoiceduration() {
		return voiceduration;
	}
	public void setVoiceduration(String voiceduration) {
		this.voiceduration = voiceduration;
	}
	public String getResourceUrl() {
		return resourceUrl;
	}
	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
	public String getPwidth() {
		return pwidth;
	}
	public void setPwidth(String pwidth) {
		this.pwidth = pwidth;
	}
	public String getAttachId() {
		return attachId;
	}
	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public Video() {
		super();
	}
	/**
	 * Arguments follow field declaration order; since all seven are strings, a swapped pair still
	 * compiles, so keep call sites matched to this order.
	 */
	public Video(String pheight, String resourceId, String voiceduration,
			String resourceUrl, String pwidth, String attachId,
			String resourceType) {
		super();
		this.pheight = pheight;
		this.resourceId = resourceId;
		this.voiceduration = voiceduration;
		this.resourceUrl = resourceUrl;
		this.pwidth = pwidth;
		this.attachId = attachId;
		this.resourceType = resourceType;
	}

}
