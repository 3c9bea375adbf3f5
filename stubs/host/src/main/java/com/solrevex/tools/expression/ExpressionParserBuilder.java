/*
 * Stand-in for the absent host program: collects the modules and the example resolver an
 * expression parser is built with.
 */
package com.solrevex.tools.expression;

import java.util.ArrayList;
import java.util.List;

public class ExpressionParserBuilder {

	private final List<ExpressionParserModule> modules = new ArrayList<>();
	private ExampleResolver exampleResolver;

	public ExpressionParserBuilder withDynamics(ExampleResolver resolver) {
		this.exampleResolver = resolver;
		return this;
	}

	public ExpressionParserBuilder withModule(ExpressionParserModule module) {
		modules.add(module);
		return this;
	}

	public ExpressionParserBuilder withModules(List<ExpressionParserModule> modules) {
		this.modules.addAll(modules);
		return this;
	}

	public ExpressionParser build() {
		return new ExpressionParser(modules, exampleResolver);
	}
}
