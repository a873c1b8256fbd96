// Stand-in for xUtils 2's RequestCallBack: what HttpUtils calls back on the main thread.
// onSuccess/onFailure must be written by the caller; onStart, onLoading and onCancelled do nothing.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** 请求开始之前 */
	public void onStart() {
	}

	/** 下载进度: total 为总字节数 (未知时为 -1), current 为已收到的字节数 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onCancelled() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
