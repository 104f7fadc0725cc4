package com.brasavel.capsule.http;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.utils.JsonUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class BaseApi {

	public static final int NORMAL_API = 0;
	public static final int FILE_API = 1;
	public static final int OTHER_API = -1;
	public static final String HASREGITER = "20001";
	public static final String NOHASMEMBER = "20002";
	public static final String HAS_INVITATION = "30002";
	/**
	 * Thirty seconds in milliseconds, used both for the HttpUtils constructor and for
	 * configTimeout.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static String appId;

	private static HttpUtils httpUtils = null;

	public static void init(Context context) {
		appId = context.getPackageName();
	}

	protected static HttpUtils getHttp() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils(TIMEOUT);
			httpUtils.configTimeout(TIMEOUT);
			// Cache expiry and retry count are both zero, so no response is served from cache and
			// HttpUtils does not repeat a request.
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
			httpUtils.configRequestRetryCount(0);
			httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		}
		return httpUtils;
	}

	protected static RequestParams createRequestParams() {
		RequestParams params = new RequestParams();
		// The app_id header is added only after init has stored the package name.
		if (!TextUtils.isEmpty(appId)) {
			params.addHeader("app_id", appId);
		}
		return params;
	}

	protected static HttpHandler doRequest(ApiEnum ae, Map<String, Object> paramMap, Callback callback, Object tag) {

		String url = ae.getUrl();
		RequestParams params = createRequestParams();
		// The OAuth2 login request carries only app_id. Every other API also sends the client,
		// version, authorization, language and timezone headers.
		if (ae != ApiEnum.OAUTH2_LOGIN) {
			// do common parameter.
			params.addHeader("client_id", "wherecom_ika");
			params.addHeader("version", App.getVersion());
			params.addHeader("Authorization", App.getAuthorization());
			params.addHeader("lang", App.getLang());
			params.addHeader("timezone", App.getTimezone());
					
		}
		// A method other than GET or POST is rejected only when parameters are given. With a null
		// or empty map the request is sent unchanged.
		if (paramMap != null && paramMap.size() > 0) {
			if (ae.getMethod() == HttpRequest.HttpMethod.GET) {
				StringBuilder sb = new StringBuilder(ae.getUrl());
				// Builds the query string from the map. For example, /api with {a=1, b="x y"}
				// gives /api?a=1&b=x+y. If the URL already ends with "?", every pair starts with
				// "&". Pair order follows the map's iteration order.
				boolean flag = (!ae.getUrl().endsWith("?"));
				for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
					if (flag) {
						sb.append(String.format("?%s=%s", encode(entry.getKey()), encode(entry.getValue().toString())));
						flag = false;
					} else {
						sb.append(String.format("&%s=%s", encode(entry.getKey()), encode(entry.getValue().toString())));
					}
				}
				url = sb.toString();
			} else if (ae.getMethod() == HttpRequest.HttpMethod.POST) {
				// File values become file parts and everything else is sent as its toString text.
				// A null map value throws NullPointerException here and in the GET branch.
				for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
					if (entry.getValue() instanceof File) {
						params.addBodyParameter(entry.getKey(), (File) entry.getValue());
					} else {
						params.addBodyParameter(entry.getKey(), entry.getValue().toString());
					}
				}
			} else {
				throw new UnsupportedOperationException("Unsupport method:" + ae.getMethod().name() + " for API:" + ae.name());
			}
		}

		return getHttp().send(ae.getMethod(), url, params, new StringCallback(callback, ae, tag));
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private static String generateTag(int stack) {
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (stack >= 0 && stack < sts.length) {
			StackTraceElement st = sts[stack];
			String className = st.getClassName();
			return String.format("%s.%s(L:%d)", className.substring(className.lastIndexOf(".") + 1), st.getMethodName(), st.getLineNumber());
		} else {
			return "BaseApi";
		}
	}

	protected static class StringCallback extends RequestCallBack<String> {

		private Callback callback;
		private ApiEnum api;

		private Object tag;

		public StringCallback(Callback callback, ApiEnum api, Object tag) {
			this(callback, api);
			this.tag = tag;
		}

		public StringCallback(Callback callback, ApiEnum ae) {
			this.callback = callback;
			this.api = ae;
		}

		@Override
		public void onFailure(HttpException e, String s) {
			callback.onFailure(e, api, tag);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(ResponseInfo<String> resultInfo) {
			Type type = api.getTypeToken().getType();
			// A null type or the String type passes the raw body to the callback. Any other type
			// is parsed by JsonUtil into that type first.
			if (type == null || type.toString().equals(String.class.toString())) {
				callback.onSuccess(resultInfo.result, api, tag);
			} else {
				callback.onSuccess(JsonUtil.toBean(resultInfo.result, type), api, tag);
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Start and progress events reach only callbacks that implement AdvancedCallback.
			if (callback instanceof AdvancedCallback) {
				((AdvancedCallback) callback).onLoading(total, current, api, tag);
			}
		}

		@Override
		public void onStart() {
			if (callback instanceof AdvancedCallback) {
				((AdvancedCallback) callback).onStart(api, tag);
			}
		}

	};

	/**
	 * Success means a ReturnBean whose code is exactly "1". A null result or any other type counts
	 * as failure.
	 */
	public static boolean isSuccessResult(Object result) {
		return result != null && (result instanceof ReturnBean) && "1".equals(((ReturnBean<?>) result).getCode());
	}

	public interface Callback {
		public void onSuccess(Object result, ApiEnum api, Object tag);

		public void onFailure(HttpException e, ApiEnum api, Object tag);

	}

	public interface AdvancedCallback extends Callback {
		public void onStart(ApiEnum api, Object tag);

		public void onLoading(long total, long current, ApiEnum api, Object tag);

	}

	/**
	 * Every outcome ends in one onApiResult call. onStart and onLoading do nothing unless
	 * overridden.
	 */
	public abstract static class SampleCallback implements AdvancedCallback {

		public SampleCallback() {
			super();
		}

		public abstract void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> returnBean, Object tag);

		@Override
		public void onStart(ApiEnum api, Object tag) {
		}

		@Override
		public void onLoading(long total, long current, ApiEnum api, Object tag) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(Object result, ApiEnum api, Object tag) {
			if (BaseApi.isSuccessResult(result)) {
				ReturnBean<?> returnBean = (ReturnBean<?>) result;
				onApiResult(true, returnBean.getMessage(), api, returnBean, tag);
			} else {
				// A null result, or one that is no ReturnBean (a raw body), is reported as "Json
				// Error" with no bean.
				if (!(result instanceof ReturnBean)) {
					onApiResult(false, "Json Error", api, null, tag);
				} else {
					ReturnBean<?> returnBean = (ReturnBean<?>) result;
					onApiResult(false, returnBean.getMessage(), api, returnBean, tag);
				}
			}
		}

		@Override
		public void onFailure(HttpException e, ApiEnum api, Object tag) {
			// Transport failures pass the exception message and a null bean.
			onApiResult(false, e.getMessage(), api, null, tag);
		}
	}
}
