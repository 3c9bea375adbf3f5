package com.solrevex.job.monitoring.entity;

/**
 * 
 * List of states of an execute.
 * 
 */
public enum ExecuteState {

	/** indicating that this {@link ExecuteEntry} is pending to be launched */
	PENDING("PENDING"),

	/** indicating that this {@link ExecuteEntry} failed to launch */
	LAUNCH_FAILED("LAUNCH_FAILED"),

	/** indicating that this {@link ExecuteEntry} is running */
	RUNNING("RUNNING"),

	/** indicating that this {@link ExecuteEntry} is completed */
	COMPLETED("COMPLETED"),

	/** indicating that this {@link ExecuteEntry} terminated in error */
	ERROR("ERROR"),

	/** indicating that someone requested this {@link ExecuteEntry} to stop */
	STOP_REQUESTED("STOP_REQUESTED"),

	/** indicating that this {@link ExecuteEntry} was stopped */
	STOPPED("STOPPED");

	/**
	 * The server's name for the state. Each value equals the constant's own name, and fromString
	 * matches it exactly.
	 */
	private String value;

	ExecuteState(String string) {
		value = string;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matching is case-sensitive. Null or unknown text throws IllegalArgumentException instead of
	 * returning null.
	 */
	public static ExecuteState fromString(String stringValue) {
		if (stringValue != null) {
			for (ExecuteState e : ExecuteState.values()) {
				if (stringValue.equals(e.getValue())) {
					return e;
				}
			}
		}
		throw new IllegalArgumentException("No constant with text " + stringValue + " found");
	}

}
