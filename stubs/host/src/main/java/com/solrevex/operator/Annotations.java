/*
 * Stand-in for the absent host program: the key-value annotations an IOObject carries.
 */
package com.solrevex.operator;

import java.util.LinkedHashMap;

public class Annotations extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public void setAnnotation(String key, String value) {
		put(key, value);
	}

	/** The value of the key, or null. */
	public String getAnnotation(String key) {
		return get(key);
	}

	public java.util.Set<String> getKeys() {
		return keySet();
	}

	public void addAll(Annotations annotations) {
		putAll(annotations);
	}
}
