/*
 * Stand-in for the absent host program: a log line of plain text.
 */
package com.solrevex.gui.tools.logging;

public class SimpleLogEntry implements LogEntry {

	private final String message;

	public SimpleLogEntry(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
