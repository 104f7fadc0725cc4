package com.brasavel.capsule.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A stored system message (DbUtils row); the message screen shows it as a PushMessageData of type
 * cmd.
 */
public class SystemPushMessageData {

	@Id
	private transient long id;

	private int cmd;

	private String content;

	private String messageUrl;

	/** milliseconds */
	private long messageTime;

	public int getCmd() {
		return cmd;
	}

	public String getContent() {
		return content;
	}

	public String getMessageUrl() {
		return messageUrl;
	}

	public long getMessageTime() {
		return messageTime;
	}
}
