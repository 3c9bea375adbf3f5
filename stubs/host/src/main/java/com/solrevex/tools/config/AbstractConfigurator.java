/*
 * Stand-in for the absent host program: the maker of one type of configurables.
 */
package com.solrevex.tools.config;

public abstract class AbstractConfigurator<T extends Configurable> {

	/** The id of the type of configurables this configurator makes. */
	public abstract String getTypeId();
}
