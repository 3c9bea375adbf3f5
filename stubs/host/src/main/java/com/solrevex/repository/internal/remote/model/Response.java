/*
 * Stand-in for the absent host program: the status (0 is success) and error message of a repository service call.
 */
package com.solrevex.repository.internal.remote.model;

public class Response {

	private int status;
	private String errorMessage;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
