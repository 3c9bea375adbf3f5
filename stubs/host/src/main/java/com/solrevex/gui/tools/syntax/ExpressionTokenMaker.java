/*
 * Stand-in for the absent host program: the syntax colouring of expressions; it knows the current
 * functions and inputs, and colours text as plain text.
 */
package com.solrevex.gui.tools.syntax;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.fife.ui.rsyntaxtextarea.modes.PlainTextTokenMaker;

import com.solrevex.tools.expression.FunctionDescription;
import com.solrevex.tools.expression.FunctionInput;

public class ExpressionTokenMaker extends PlainTextTokenMaker {

	private static final Set<String> FUNCTIONS = new CopyOnWriteArraySet<>();
	private static final Set<String> INPUTS = new CopyOnWriteArraySet<>();

	public static void addFunctions(List<FunctionDescription> functions) {
		functions.forEach(function -> FUNCTIONS.add(function.getFunctionName()));
	}

	public static void addFunctionInputs(List<FunctionInput> inputs) {
		inputs.forEach(input -> INPUTS.add(input.getName()));
	}

	public static void removeFunctionInputs() {
		INPUTS.clear();
	}
}
