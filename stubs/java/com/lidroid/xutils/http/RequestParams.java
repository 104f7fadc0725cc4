// Stand-in for xUtils 2's RequestParams: headers and body fields of one request. The body is
// application/x-www-form-urlencoded (UTF-8) without files, multipart/form-data when a field is a
// File, and absent when there are no fields. Adding a field again under the same name replaces it.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

	final Map<String, String> headers = new LinkedHashMap<String, String>();
	final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();
	private final String boundary = "----RequestParams" + UUID.randomUUID().toString().replace("-", "");

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	private boolean hasFile() {
		for (Object value : bodyParams.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	String getContentType() {
		return hasFile() ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The body in order, as byte[] pieces and Files to copy. */
	List<Object> getBodyParts() throws UnsupportedEncodingException {
		List<Object> parts = new ArrayList<Object>();
		if (!hasFile()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			parts.add(bytes(sb.toString()));
			return parts;
		}
		for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
			if (entry.getValue() instanceof File) {
				File file = (File) entry.getValue();
				parts.add(bytes(head + "; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				parts.add(file);
				parts.add(bytes("\r\n"));
			} else {
				parts.add(bytes(head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ entry.getValue() + "\r\n"));
			}
		}
		parts.add(bytes("--" + boundary + "--\r\n"));
		return parts;
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
