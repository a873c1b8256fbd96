/*
 * Fetches a URL's body as text with one blocking GET. A non-200 status or any exception yields
 * null, and the finally block disconnects on every path.
 */
package com.norvolor.qinqingbao.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取服务器上的更新说明
 */
public class CheckServerStatusUtil {

	/**
	 * 以 GET 取 url 的内容并按 UTF-8 返回文本；失败时返回 null。
	 * 会阻塞，调用方须在子线程中调用。
	 */
	public static String CheckServerStatusUtil(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// Any status other than 200, including other 2xx codes, returns null without reading
			// the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// The whole body is buffered before decoding, so a UTF-8 character split across
			// 4096-byte reads still decodes correctly.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
