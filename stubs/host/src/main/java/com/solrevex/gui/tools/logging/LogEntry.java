/*
 * Stand-in for the absent host program: one line of a log shown in the log viewer.
 */
package com.solrevex.gui.tools.logging;

public interface LogEntry {

	String getMessage();
}
