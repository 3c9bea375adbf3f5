/*
 * Stand-in for the absent host program: an action's outcome with its message.
 */
package com.solrevex.tools.config.actions;

public class SimpleActionResult implements ActionResult {

	private final String message;
	private final Result result;

	public SimpleActionResult(String message, Result result) {
		this.message = message;
		this.result = result;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		return result + ": " + message;
	}
}
