/*
 * Stand-in for the absent host program: the user cancelled the password prompt of a connection.
 */
package com.solrevex.tools;

public class PasswordInputCanceledException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordInputCanceledException() {
		super("Password input cancelled");
	}
}
