package com.norvolor.qinqingbao.service;

/**
 * 检查登录的回调接口
 */
public interface ICheckLoadCallback {

    /**
     * 检查登录的回调方法，是否之前登录过
     * @param isLogin true-已登录，false-未登录
     */
    public void checkLoadCallback(Boolean isLogin);

}
