package com.brasavel.capsule.bean;

/**
 * HOLDERALARM_CREATE's answer: the new alarm's id.
 */
public class AlarmId {

	private long alarmId;

	public long getAlarmId() {
		return alarmId;
	}
}
