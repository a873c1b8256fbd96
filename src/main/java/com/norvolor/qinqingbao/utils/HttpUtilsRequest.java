/*
 * Sends POST requests through xUtils HttpUtils and turns its success and failure callbacks into
 * one callback that takes a status code of SUCCESS or FAILURE. Each method returns at once, and
 * the result arrives later through the caller's callback. ForwardMessageItem also stores the
 * response body on the MessageItem as its server time before reporting, and passes the XMPP
 * Message through to the callback without changing it.
 */
package com.norvolor.qinqingbao.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.service.HttpUtilsRequestCallback;
import com.norvolor.qinqingbao.service.IForwardMessageCallBack;

import org.jivesoftware.smack.packet.Message;

/**
 * Http 请求工具（POST）
 */
public class HttpUtilsRequest {

	/**
	 * 成功
	 */
	private static final int SUCCESS = 0;
	/**
	 * 失败
	 */
	private static final int FAILURE = 1;

	/**
	 * 以 POST 请求 url；成功时回调 (0, 返回内容)，失败时回调 (1, 错误信息)
	 */
	public static void getJsonStringMethod(RequestParams params, String url, final HttpUtilsRequestCallback callback) {
		// Each call uses a new HttpUtils. The callback is invoked without a null check, so it must
		// not be null.
		new HttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callback.httpUtilsRequestCallback(SUCCESS, responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callback.httpUtilsRequestCallback(FAILURE, msg);
			}
		});
	}

	/**
	 * 发送聊天消息前先向服务器取时间（url 返回服务器时间，毫秒）。
	 * 成功时把服务器时间写入消息的 serverTime，回调 (0, 消息, XMPP 消息, 服务器时间)；
	 * 失败时回调 (1, 消息, XMPP 消息, 错误信息)。
	 */
	public static void ForwardMessageItem(RequestParams params, String url, final MessageItem messageItem,
			final Message message, final IForwardMessageCallBack callBack) {
		new HttpUtils().send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String serverTime = responseInfo.result;
				// This is set before the callback so the receiver already sees the server time on
				// messageItem; on failure the field is left as it was.
				messageItem.setServerTime(serverTime);
				callBack.forwardMessageCallBack(SUCCESS, messageItem, message, serverTime);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.forwardMessageCallBack(FAILURE, messageItem, message, msg);
			}
		});
	}
}
