/*
 * Stand-in for the absent host program: an IO container holds no object of the asked class.
 */
package com.solrevex.operator;

public class MissingIOObjectException extends OperatorException {

	private static final long serialVersionUID = 1L;

	public MissingIOObjectException(Class<?> missingClass) {
		super("No object of class " + missingClass.getSimpleName() + " in the container");
	}
}
