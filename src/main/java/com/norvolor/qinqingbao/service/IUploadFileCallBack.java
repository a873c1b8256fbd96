package com.norvolor.qinqingbao.service;

/**
 * 上传文件回调接口
 */
public interface IUploadFileCallBack {

    /**
     * 上传文件回调方法
     * @param msg 数据
     */
    public void uploadFileCallBack(String msg);

}
