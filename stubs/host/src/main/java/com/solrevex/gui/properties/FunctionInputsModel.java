/*
 * Stand-in for the absent host program: the inputs of an expression parser (attributes, constants,
 * macros) by category, as the expression editor lists them.
 */
package com.solrevex.gui.properties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solrevex.tools.expression.FunctionInput;

public class FunctionInputsModel {

	private final Map<String, List<FunctionInput>> categories = new LinkedHashMap<>();

	public void addContent(List<FunctionInput> inputs) {
		for (FunctionInput input : inputs) {
			categories.computeIfAbsent(input.getCategoryName(), category -> new ArrayList<>()).add(input);
		}
	}

	public Map<String, List<FunctionInput>> getFilteredModel() {
		return categories;
	}

	/** The inputs of the category; empty for an unknown category. */
	public List<FunctionInput> getFilteredModel(String category) {
		return categories.getOrDefault(category, new ArrayList<>());
	}
}
