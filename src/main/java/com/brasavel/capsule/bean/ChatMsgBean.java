package com.brasavel.capsule.bean;

/**
 * A chat message, as GET_CHAT_LIST and SEND_CHAT_MSG answer it. msgType 1/3 voice, 6 image,
 * 7 emoji; url is the absolute address of a voice or image file; msgTime in ms.
 */
public class ChatMsgBean {

	private long messageId;

	private int msgType;

	private String msg;

	private String url;

	private long msgTime;

	public long getMessageId() {
		return messageId;
	}

	public int getMsgType() {
		return msgType;
	}

	public String getMsg() {
		return msg;
	}

	public String getUrl() {
		return url;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
