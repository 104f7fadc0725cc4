package com.brasavel.capsule.bean;

/**
 * CHECK_UPDATE's answer: status 0 up to date, 1 a newer version, 2 an update that is required;
 * download is the new version's address and content its notes.
 */
public class UpdateBean {

	private int status;

	private String download;

	private String content;

	public int getStatus() {
		return status;
	}

	public String getDownload() {
		return download;
	}

	public String getContent() {
		return content;
	}
}
