// Stand-in for xUtils 2's HttpRequest: only its method enum is used, to choose GET or POST.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
