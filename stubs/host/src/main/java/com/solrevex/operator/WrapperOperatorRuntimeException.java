/*
 * Stand-in for the absent host program: carries an operator error through code that cannot throw
 * checked exceptions.
 */
package com.solrevex.operator;

public class WrapperOperatorRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrapperOperatorRuntimeException(OperatorException cause) {
		super(cause.getMessage(), cause);
	}
}
