/*
 * Stand-in for the absent host program: the functions of an expression parser by group, as the
 * expression editor lists them.
 */
package com.solrevex.gui.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solrevex.tools.expression.FunctionDescription;

public class FunctionDescriptionModel {

	private final Map<String, List<FunctionDescription>> groups = new LinkedHashMap<>();

	public void addContent(List<FunctionDescription> descriptions) {
		for (FunctionDescription description : descriptions) {
			groups.computeIfAbsent(description.getGroupName(), group -> new ArrayList<>()).add(description);
		}
	}

	public Map<String, List<FunctionDescription>> getFilteredModel() {
		return groups;
	}

	/** The functions of the group; empty for an unknown group. */
	public List<FunctionDescription> getFilteredModel(String group) {
		return groups.getOrDefault(group, new ArrayList<>());
	}
}
