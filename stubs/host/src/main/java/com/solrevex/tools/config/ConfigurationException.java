/*
 * Stand-in for the absent host program: a configuration (e.g. a connection) is missing or cannot be
 * used.
 */
package com.solrevex.tools.config;

public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationException(String message) {
		super(message);
	}

	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
