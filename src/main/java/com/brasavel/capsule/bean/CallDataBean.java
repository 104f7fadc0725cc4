package com.brasavel.capsule.bean;

import java.util.List;

/**
 * One page of GET_CALL_RECORDS: number is the page index (from 0), totalPages the count.
 */
public class CallDataBean {

	private int totalPages;

	private int number;

	private List<CallRecords> content;

	public int getTotalPages() {
		return totalPages;
	}

	public int getNumber() {
		return number;
	}

	public List<CallRecords> getContent() {
		return content;
	}
}
