package com.norvolor.qinqingbao.service;

/**
 * Http请求的回调接口
 */
public interface HttpUtilsRequestCallback {

    /**
     * Http请求的回调方法
     * @param code 返回状态码
     * @param msg 返回内容
     */
    public void httpUtilsRequestCallback(int code, String msg);

}
