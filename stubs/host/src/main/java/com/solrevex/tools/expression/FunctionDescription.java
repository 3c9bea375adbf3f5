/*
 * Stand-in for the absent host program: how a function of the expression language is shown: its
 * name, group, arguments and help text.
 */
package com.solrevex.tools.expression;

public class FunctionDescription {

	/** The number of arguments of a function that takes any number. */
	public static final int UNFIXED_NUMBER_OF_ARGUMENTS = -1;

	private final String functionName;
	private final String groupName;
	private final String[] parameterNames;
	private final int numberOfArguments;

	public FunctionDescription(String functionName, String groupName, String helpText, int numberOfArguments, String... parameterNames) {
		this.functionName = functionName;
		this.groupName = groupName;
		this.numberOfArguments = numberOfArguments;
		this.parameterNames = parameterNames;
	}

	public String getFunctionName() {
		return functionName;
	}

	/** The name as it is written in an expression, such as "abs()". */
	public String getDisplayName() {
		return functionName + "()";
	}

	/** The name with the names of the parameters, such as "abs(number)". */
	public String getFunctionNameWithParameters() {
		return functionName + "(" + String.join(", ", parameterNames) + ")";
	}

	public String getGroupName() {
		return groupName;
	}

	public int getNumberOfArguments() {
		return numberOfArguments;
	}
}
