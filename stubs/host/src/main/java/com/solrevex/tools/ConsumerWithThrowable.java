/*
 * Stand-in for the absent host program: a consumer that may throw.
 */
package com.solrevex.tools;

@FunctionalInterface
public interface ConsumerWithThrowable<T, E extends Throwable> {

	void acceptWithException(T value) throws E;
}
