/*
 * Stand-in for the absent host program: serves the value providers of one type: validates them and
 * injects the values they provide into a connection when it is used.
 */
package com.solrevex.connection.valueprovider.handler;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.util.ValidationResult;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.operator.Operator;

import java.util.Map;

public abstract class BaseValueProviderHandler {

	private final String type;

	protected BaseValueProviderHandler(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** Whether the provider has settings of its own for the user to set. */
	public boolean isConfigurable() {
		return true;
	}

	public ValidationResult validate(ValueProvider provider, ConnectionInformation information) {
		return ValidationResult.nullable();
	}

	/**
	 * The values for the requested full keys ("group.name") that this provider has; keys it does
	 * not have are left out.
	 */
	public abstract Map<String, String> injectValues(ValueProvider provider, Map<String, String> injectables,
			Operator operator, ConnectionInformation connection);
}
