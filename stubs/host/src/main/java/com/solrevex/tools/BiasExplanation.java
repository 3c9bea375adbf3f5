/*
 * Stand-in for the absent host program: why an attribute may carry a bias (its name, or its
 * values), with properties such as the term found.
 */
package com.solrevex.tools;

import java.util.LinkedHashMap;
import java.util.Map;

public class BiasExplanation {

	public enum BiasTypes {
		NAME, VALUES
	}

	private final BiasTypes type;
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public BiasExplanation(BiasTypes type) {
		this.type = type;
	}

	public BiasTypes getType() {
		return type;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setProperty(String key, double value) {
		properties.put(key, value);
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}
}
