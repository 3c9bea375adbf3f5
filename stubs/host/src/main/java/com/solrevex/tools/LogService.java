/*
 * Stand-in for the absent host program: the program's logger.
 */
package com.solrevex.tools;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogService {

	private static final Logger ROOT = Logger.getLogger("com.solrevex");

	private LogService() {}

	public static Logger getRoot() {
		return ROOT;
	}

	/** Logs the message with its arguments filled in, and the throwable if any. */
	public static void log(Logger logger, Level level, Throwable throwable, String message, Object... arguments) {
		if (logger.isLoggable(level)) {
			logger.log(level, arguments.length == 0 ? message : MessageFormat.format(message, arguments), throwable);
		}
	}
}
