package com.brasavel.capsule.bean;

/**
 * Device parameters, as GET_DEVICE_PARAMS answers them: frequency is the location mode 1-4 and
 * amSec its time range.
 */
public class HolderSetting {

	private int frequency;

	private String amSec;

	public int getFrequency() {
		return frequency;
	}

	public String getAmSec() {
		return amSec;
	}
}
