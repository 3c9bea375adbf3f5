/*
 * Stand-in for the absent host program: the outcome of an action on a configuration, shown to the
 * user.
 */
package com.solrevex.tools.config.actions;

public interface ActionResult {

	enum Result {
		SUCCESS, FAILURE, NONE
	}

	String getMessage();

	Result getResult();
}
