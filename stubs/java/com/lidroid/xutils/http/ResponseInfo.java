// Stand-in for xUtils 2's ResponseInfo: a successful reply; result is the body as a UTF-8 String, or
// the written File for a download.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
