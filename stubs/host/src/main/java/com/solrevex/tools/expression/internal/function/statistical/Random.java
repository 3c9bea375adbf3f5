/*
 * Stand-in for the absent host program: the function rand() of the expression language, random
 * numbers of the process.
 */
package com.solrevex.tools.expression.internal.function.statistical;

import com.solrevex.Process;
import com.solrevex.tools.expression.Function;
import com.solrevex.tools.expression.FunctionDescription;

public class Random implements Function {

	private final Process process;

	public Random(Process process) {
		this.process = process;
	}

	@Override
	public String getFunctionName() {
		return "rand";
	}

	@Override
	public FunctionDescription getFunctionDescription() {
		return new FunctionDescription("rand", "statistical", "A random number between 0 and 1.", 0);
	}

	@Override
	public Object compute(Object... arguments) {
		return com.solrevex.tools.RandomGenerator.getGlobalRandomGenerator().nextDouble();
	}
}
