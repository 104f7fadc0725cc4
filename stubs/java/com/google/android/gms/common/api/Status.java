// Stand-in for Google Play services' Status: how a call ended (code 0 = success).
package com.google.android.gms.common.api;

public final class Status {

	public static final Status SUCCESS = new Status(0, "SUCCESS");
	/** The call could not be answered (e.g. no device position). */
	public static final Status ERROR = new Status(13, "ERROR");

	private final int code;
	private final String message;

	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + message + "}";
	}
}
