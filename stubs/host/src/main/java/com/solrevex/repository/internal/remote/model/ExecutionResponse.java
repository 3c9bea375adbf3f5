/*
 * Stand-in for the absent host program: the answer to a scheduled process execution.
 */
package com.solrevex.repository.internal.remote.model;

public class ExecutionResponse extends Response {

	private javax.xml.datatype.XMLGregorianCalendar firstExecution;
	private int jobId;

	public javax.xml.datatype.XMLGregorianCalendar getFirstExecution() {
		return firstExecution;
	}

	public void setFirstExecution(javax.xml.datatype.XMLGregorianCalendar firstExecution) {
		this.firstExecution = firstExecution;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}
}
