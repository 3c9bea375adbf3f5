/*
 * Stand-in for the absent host program: a parameter naming a location in a repository, relative
 * to the process or absolute (//Repository/path). The stand-in does not check which kinds of
 * entries are allowed.
 */
package com.solrevex.parameter;

public class ParameterTypeRepositoryLocation extends ParameterTypeString {

	public ParameterTypeRepositoryLocation(String key, String description, boolean allowEntries, boolean allowDirectories,
			boolean expert, boolean optional) {
		super(key, description, optional, expert);
	}
}
