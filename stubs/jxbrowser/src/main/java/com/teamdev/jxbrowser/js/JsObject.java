/*
 * Plain stand-in for the browser engine library, which is a renderer and is not rebuilt: a script
 * object; its properties are kept in the order they were put.
 */
package com.teamdev.jxbrowser.js;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class JsObject {

	private final Map<String, Object> properties = Collections.synchronizedMap(new LinkedHashMap<>());

	public boolean putProperty(String name, Object value) {
		properties.put(name, value);
		return true;
	}

	public List<String> ownPropertyNames() {
		synchronized (properties) {
			return new ArrayList<>(properties.keySet());
		}
	}

	/** The property's value; empty where it is missing or null. */
	@SuppressWarnings("unchecked")
	public <T> Optional<T> property(String name) {
		return Optional.ofNullable((T) properties.get(name));
	}
}
