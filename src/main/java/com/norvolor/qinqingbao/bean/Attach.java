/*
 * Carries one attachment's sizes, ids, voice length, URL, type and time as a mutable bean with no
 * checks, so callers set each field through the eight-argument constructor or one setter at a
 * time.
 */
package com.norvolor.qinqingbao.bean;

//朋友圈附件
public class Attach {
       private int pheight;  //附件高度 
       private int resourceId;  //资源id
       /**
        * Stored as an int here, while CollectionBean keeps its voiceduration as a String, so
        * values moving between the two need conversion.
        */
       private int voiceduration;  //语音时长
       private String resourceUrl; //资源链接
       private int pwidth;  //附件宽
       private int attachId;  //附件Id
       private String resourceType; //资源类型
       /**
        * Kept as a String; nothing here parses or validates the time format.
        */
       private String addTime; //添加时间
	
       
		public int getPheight() {
			return pheight;
		}
		public void setPheight(int pheight) {
			this.pheight = pheight;
		}
		public int getResourceId() {
			return resourceId;
		}
		public void setResourceId(int resourceId) {
			this.resourceId = resourceId;
		}
		public int getVoiceduration() {
			return voiceduration;
		}
		public void setVoiceduration(int voiceduration) {
			this.voiceduration = voiceduration;
		}
		public String getResourceUrl() {
			return resourceUrl;
		}
		public void setResourceUrl(String resourceUrl) {
			this.resourceUrl = resourceUrl;
		}
		public int getPwidth() {
			return pwidth;
		}
		public void setPwidth(int pwidth) {
			this.pwidth = pwidth;
		}
		public int getAttachId() {
			return attachId;
		}
		public void setAttachId(int attachId) {
			this.attachId = attachId;
		}
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		public String getAddTime() {
			return addTime;
		}
		public void setAddTime(String addTime) {
			this.addTime = addTime;
		}
		public Attach() {
			super();
		}
		/**
		 * Arguments follow field declaration order; pheight and pwidth are both ints, at the first
		 * and fifth positions, so swapping them compiles silently and only shows up as wrong data.
		 */
		public Attach(int pheight, int resourceId, int voiceduration,
				String resourceUrl, int pwidth, int attachId,
				String resourceType, String addTime) {
			super();
			this.pheight = pheight;
			this.resourceId = resourceId;
			this.voiceduration = voiceduration;
			this.resourceUrl = resourceUrl;
			this.pwidth = pwidth;
			this.attachId = attachId;
			this.resourceType = resourceType;
			this.addTime = addTime;
		}



}
