/*
 * Stand-in for the absent host program: a source of connection values (e.g. a server's vault),
 * named within its connection, of a type that a value provider handler serves.
 */
package com.solrevex.connection.valueprovider;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ValueProvider implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String type;
	private final Map<String, String> configuration = new LinkedHashMap<>();

	public ValueProvider(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	/** The provider's own settings; changes write through. */
	public Map<String, String> getConfiguration() {
		return configuration;
	}
}
