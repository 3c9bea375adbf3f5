package com.solrevex.extension.remote.repository.remote;

import java.util.Date;

/**
 * The {@link SchedulerResponse} contains the ID of the created schedule and allows access to the first
 * scheduling Date of the process.
 */
public class SchedulerResponse {

	private final Date firstExecution;
	private final String jobId;

	/**
	 * Both values are stored as passed. The Date is not copied, so later changes by the caller
	 * show through here.
	 */
	public SchedulerResponse(Date firstExecution, String jobId) {

		this.firstExecution = firstExecution;
		this.jobId = jobId;
	}

	public Date getFirstExecution() {
		return firstExecution;
	}

	public String getJobId() {
		return jobId;
	}
}
