/*
 * Stand-in for the absent host program: an operator on the stack of a running process.
 */
package com.solrevex.repository.internal.remote.model;

public class ProcessStackTraceElement {

	private String operatorName;
	private int applyCount;
	private long executionTime;

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public int getApplyCount() {
		return applyCount;
	}

	public void setApplyCount(int applyCount) {
		this.applyCount = applyCount;
	}

	public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(long executionTime) {
		this.executionTime = executionTime;
	}
}
