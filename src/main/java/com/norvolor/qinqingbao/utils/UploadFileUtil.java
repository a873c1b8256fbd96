/*
 * Uploads a local file to the server's UploadServlet as a multipart POST and reports the outcome
 * as a string through a callback. UploadFile builds the request, stores a fresh HttpUtils client
 * in a static field, then hands off to uploadMethod, which sends the request asynchronously.
 */
package com.norvolor.qinqingbao.utils;

import com.norvolor.qinqingbao.bean.Setting;
import com.norvolor.qinqingbao.service.IUploadFileCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadFileUtil {
	private static HttpUtils http = null;
	private static File file = null;
	private static FileInputStream fileInputStream = null;

	public static void UploadFile(String filePath,final IUploadFileCallBack callbak) {
		String uploadHost = Setting.BASE_URL+"/UploadServlet";//上传文件的服务器地址
		http = new HttpUtils();
		RequestParams params = new RequestParams();
		file = new File(filePath);
		params.addBodyParameter("file", file);
		try {
			fileInputStream = new FileInputStream(file);
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Wraps the caller's callback so the string from uploadMethod is passed on unchanged.
		uploadMethod(params,uploadHost,new IUploadFileCallBack() {
			@Override
			public void uploadFileCallBack(String back) {
				callbak.uploadFileCallBack(back);
			}
		});
	}

	/**
	 * Uses the static http client assigned in UploadFile, so UploadFile must have run before this
	 * is called.
	 */
	public static void uploadMethod(RequestParams params,String uploadHost,final IUploadFileCallBack callBack) {
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
							boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// On success, the server's response body is forwarded as is.
				callBack.uploadFileCallBack(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request is reported as the literal string "failed" rather than the
				// server's message.
				callBack.uploadFileCallBack("failed");
			}
		});

	}
}
