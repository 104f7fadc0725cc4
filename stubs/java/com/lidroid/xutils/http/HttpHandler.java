// Stand-in for xUtils 2's HttpHandler: one request, made by HttpUtils and run on its executor. It
// goes through HttpURLConnection (redirects followed) and reports to the callback on the main thread.
// A reply status of 300 or more fails with that status; a transport error, retried up to the given
// count, fails with code 0. The result is the body decoded as UTF-8, or the target file for a download.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class HttpHandler<T> implements Runnable {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final int timeout;
	private final int retryCount;
	private final RequestCallBack<T> callBack;

	/** Made by HttpUtils; target is null unless the reply is written to that file. */
	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
			int timeout, int retryCount, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.timeout = timeout;
		this.retryCount = retryCount;
		this.callBack = callBack;
	}

	@Override
	public void run() {
		mainHandler.post(callBack::onStart);
		HttpException error;
		int attempt = 0;
		while (true) {
			try {
				final ResponseInfo<T> info = new ResponseInfo<T>(request());
				mainHandler.post(() -> callBack.onSuccess(info));
				return;
			} catch (HttpException e) {
				error = e;
				break;
			} catch (IOException | RuntimeException e) {
				if (attempt++ >= retryCount) {
					error = new HttpException(e);
					break;
				}
			}
		}
		final HttpException failure = error;
		mainHandler.post(() -> callBack.onFailure(failure, failure.getMessage()));
	}

	@SuppressWarnings("unchecked")
	private T request() throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (params != null) {
				for (Map.Entry<String, String> header : params.headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
				if (method != HttpRequest.HttpMethod.GET && !params.bodyParams.isEmpty()) {
					writeBody(conn);
				}
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				String reason = conn.getResponseMessage();
				throw new HttpException(status, reason != null ? reason : "HTTP " + status);
			}
			if (target != null) {
				File dir = target.getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				boolean done = false;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					copy(in, out, conn.getContentLengthLong(), 0, false);
					done = true;
				} finally {
					if (!done) {
						target.delete();
					}
				}
				return (T) target;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				copy(in, out, conn.getContentLengthLong(), 0, false);
			}
			return (T) new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	private void writeBody(HttpURLConnection conn) throws IOException {
		List<Object> parts = params.getBodyParts();
		long total = 0;
		for (Object part : parts) {
			total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", params.getContentType());
		conn.setFixedLengthStreamingMode(total);
		long current = 0;
		try (OutputStream out = conn.getOutputStream()) {
			for (Object part : parts) {
				if (part instanceof File) {
					try (InputStream in = new FileInputStream((File) part)) {
						current = copy(in, out, total, current, true);
					}
				} else {
					out.write((byte[]) part);
					current += ((byte[]) part).length;
					progress(total, current, true);
				}
			}
		}
	}

	private long copy(InputStream in, OutputStream out, long total, long current, boolean isUploading)
			throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			current += n;
			progress(total, current, isUploading);
		}
		return current;
	}

	private void progress(final long total, final long current, final boolean isUploading) {
		mainHandler.post(() -> callBack.onLoading(total, current, isUploading));
	}
}
