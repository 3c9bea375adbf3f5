package com.solrevex.job.entity;

import java.util.Objects;

/**
 * A kind of machine that a cloud job can run on, with its price in credits per minute. Two
 * hardware entries are the same when their ids are.
 */
public class Hardware {

	private String id;
	private String name;
	private String hardwareDescription;
	private int creditsPerMinute;
	private boolean enabled;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHardwareDescription() {
		return hardwareDescription;
	}

	public void setHardwareDescription(String hardwareDescription) {
		this.hardwareDescription = hardwareDescription;
	}

	public int getCreditsPerMinute() {
		return creditsPerMinute;
	}

	public void setCreditsPerMinute(int creditsPerMinute) {
		this.creditsPerMinute = creditsPerMinute;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Hardware && Objects.equals(id, ((Hardware) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
