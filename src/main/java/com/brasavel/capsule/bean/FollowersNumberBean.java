package com.brasavel.capsule.bean;

/**
 * A follower of a holder, as GET_FOLLOWERS_NUMBER and CHANG_MANAGMENT answer it. isAdmin is "1"
 * for the admin; mobile is in $-form.
 */
public class FollowersNumberBean {

	private String isAdmin;

	private String nickName;

	private String mobile;

	public String getIsAdmin() {
		return isAdmin;
	}

	public String getNickName() {
		return nickName;
	}

	public String getMobile() {
		return mobile;
	}
}
