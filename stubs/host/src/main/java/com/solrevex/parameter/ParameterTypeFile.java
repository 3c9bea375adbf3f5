/*
 * Stand-in for the absent host program: a parameter naming a file of the given extension.
 */
package com.solrevex.parameter;

public class ParameterTypeFile extends ParameterTypeString {

	public ParameterTypeFile(String key, String description, String extension, boolean optional) {
		super(key, description, optional);
	}
}
