/*
 * Stand-in for the absent host program: a parameter naming a folder of the file system.
 */
package com.solrevex.parameter;

public class ParameterTypeDirectory extends ParameterTypeString {

	public ParameterTypeDirectory(String key, String description, boolean optional) {
		super(key, description, optional);
	}
}
