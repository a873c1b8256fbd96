// Stand-in for xUtils 2's HttpUtils: real HTTP with HttpURLConnection on a background thread.
// send() posts the request parameters and hands the body (UTF-8) to the callback; download()
// writes the body to a file. Callbacks run on the main looper: onStart, onLoading (downloads),
// then onSuccess for a 2xx answer, otherwise (other status, I/O or other error) onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {
	// 请求在后台线程执行 (守护线程, 不妨碍进程退出)
	private static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});
	// 已发出而回调尚未交给主线程的请求数 (测试等它归零: 回复都已到)
	private static final AtomicInteger PENDING = new AtomicInteger();
	// 下载进度回调的最小间隔 (最后一次总会回调)
	private static final long LOADING_INTERVAL = 200;

	private int timeout = 15 * 1000;

	public HttpUtils() {
	}

	/** 连接和读取的超时时间 (毫秒) */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * Returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler the caller
	 * can use to cancel the request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		postStart(handler, callBack);
		PENDING.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HttpURLConnection conn = open(params.appendQueryString(url), method.name());
					try {
						if (method == HttpRequest.HttpMethod.POST)
							params.writeBody(conn);
						int code = conn.getResponseCode();
						if (code / 100 != 2) {
							postFailure(handler, callBack, code, conn.getResponseMessage());
							return;
						}
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1)
								body.write(buf, 0, n);
						} finally {
							in.close();
						}
						postSuccess(handler, callBack,
								new ResponseInfo<T>((T) body.toString("UTF-8")));
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					postFailure(handler, callBack, e);
				} finally {
					PENDING.decrementAndGet();
				}
			}
		});
	}

	/**
	 * Returns nothing in this stub, unlike xUtils, whose download returns an HttpHandler<File>
	 * that can cancel the transfer.
	 */
	public void download(String url, String target, RequestCallBack<File> callBack) {
		download(url, target, false, false, callBack);
	}

	/** autoResume (断点续传) 和 autoRename (按服务器文件名改名) 不做: 总是从头下载到 target */
	public void download(final String url, final String target, boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		postStart(handler, callBack);
		PENDING.incrementAndGet();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, "GET");
					try {
						int code = conn.getResponseCode();
						if (code / 100 != 2) {
							postFailure(handler, callBack, code, conn.getResponseMessage());
							return;
						}
						File file = new File(target);
						File dir = file.getParentFile();
						if (dir != null)
							dir.mkdirs();
						long total = conn.getContentLengthLong();
						long current = 0;
						long lastPost = 0;
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
								current += n;
								long now = System.currentTimeMillis();
								if (now - lastPost >= LOADING_INTERVAL) {
									lastPost = now;
									postLoading(handler, callBack, total, current);
								}
							}
						} finally {
							out.close();
							in.close();
						}
						postLoading(handler, callBack, total < 0 ? current : total, current);
						postSuccess(handler, callBack, new ResponseInfo<File>(file));
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					postFailure(handler, callBack, e);
				} finally {
					PENDING.decrementAndGet();
				}
			}
		});
	}

	private HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method);
		return conn;
	}

	private static void postStart(Handler handler, final RequestCallBack<?> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private static void postLoading(Handler handler, final RequestCallBack<?> callBack,
			final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private static <T> void postSuccess(Handler handler, final RequestCallBack<T> callBack,
			final ResponseInfo<T> info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void postFailure(Handler handler, RequestCallBack<?> callBack, int code,
			String reason) {
		postFailure(handler, callBack, new HttpException(code + " " + reason), reason);
	}

	private static void postFailure(Handler handler, RequestCallBack<?> callBack, Exception e) {
		postFailure(handler, callBack, new HttpException(e), e.getMessage());
	}

	private static void postFailure(Handler handler, final RequestCallBack<?> callBack,
			final HttpException error, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
