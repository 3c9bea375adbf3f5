/*
 * Stand-in for the absent host program: a value does not fit the value type of its attribute.
 */
package com.solrevex.example;

public class AttributeTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AttributeTypeException(String message) {
		super(message);
	}
}
