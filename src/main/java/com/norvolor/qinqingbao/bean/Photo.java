/*
 * Holds the resource data of one image message as plain strings. It is filled either field by
 * field through the setters or all at once through the seven-argument constructor. It does no
 * parsing or checking of its own, so every value stays exactly as given and may be null.
 */
package com.norvolor.qinqingbao.bean;

/**
 * Function:  图片消息
 *
 */
public class Photo {


    /**
     * Height is kept as text rather than a number, so any caller that needs pixels must parse it
     * and handle null or non-numeric input itself.
     */
    private String pheight;

    private String resourceId;

    private String voiceduration;//语音时长

    private String resourceUrl;

    /**
     * Width follows the same rule as pheight: unparsed text that may be null.
     */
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

    public Photo() {
    }

    /**
     * Arguments are assigned in field declaration order, which is height, resource id, duration,
     * URL, width, attach id, then type. All seven are Strings, so passing two of them in swapped
     * positions still compiles and silently stores the wrong values.
     */
    public Photo(String pheight, String resourceId, String voiceduration, String resourceUrl, String pwidth, String attachId, String resourceType) {
        this.pheight = pheight;
        this.resourceId = resourceId;
        this.voiceduration = voiceduration;
        this.resourceUrl = resourceUrl;
        this.pwidth = pwidth;
        this.attachId = attachId;
        this.resourceType = resourceType;
    }
}
