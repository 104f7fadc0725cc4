package com.brasavel.capsule.bean;

/**
 * A video or voice call with the watch: callType 0 outgoing, callTime its length in seconds,
 * startTime in ms.
 */
public class CallRecords {

	private String avatar;

	private String name;

	private int callType;

	private long callTime;

	private long startTime;

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public int getCallType() {
		return callType;
	}

	public long getCallTime() {
		return callTime;
	}

	public long getStartTime() {
		return startTime;
	}
}
