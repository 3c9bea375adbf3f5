/*
 * Stand-in for the absent host program: the expression parser modules the program and its parts
 * register; the program's own standard functions come first.
 */
package com.solrevex.tools.expression;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExpressionRegistry {

	public static final ExpressionRegistry INSTANCE = new ExpressionRegistry();

	private final List<ExpressionParserModule> modules = new CopyOnWriteArrayList<>();

	private ExpressionRegistry() {
		modules.add(new com.solrevex.tools.expression.internal.StandardFunctions());
	}

	public void register(ExpressionParserModule module) {
		modules.add(module);
	}

	public List<ExpressionParserModule> getAll() {
		return modules;
	}
}
