// Stand-in for xUtils 2's RequestCallBack: what HttpUtils reports, always on the main thread:
// onStart, then onLoading while the body goes up or the reply comes down, then onSuccess or onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total is -1 when the length is unknown; isUploading tells the request body from the reply. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the error's message (the HTTP reason, or the transport error). */
	public abstract void onFailure(HttpException error, String msg);
}
