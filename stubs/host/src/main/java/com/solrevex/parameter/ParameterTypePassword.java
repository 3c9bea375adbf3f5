/*
 * Stand-in for the absent host program: a secret text parameter (shown masked by the host's editor).
 */
package com.solrevex.parameter;

public class ParameterTypePassword extends ParameterTypeString {

	public ParameterTypePassword(String key, String description) {
		super(key, description, true);
	}
}
