package com.brasavel.capsule.bean;

/**
 * UPDATE_USER_INFO's answer: the avatar's URL after an upload, null when no file was sent.
 */
public class UpdateUserInfoBean {

	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}
}
