package com.solrevex.subscription.entity;

import com.solrevex.job.entity.Hardware;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud subscription plan: the hardware it offers, its precedence among the plans (a higher one
 * is a larger plan) and whether it allows the cloud operators.
 */
public class SubscriptionPlan {

	private String name;
	private int precedence;
	private boolean enabled;
	private boolean allowsCloudOperators;
	private List<Hardware> hardware = new ArrayList<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrecedence() {
		return precedence;
	}

	public void setPrecedence(int precedence) {
		this.precedence = precedence;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAllowsCloudOperators() {
		return allowsCloudOperators;
	}

	public void setAllowsCloudOperators(boolean allowsCloudOperators) {
		this.allowsCloudOperators = allowsCloudOperators;
	}

	public List<Hardware> getHardware() {
		return hardware;
	}

	public void setHardware(List<Hardware> hardware) {
		this.hardware = hardware;
	}
}
