/*
 * Stand-in for the absent host program: a name an expression can use (an attribute, a constant or
 * a macro), in a category.
 */
package com.solrevex.tools.expression;

public class FunctionInput {

	private final String categoryName;
	private final String name;

	public FunctionInput(String categoryName, String name) {
		this.categoryName = categoryName;
		this.name = name;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getName() {
		return name;
	}
}
