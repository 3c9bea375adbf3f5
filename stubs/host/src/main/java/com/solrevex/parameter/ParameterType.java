/*
 * Stand-in for the absent host program: the key, description and default of a typed parameter.
 * Values are kept as strings.
 */
package com.solrevex.parameter;

import com.solrevex.parameter.conditions.ParameterCondition;

import java.util.ArrayList;
import java.util.List;

public abstract class ParameterType {

	private final String key;
	private final String description;
	private boolean optional = true;
	private boolean expert;
	private boolean hidden;
	private boolean primary;
	private final List<ParameterCondition> conditions = new ArrayList<>();

	public ParameterType(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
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

	public boolean isNumerical() {
		return false;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isExpert() {
		return expert;
	}

	public void setExpert(boolean expert) {
		this.expert = expert;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public void registerDependencyCondition(ParameterCondition condition) {
		conditions.add(condition);
	}

	public List<ParameterCondition> getConditions() {
		return conditions;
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
