/*
 * Holds one alarm's settings as a plain mutable bean. Every field has a getter and setter that
 * store and return the value unchanged, with no validation or derived state. It is Serializable so
 * a whole alarm can be passed around as one object, and toString renders every field for logging.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * 闹钟数据bean
 * 
 * 
 */

public class AlarmInfoBean implements Serializable {
	private long alarmId = 0L; // 标识ID

	private String alarmName; // 该闹钟的标题

	private int repeatFlag = 0; // 重复标识

	private String repeatExpression; // 重复表达式

	private boolean status = false; // 该闹钟的状态

	private String alarmTimeStr; // 闹钟时间

	private int ringType; // 铃声对应索引

	private int minuteCount; // 贪睡时间，单位分钟

	/**
	 * A new alarm has id 0, repeat flag 0, status false, ring index 0 and a snooze of 0 minutes,
	 * while the name, repeat expression and time string stay null until they are set.
	 */
	public AlarmInfoBean() {

	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}

	public int getRepeatFlag() {
		return repeatFlag;
	}

	public void setRepeatFlag(int repeatFlag) {
		this.repeatFlag = repeatFlag;
	}

	public String getRepeatExpression() {
		return repeatExpression;
	}

	public void setRepeatExpression(String repeatExpression) {
		this.repeatExpression = repeatExpression;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getAlarmTimeStr() {
		return alarmTimeStr;
	}

	public void setAlarmTimeStr(String alarmTimeStr) {
		this.alarmTimeStr = alarmTimeStr;
	}

	public int getRingType() {
		return ringType;
	}

	public void setRingType(int ringType) {
		this.ringType = ringType;
	}

	public int getMinuteCount() {
		return minuteCount;
	}

	public void setMinuteCount(int minuteCount) {
		this.minuteCount = minuteCount;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and a null one prints as 'null', so unset
		// values stay visible in logs.
		return "AlarmInfoBean{" +
				"alarmId=" + alarmId +
				", alarmName='" + alarmName + '\'' +
				", repeatFlag=" + repeatFlag +
				", repeatExpression='" + repeatExpression + '\'' +
				", status=" + status +
				", alarmTimeStr='" + alarmTimeStr + '\'' +
				", ringType=" + ringType +
				", minuteCount=" + minuteCount +
				'}';
	}
}
