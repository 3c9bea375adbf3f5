/*
 * Stand-in for the absent host program: supplies defaults for settings of the ParameterService.
 */
package com.solrevex.studio.internal;

public interface ParameterServiceProvider {

	/** The default this provider gives the setting, or null to leave the setting alone. */
	String getDefaultValue(String key);
}
