package com.solrevex.license;

import com.solrevex.license.product.Constraint;
import com.solrevex.subscription.entity.SubscriptionPlan;
import com.solrevex.tools.CloudClient;

/**
 * {@link Constraint} that is only satisfied if there is an active cloud subscription plan which is
 * enabled and allows cloud operators.
 */
public class CloudSubscriptionConstraint implements Constraint<Object, Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isAllowed(Object constraintValue, Object checkedValue) {
		// Both arguments are ignored; the result depends only on the plan CloudClient holds at
		// call time, so repeated checks can differ.
		SubscriptionPlan activeSubscriptionPlan = CloudClient.INSTANCE.getActiveSubscriptionPlan();

		// A missing (null) plan denies; otherwise the plan must be enabled and allow cloud
		// operators.
		return activeSubscriptionPlan != null && activeSubscriptionPlan.isEnabled() && activeSubscriptionPlan.isAllowsCloudOperators();
	}

	@Override
	public String transformToString(Object constraints) {
		return "";
	}

	@Override
	public Object transformFromString(String stringConstraint) {
		return "";
	}

	@Override
	public Object getDefaultValue() {
		return "";
	}

	@Override
	public String getKey() {
		return "cloud_subscription";
	}

	@Override
	public Object transformValueFromString(String value) {
		return "";
	}

}
