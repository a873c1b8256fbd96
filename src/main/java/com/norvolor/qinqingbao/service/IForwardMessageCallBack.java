package com.norvolor.qinqingbao.service;

import com.norvolor.qinqingbao.bean.MessageItem;

import org.jivesoftware.smack.packet.Message;

/**
 * 转发信息的回调接口
 */
public interface IForwardMessageCallBack {

    /**
     * 转发信息的回调方法
     * @param errorCode 错误码
     * @param msgItem 本地消息
     * @param msg 传送到服务器的数据
     * @param filePath 文件的路径（图片和语音）
     */
    public void forwardMessageCallBack(int errorCode, MessageItem msgItem,Message msg, String filePath);

}
