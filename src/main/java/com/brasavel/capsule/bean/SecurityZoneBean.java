package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A safe zone (fence) of a holder, as GET_SECURITY_ZONE answers it. Hours are "HH:mm"; weekTime
 * is a 7-char mask, index 0 = the first of week_days_short.
 */
public class SecurityZoneBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long barrierId;

	private String railName;

	private String address;

	/** metres */
	private double radius;

	private double latitude;

	private double longitude;

	private String startHours;

	private String endHours;

	private String weekTime;

	public long getBarrierId() {
		return barrierId;
	}

	public String getRailName() {
		return railName;
	}

	public String getAddress() {
		return address;
	}

	public double getRadius() {
		return radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getStartHours() {
		return startHours;
	}

	public String getEndHours() {
		return endHours;
	}

	public String getWeekTime() {
		return weekTime;
	}
}
