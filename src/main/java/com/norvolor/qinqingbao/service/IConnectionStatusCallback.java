package com.norvolor.qinqingbao.service;

/**
 * 连接状态回调
 */
public interface IConnectionStatusCallback {

    /**
     * 连接状态回调
     * @param connectedState 连接状态
     * @param reason
     */
    public void connectionStatusChanged(int connectedState, String reason);

}
