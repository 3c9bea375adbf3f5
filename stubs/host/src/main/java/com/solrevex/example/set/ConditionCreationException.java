/*
 * Stand-in for the absent host program: a condition of an example filter could not be made from
 * its settings.
 */
package com.solrevex.example.set;

public class ConditionCreationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConditionCreationException(String message) {
		super(message);
	}

	public ConditionCreationException(String message, Throwable cause) {
		super(message, cause);
	}
}
