/*
 * Stand-in for the absent host program: a parameter naming the repository location of a stored
 * process.
 */
package com.solrevex.parameter;

public class ParameterTypeProcessLocation extends ParameterTypeRepositoryLocation {

	public ParameterTypeProcessLocation(String key, String description, boolean allowEntries, boolean allowDirectories,
			boolean expert, boolean optional) {
		super(key, description, allowEntries, allowDirectories, expert, optional);
	}
}
