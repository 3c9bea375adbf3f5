/*
 * Stand-in for the absent host program: the program's logger.
 */
package com.solrevex.tools;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogService {

	private static final Logger ROOT = Logger.getLogger("com.solrevex");

	/** The names of the verbosity levels, from everything (0) to nothing (9). */
	public static final String[] LOG_VERBOSITY_NAMES = { "all", "io", "status", "init", "notes", "warning", "error",
			"fatal", "maximum", "off" };

	private static final LogService GLOBAL = new LogService();

	private LogService() {}

	/** The program's global log, whose verbosity can be set. */
	public static LogService getGlobal() {
		return GLOBAL;
	}

	/** Lets the program's logger show messages of the verbosity level (see LOG_VERBOSITY_NAMES) and above. */
	public void setVerbosityLevel(int level) {
		ROOT.setLevel(level >= 9 ? Level.OFF : level >= 6 ? Level.SEVERE : level == 5 ? Level.WARNING : level >= 2 ? Level.INFO : Level.ALL);
	}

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
