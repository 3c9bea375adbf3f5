/*
 * Stand-in for the absent host program: a function that may throw a checked exception.
 */
package com.solrevex.tools;

@FunctionalInterface
public interface FunctionWithThrowable<I, O, E extends Throwable> {

	O applyWithException(I input) throws E;
}
