/*
 * Stand-in for the absent host program: the kinds of data the program may send to outside
 * services. A kind is denied when the setting solrevex.telemetry.deny.<kind> (lower case) is true;
 * nothing is denied by default.
 */
package com.solrevex.settings;

import com.solrevex.tools.ParameterService;

import java.util.Locale;

public enum Telemetry {

	/** Process usage sent to the recommender service, which recommends operators and parameter values. */
	WISDOM_OF_CROWDS, EDUCATION;

	public boolean isDenied() {
		return Boolean.parseBoolean(ParameterService.getParameterValue("solrevex.telemetry.deny." + name().toLowerCase(Locale.ROOT)));
	}
}
