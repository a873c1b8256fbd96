/*
 * Describes one image for display: its local path, remote URL, selection state, pixel size and
 * sender. Every field type is serializable, so the whole object can be serialized.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;

public class ShowImage implements Serializable {
    private String PhotoPath;
    private String PhotoUrl;
    /**
     * This is a boxed Boolean, so it starts as null rather than false. Using it in a condition
     * before it is set throws a NullPointerException on unboxing.
     */
    private Boolean isSelect;
    private int imageWidth;
    private int imageHeight;
    private int senderId;

    public String getPhotoPath() {
        return PhotoPath;
    }

    public void setPhotoPath(String PhotoPath) {
        this.PhotoPath = PhotoPath;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public Boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(Boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }
}
