/*
 * Stand-in for the absent host program: a regular expression parameter.
 */
package com.solrevex.parameter;

import java.util.Collection;
import java.util.Collections;

public class ParameterTypeRegexp extends ParameterTypeString {

	public ParameterTypeRegexp(String key, String description, boolean optional, boolean expert) {
		super(key, description, optional, expert);
	}

	public ParameterTypeRegexp(String key, String description, String defaultValue) {
		super(key, description, defaultValue);
	}

	/** The values an editor offers to try the expression on. */
	public Collection<String> getPreviewList() {
		return Collections.emptyList();
	}
}
