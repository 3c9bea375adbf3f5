/*
 * Stand-in for the absent host program: a log model cannot fetch its entries.
 */
package com.solrevex.gui.tools.logging;

public class LogUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogUpdateException(String message) {
		super(message);
	}

	public LogUpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
