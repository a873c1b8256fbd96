/*
 * Holds the resource data of one voice message as plain strings. It has the same fields, order and
 * constructor shape as Photo, yet the two are distinct types and one cannot be passed where the
 * other is expected. No value is parsed or checked, so each stays exactly as given and may be
 * null.
 */
package com.norvolor.qinqingbao.bean;

/**
 * Function: 语音消息
 *
 */
public class Sound {


    /**
     * Height and width are carried here too and, like every field in this class, stay as unparsed
     * text.
     */
    private String pheight;

    private String resourceId;

    private String voiceduration;//语音时长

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

    public Sound() {
    }

    /**
     * Arguments are assigned in field declaration order: height, resource id, duration, URL,
     * width, attach id, then type. All seven are Strings, so two swapped arguments still compile
     * and silently store the wrong values.
     */
    public Sound(String pheight, String resourceId, String voiceduration, String resourceUrl, String pwidth, String attachId, String resourceType) {
        this.pheight = pheight;
        this.resourceId = resourceId;
        this.voiceduration = voiceduration;
        this.resourceUrl = resourceUrl;
        this.pwidth = pwidth;
        this.attachId = attachId;
        this.resourceType = resourceType;
    }
}
