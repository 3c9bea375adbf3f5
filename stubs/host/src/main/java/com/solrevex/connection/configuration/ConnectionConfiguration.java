/*
 * Stand-in for the absent host program: the stored settings of a connection: its name, its type
 * ("group:typeId"), its parameter values by full key ("group.name"), and the value providers that
 * fill in some of those values when the connection is used.
 */
package com.solrevex.connection.configuration;

import com.solrevex.connection.valueprovider.ValueProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConnectionConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String type;
	private final Map<String, String> values = new LinkedHashMap<>();
	/** full key of a parameter to the name of the value provider that injects it */
	private final Map<String, String> injectors = new LinkedHashMap<>();
	private final List<ValueProvider> valueProviders = new ArrayList<>();

	public ConnectionConfiguration(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/** The values by full key, in the order they were set; changes write through. */
	public Map<String, String> getValues() {
		return values;
	}

	public String getValue(String fullKey) {
		return values.get(fullKey);
	}

	public void setValue(String fullKey, String value) {
		values.put(fullKey, value);
	}

	/** The injecting value provider's name by full key; changes write through. */
	public Map<String, String> getInjectors() {
		return injectors;
	}

	public List<ValueProvider> getValueProviders() {
		return valueProviders;
	}
}
