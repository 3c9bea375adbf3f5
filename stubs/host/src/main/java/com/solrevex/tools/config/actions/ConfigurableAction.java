/*
 * Stand-in for the absent host program: an action offered with a configuration (a connection),
 * such as clearing its cache.
 */
package com.solrevex.tools.config.actions;

public interface ConfigurableAction {

	/** Whether the action shows a user interface of its own. */
	boolean hasUI();

	String getName();

	String getTooltip();

	String getIconName();

	ActionResult doWork();
}
