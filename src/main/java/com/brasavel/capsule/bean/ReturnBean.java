package com.brasavel.capsule.bean;

/**
 * Envelope of every API answer: {"code":"1","message":"...","object":<payload>}. Code "1" means
 * success; object holds the payload of the type the ApiEnum constant declares.
 */
public class ReturnBean<T> {

	private String code;

	private String message;

	private T object;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getObject() {
		return object;
	}

	@Override
	public String toString() {
		return "ReturnBean{code='" + code + "', message='" + message + "', object=" + object + '}';
	}
}
