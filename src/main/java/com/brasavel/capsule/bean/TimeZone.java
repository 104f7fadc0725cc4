package com.brasavel.capsule.bean;

/**
 * A time zone the watch can be set to: its name and its GMT offset text.
 */
public class TimeZone {

	private String name;

	private String gmt;

	public String getName() {
		return name;
	}

	public String getGmt() {
		return gmt;
	}
}
