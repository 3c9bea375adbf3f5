package com.solrevex.job.monitoring.entity;

/**
 * A result that a cloud execution stored: its location relative to the folder of the process, and
 * the class of the stored object.
 */
public class ResultLocation {

	private String location;
	private String className;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
