// Stand-in of the app's backend: one request as a handler sees it (fields from the query string and the
// url-encoded or multipart body, file parts, the signed-in user of the Authorization token).
package com.brasavel.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {

	/** An uploaded file part. */
	public static final class Part {
		public final String fileName;
		public final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	/** Thrown through a handler to answer HTTP 200 with an error code. */
	public static final class Failure extends RuntimeException {
		final String code;

		Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	public final StandInServer server;
	public final Store store;
	private final Map<String, String> fields = new HashMap<>();
	private final Map<String, Part> files = new HashMap<>();
	private final String token;

	Req(StandInServer server, HttpExchange ex) throws IOException {
		this.server = server;
		this.store = server.store;
		StandInServer.parseUrlEncoded(ex.getRequestURI().getRawQuery(), fields);
		byte[] body = StandInServer.readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/") && boundary.find()) {
			StandInServer.parseMultipart(body, boundary.group(1), fields, files);
		} else {
			StandInServer.parseUrlEncoded(new String(body, "UTF-8"), fields);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		token = auth == null ? null : auth.replaceFirst("^Bearer\\s+", "").trim();
	}

	/** The field's text, or null when it was not sent. */
	public String str(String name) {
		return fields.get(name);
	}

	/** The field as a number; a missing or malformed one answers code 10001. */
	public long num(String name) {
		try {
			return Long.parseLong(fields.get(name).trim());
		} catch (RuntimeException e) {
			throw fail("10001", "Bad or missing field " + name);
		}
	}

	/** The file part of that name, or null. */
	public Part file(String name) {
		return files.get(name);
	}

	/** Stores the file part of that name and returns its absolute URL, or null when there is none. */
	public String saveFile(String name) {
		Part part = files.get(name);
		return part == null ? null : server.url("files/" + server.saveFile(part.fileName, part.data));
	}

	/** The user whose token came in the Authorization header, or null. */
	public Store.User user() {
		return store.userOfToken(token);
	}

	/** An error answer: {@code throw Req.fail("20002", "...")}. */
	public static Failure fail(String code, String message) {
		return new Failure(code, message);
	}
}
