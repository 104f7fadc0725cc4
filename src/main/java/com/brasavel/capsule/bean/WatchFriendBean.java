/*
 * Holds one watch friend parsed from JSON; every field is text except photoFlag, and nick is the
 * only field with a setter.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * A friend of the watch, as GET_WATCH_FRIEND_LIST answers it. gender is "male" or "woman".
 */
public class WatchFriendBean implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String imUserID;

	private String imFriendID;

	private String nick;

	private String mobile;

	private String gender;

	private String photoUrl;

	private int photoFlag;

	public String getImUserID() {
		return imUserID;
	}

	public String getImFriendID() {
		return imFriendID;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getMobile() {
		return mobile;
	}

	public String getGender() {
		return gender;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getPhotoFlag() {
		return photoFlag;
	}
}
