/*
 * Stand-in for the absent host program: the key and default of a typed parameter. Values are kept
 * as strings. The stand-in shows no parameter editor, so the description, expert and primary flags
 * have no effect.
 */
package com.solrevex.parameter;

import com.solrevex.parameter.conditions.ParameterCondition;

import java.util.ArrayList;
import java.util.List;

public abstract class ParameterType {

	private final String key;
	private boolean optional = true;
	private boolean hidden;
	private final List<ParameterCondition> conditions = new ArrayList<>();

	public ParameterType(String key, String description) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public abstract Object getDefaultValue();

	public abstract void setDefaultValue(Object defaultValue);

	public String getDefaultValueAsString() {
		Object defaultValue = getDefaultValue();
		return defaultValue == null ? null : toString(defaultValue);
	}

	/** The string form in which a value of this type is kept. */
	public String toString(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public void setExpert(boolean expert) {
		// no effect in the stand-in
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setPrimary(boolean primary) {
		// no effect in the stand-in
	}

	public void registerDependencyCondition(ParameterCondition condition) {
		conditions.add(condition);
	}

	/** True if every registered dependency condition holds. */
	public boolean isDependencyFulfilled() {
		for (ParameterCondition condition : conditions) {
			if (!condition.dependencyMet()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return key;
	}
}
