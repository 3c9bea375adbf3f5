/*
 * Stand-in for the absent host program: thrown to stop a running process.
 */
package com.solrevex.operator;

public class ProcessStoppedException extends OperatorException {

	private static final long serialVersionUID = 1L;

	public ProcessStoppedException() {
		super("Process stopped");
	}
}
