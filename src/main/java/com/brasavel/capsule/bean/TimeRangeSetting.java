package com.brasavel.capsule.bean;

import java.io.Serializable;

/**
 * Class mode (no disturbing in class), as GET_DISABLE_IN_CLASS answers it. Each range is
 * "HH:mm-HH:mm" (pmSec and nightSec in 12-hour form); repeatExpression is a 7-char day mask.
 */
public class TimeRangeSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean status;

	private String amSec;

	private String pmSec;

	private String nightSec;

	private String repeatExpression;

	public boolean getStatus() {
		return status;
	}

	public String getAmSec() {
		return amSec;
	}

	public String getPmSec() {
		return pmSec;
	}

	public void setPmSec(String pmSec) {
		this.pmSec = pmSec;
	}

	public String getNightSec() {
		return nightSec;
	}

	public void setNightSec(String nightSec) {
		this.nightSec = nightSec;
	}

	public String getRepeatExpression() {
		return repeatExpression;
	}
}
