/*
 * Stand-in for the absent host program: a named configuration, such as a connection to a service.
 */
package com.solrevex.tools.config;

public interface Configurable {

	String getName();
}
