package com.brasavel.capsule.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * An SMS the watch received, as GET_PUSH_SMS_NEW answers it and as a DbUtils row. Lists sort
 * newest (highest messageId) first.
 */
public class SMSBean implements Comparable<SMSBean> {

	@Id
	private transient long id;

	private long messageId;

	private long holderId;

	private String msg;

	/** "yyyy-MM-dd HH:mm:ss" */
	private String date;

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getHolderId() {
		return holderId;
	}

	public String getMsg() {
		return msg;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int compareTo(SMSBean another) {
		return Long.compare(another.messageId, messageId);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SMSBean && ((SMSBean) o).messageId == messageId;
	}

	@Override
	public int hashCode() {
		return (int) (messageId ^ (messageId >>> 32));
	}
}
