/*
 * Starts an asynchronous download of a URL to a local path through the shared BaseApi HTTP client.
 * It reports the outcome to a BaseApi.Callback as DOWNLOAD_FILE and passes the caller's tag back
 * unchanged.
 */
package com.brasavel.capsule.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads of files at absolute URLs (recordings), delivered to a BaseApi.Callback as
 * DOWNLOAD_FILE with the downloaded File as result.
 */
public class FileApi {

	public static HttpHandler<File> downloadFile(BaseApi.Callback callback, String url, String path) {
		return downloadFile(callback, url, path, null);
	}

	public static HttpHandler<File> downloadFile(final BaseApi.Callback callback, String url, String path,
			final Object tag) {
		// Creates any missing folders of the target first so the download has somewhere to write
		// its file; a bare file name has no parent and is left alone.
		File parent = new File(path).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		return BaseApi.getHttp().download(url, path, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callback.onSuccess(responseInfo.result, ApiEnum.DOWNLOAD_FILE, tag);
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				callback.onFailure(e, ApiEnum.DOWNLOAD_FILE, tag);
			}
		});
	}
}
