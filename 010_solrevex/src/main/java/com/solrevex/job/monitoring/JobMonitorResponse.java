package com.solrevex.job.monitoring;

import com.solrevex.job.monitoring.entity.ExecuteEntry;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Data transfer bean for job monitoring server interaction results.
 * 
 */
@SuppressFBWarnings("EI_EXPOSE_REP")
public class JobMonitorResponse {

	/**
	 * Stored and returned as the same array without copying, so changes made by one holder are
	 * seen by every other holder.
	 */
	private ExecuteEntry[] executeEntries;

	/**
	 * Comes from the Date header of the last successful server response, not from the client
	 * clock.
	 */
	private long serverTimestamp;

	/**
	 * Instantiates a new job monitor response.
	 * 
	 * @param executeEntries
	 *            the execute entries
	 * @param serverTimeStamp
	 *            the server time stamp
	 */
	public JobMonitorResponse(ExecuteEntry[] executeEntries, long serverTimeStamp) {
		this.executeEntries = executeEntries;
		this.serverTimestamp = serverTimeStamp;
	}

	/** Return the execution entries. */
	public ExecuteEntry[] getExecuteEntries() {
		return executeEntries;
	}

	/** Sets the execute entries. */
	public void setExecuteEntries(ExecuteEntry[] executeEntries) {
		this.executeEntries = executeEntries;
	}

	/** Returns the server timestamp. */
	public long getServerTimestamp() {
		return serverTimestamp;
	}

	/** Sets the server timestamp. */
	public void setServerTimestamp(long serverTimestamp) {
		this.serverTimestamp = serverTimestamp;
	}

}
