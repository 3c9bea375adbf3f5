/*
 * Stand-in for the absent host program: the parameter types of an operator and the values set.
 */
package com.solrevex.parameter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Parameters implements com.solrevex.tools.Observable<String> {

	private final Map<String, ParameterType> types = new LinkedHashMap<>();
	private final Map<String, String> values = new LinkedHashMap<>();
	private final List<com.solrevex.tools.Observer<String>> observers = new java.util.concurrent.CopyOnWriteArrayList<>();

	public Parameters() {}

	public Parameters(List<ParameterType> parameterTypes) {
		for (ParameterType type : parameterTypes) {
			types.put(type.getKey(), type);
		}
	}

	public ParameterType getParameterType(String key) {
		return types.get(key);
	}

	public Collection<ParameterType> getParameterTypes() {
		return types.values();
	}

	/** A null value removes the value set, so the default applies again. */
	public void setParameter(String key, String value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
		for (com.solrevex.tools.Observer<String> observer : observers) {
			observer.update(this, key);
		}
	}

	/** The observer is told the key of each parameter set (on the calling thread, whatever onEDT says). */
	@Override
	public void addObserver(com.solrevex.tools.Observer<String> observer, boolean onEDT) {
		observers.add(observer);
	}

	@Override
	public void removeObserver(com.solrevex.tools.Observer<String> observer) {
		observers.remove(observer);
	}

	/** The value set for the key, else the type's default, else null. */
	public String getParameterOrNull(String key) {
		String value = values.get(key);
		if (value == null && types.containsKey(key)) {
			value = types.get(key).getDefaultValueAsString();
		}
		return value;
	}

	public boolean isSet(String key) {
		return values.containsKey(key);
	}

	public Set<String> getKeys() {
		return values.keySet();
	}
}
