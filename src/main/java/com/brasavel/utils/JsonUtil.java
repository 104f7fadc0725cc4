package com.brasavel.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON with gson: JSON keys are the Java field names.
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * Null when the text does not parse into the type.
	 */
	public static <T> T toBean(String json, Class<T> type) {
		return type.cast(toBean(json, (Type) type));
	}

	/**
	 * Null when the text does not parse into the type.
	 */
	public static Object toBean(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A JSON object of plain values as a map of texts; null for anything else.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> json2Object(String json) {
		return (Map<String, String>) toBean(json, new TypeToken<Map<String, String>>() {
		}.getType());
	}
}
