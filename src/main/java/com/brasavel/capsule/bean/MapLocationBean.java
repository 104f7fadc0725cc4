package com.brasavel.capsule.bean;

/**
 * GET_MAIN_LOCATION's answer: the holder's last position, its time (ms) and accuracy radius
 * (metres).
 */
public class MapLocationBean {

	private String address;

	private Double latitude;

	private Double longitude;

	private long locationTimeStamp;

	private int radius;

	public String getAddress() {
		return address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public long getLocationTimeStamp() {
		return locationTimeStamp;
	}

	public int getRadius() {
		return radius;
	}
}
