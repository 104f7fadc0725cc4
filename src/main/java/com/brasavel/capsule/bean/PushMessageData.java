package com.brasavel.capsule.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * One message of a holder (alert, position, SOS record, apply...), as GET_PUSH_MESSAGE_NEW and
 * GET_ALERT_MSG answer it, as a push stores it, and as a DbUtils row. type is the push cmd.
 * Lists sort newest first.
 */
public class PushMessageData implements Serializable, Comparable<PushMessageData> {

	private static final long serialVersionUID = 1L;

	/**
	 * Local database key only; transient keeps it out of the JSON and of serialization.
	 */
	@Id
	private transient long id;

	private long messageId;

	private long holderId;

	private long memberId;

	private int type;

	/** "yyyy-MM-dd HH:mm:ss" */
	private String date;

	private String datatime;

	private String msg;

	private String remark;

	private String address;

	private String latitude;

	private String longitude;

	private double radius;

	private long barrierId;

	private String fullTapUrl;

	private String tapeurl;

	private String timelong;

	private int isRead;

	/** 1 = a push message (DEL_PUSH_MESSAGE), otherwise a system message (DEL_SYSMSG) */
	private int ispush;

	/** apply state: 1 passed, -1 refused */
	private int state;

	private String imei;

	private String sim;

	private String name;

	private long adminId;

	private String adminMobile;

	private String memberMobile;

	/**
	 * The push cmds kept in the message list: those whose notification opens the message screen
	 * (chat 2, SMS 57, position 12, SOS 14 and bind changes 19/29 go elsewhere).
	 */
	public static boolean isSaveMsg(int cmd) {
		switch (cmd) {
		case 4:
		case 5:
		case 13:
		case 15:
		case 17:
		case 26:
		case 28:
		case 30:
			return true;
		default:
			return false;
		}
	}

	public boolean isPushMsg() {
		return ispush == 1;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDatatime() {
		return datatime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setBarrierId(long barrierId) {
		this.barrierId = barrierId;
	}

	public String getFullTapUrl() {
		return fullTapUrl;
	}

	public void setFullTapUrl(String fullTapUrl) {
		this.fullTapUrl = fullTapUrl;
	}

	public void setTapeurl(String tapeurl) {
		this.tapeurl = tapeurl;
	}

	public void setTimelong(String timelong) {
		this.timelong = timelong;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setIspush(int ispush) {
		this.ispush = ispush;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}

	public void setAdminMobile(String adminMobile) {
		this.adminMobile = adminMobile;
	}

	public void setMemberMobile(String memberMobile) {
		this.memberMobile = memberMobile;
	}

	private String sortDate() {
		String d = (date == null || date.isEmpty()) ? datatime : date;
		return d == null ? "" : d;
	}

	/**
	 * Newest first. Dates are "yyyy-MM-dd HH:mm:ss" text, so text order is time order.
	 */
	@Override
	public int compareTo(PushMessageData another) {
		int c = another.sortDate().compareTo(sortDate());
		return c != 0 ? c : Long.compare(another.messageId, messageId);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PushMessageData)) {
			return false;
		}
		PushMessageData other = (PushMessageData) o;
		return messageId == other.messageId && type == other.type && sortDate().equals(other.sortDate());
	}

	@Override
	public int hashCode() {
		return (int) (messageId ^ (messageId >>> 32)) * 31 + type;
	}
}
