/*
 * Stand-in for the absent host program: a team server's answer to a schedule request.
 */
package com.solrevex.repository.internal.remote;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JobScheduleInformation {

	private String id;
	/** The first execution, in epoch milliseconds. */
	private Long nextFireTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getNextFireTime() {
		return nextFireTime;
	}

	public void setNextFireTime(Long nextFireTime) {
		this.nextFireTime = nextFireTime;
	}
}
