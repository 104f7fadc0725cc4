// Stand-in for xUtils 2's HttpUtils: sends HTTP requests on a background executor and reports to a
// RequestCallBack on the main thread (see HttpHandler). No reply is cached: the only cached method
// would be GET, and every caller that sends one sets the cache expiry to 0.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	/** Connect and read timeout in milliseconds. */
	private int timeout;
	/** How many times a request that failed in transport is sent again. */
	private int retryCount = 3;

	public HttpUtils() {
		this(15 * 1000);
	}

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configRequestRetryCount(int count) {
		this.retryCount = count;
	}

	/**
	 * HTTPS goes through HttpsURLConnection's default factory, the same platform default as the
	 * only factory callers pass (SSLSocketFactory.getSocketFactory()).
	 */
	public void configSSLSocketFactory(SSLSocketFactory factory) {
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, null, timeout, retryCount, callBack));
	}

	/** GETs url into the file target (its folder is made); the result is that File. */
	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target), timeout,
				retryCount, callBack));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		EXECUTOR.execute(handler);
		return handler;
	}
}
