/*
 * Wraps a list of PhotoBeanInfo so the whole collection can be passed around as one Serializable
 * object.
 */
package com.norvolor.qinqingbao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图片
 */
public class PhotoList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Serializing a PhotoList also serializes this list and its elements, so those elements must
     * be serializable as well.
     */
    private List<PhotoBeanInfo> list;


    public List<PhotoBeanInfo> getList() {
        return list;
    }

    public void setList(List<PhotoBeanInfo> list) {
        this.list = list;
    }


}
