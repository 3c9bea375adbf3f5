/*
 * Stand-in for the absent host program: helpers for operators' parameter lists.
 */
package com.solrevex.tools;

import com.solrevex.parameter.ParameterType;

import java.util.List;

public final class ProcessTools {

	private ProcessTools() {}

	/** Marks the filter type of a subset selector's parameters as primary (or not) and returns them. */
	public static List<ParameterType> setSubsetSelectorPrimaryParameter(List<ParameterType> types, boolean primary) {
		if (!types.isEmpty()) {
			types.get(0).setPrimary(primary);
		}
		return types;
	}
}
