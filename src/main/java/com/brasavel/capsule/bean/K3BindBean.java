package com.brasavel.capsule.bean;

/**
 * BIND_K3_OR_DOKI's answer: id is the bound holder's id; the admin goes on to fill in its
 * details.
 */
public class K3BindBean {

	private long id;

	private int deviceType;

	private boolean isAdmin;

	public long getId() {
		return id;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public boolean isAdmin() {
		return isAdmin;
	}
}
