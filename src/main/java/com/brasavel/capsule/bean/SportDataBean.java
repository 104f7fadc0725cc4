package com.brasavel.capsule.bean;

/**
 * GET_SPORT_DATA's answer (one day's steps, calories, all-time steps and distance in metres) and
 * GET_SPORT_GOAL's (planValue, the daily step goal).
 */
public class SportDataBean {

	private int stepValue;

	private int calory;

	private int totalStepValue;

	private int distance;

	private int planValue;

	public int getStepValue() {
		return stepValue;
	}

	public int getCalory() {
		return calory;
	}

	public int getTotalStepValue() {
		return totalStepValue;
	}

	public int getDistance() {
		return distance;
	}

	public int getPlanValue() {
		return planValue;
	}
}
