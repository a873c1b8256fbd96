package com.norvolor.qinqingbao.service;

import com.norvolor.qinqingbao.bean.MessageItem;

/**
 * Xmpp的回调接口
 */
public interface IXmppLoadCallback {

    /**
     * Xmpp发送数据成功的回调方法
     * @param code 信息
     * @param msg 数据
     * @param msgItem  消息本地项
     */
    public void xmppLoadCallback(int code, String msg,MessageItem msgItem);

}
