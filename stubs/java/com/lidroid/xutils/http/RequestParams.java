// Stand-in for xUtils 2's RequestParams: the query-string and body parameters (text and files)
// of a request made by HttpUtils.send; it also writes them onto the URL and into the request body.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {
	private final String charset;
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	/** 把查询参数接到 url 后面 (url 可以已带 '?' 或查询串) */
	public String appendQueryString(String url) throws UnsupportedEncodingException {
		if (queryParams.isEmpty())
			return url;
		String sep = url.indexOf('?') < 0 ? "?"
				: (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		return url + sep + formEncode(queryParams);
	}

	/** 写请求体: 有文件时为 multipart/form-data, 否则为 application/x-www-form-urlencoded */
	public void writeBody(HttpURLConnection conn) throws IOException {
		// xUtils 2's RequestParams writes nothing itself: it hands Apache HttpClient an entity
		// from getEntity(). This stub instead streams the body straight onto an HttpURLConnection.
		conn.setDoOutput(true);
		if (files.isEmpty()) {
			byte[] body = formEncode(bodyParams).getBytes(charset);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = UUID.randomUUID().toString().replace("-", "");
		// 各部分依次为 byte[] 或 File
		List<Object> parts = new ArrayList<Object>();
		for (String[] p : bodyParams) {
			parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n"
					+ (p[1] == null ? "" : p[1]) + "\r\n").getBytes(charset));
		}
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ fileNames.get(i) + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
			parts.add(file);
			parts.add("\r\n".getBytes(charset));
		}
		parts.add(("--" + boundary + "--\r\n").getBytes(charset));
		long length = 0;
		for (Object part : parts)
			length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(length);
		OutputStream out = conn.getOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (Object part : parts) {
				if (part instanceof File) {
					InputStream in = new FileInputStream((File) part);
					try {
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) part);
				}
			}
		} finally {
			out.close();
		}
	}

	private String formEncode(List<String[]> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p[0], charset)).append('=')
					.append(URLEncoder.encode(p[1] == null ? "" : p[1], charset));
		}
		return sb.toString();
	}
}
