package com.solrevex.maintenance;

/**
 * A maintenance window of the cloud: start and end in milliseconds since the epoch (0 or less when
 * unknown) and a description.
 */
public class MaintenanceInterval {

	private long startTime;
	private long endTime;
	private String description;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
