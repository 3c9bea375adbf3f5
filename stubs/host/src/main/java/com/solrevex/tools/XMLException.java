/*
 * Stand-in for the absent host program: XML could not be read or has the wrong form.
 */
package com.solrevex.tools;

public class XMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
