/*
 * Carries one position report between the server's JSON and a local DbUtils table as plain fields
 * with getters and setters. Gson fills the fields by name from the answer, and the same object can
 * then be saved as a row, where id becomes the table key.
 */
package com.brasavel.capsule.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * One reported position of a holder, as GET_HOLDER_POSITION answers it and as a DbUtils row.
 * locationMode is "0" GPS, "1" LBS, "2" WiFi.
 */
public class HolderPositionDto {

	/**
	 * Being transient, the key is skipped by Gson, so server JSON never sets it and serialized
	 * copies never carry it; only the database assigns it.
	 */
	@Id
	private transient long id;

	private long holderId;

	private double latitude;

	private double longitude;

	private String address;

	/**
	 * Kept as text, so compare it with "0", "1" or "2" as strings, not numbers.
	 */
	private String locationMode;

	/** "yyyy-MM-dd HH:mm:ss" */
	private String date;

	private String station;

	private int electric;

	private int outrange;

	private int nearbyPosition;

	public void setHolderID(long holderId) {
		this.holderId = holderId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLocationMode() {
		return locationMode;
	}

	public void setLocationMode(String locationMode) {
		this.locationMode = locationMode;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Stored as text in the "yyyy-MM-dd HH:mm:ss" form; nothing here parses or checks it.
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public void setElectric(int electric) {
		this.electric = electric;
	}

	public void setOutrange(int outrange) {
		this.outrange = outrange;
	}

	public void setNearbyPosition(int nearbyPosition) {
		this.nearbyPosition = nearbyPosition;
	}
}
