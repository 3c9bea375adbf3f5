/*
 * Stand-in for the absent host program: the progress of a running operator. The stand-in shows no
 * progress, so it keeps none; each report of progress stops the operator if its process was stopped.
 */
package com.solrevex.operator;

public class OperatorProgress {

	private final Operator operator;
	private boolean checkForStop = true;

	OperatorProgress(Operator operator) {
		this.operator = operator;
	}

	public void setTotal(int total) {}

	public void setCheckForStop(boolean checkForStop) {
		this.checkForStop = checkForStop;
	}

	public void setIndeterminate(boolean indeterminate) {}

	public void setCompleted(int completed) throws ProcessStoppedException {
		stopIfAsked();
	}

	public void step() throws ProcessStoppedException {
		stopIfAsked();
	}

	public void step(int steps) throws ProcessStoppedException {
		stopIfAsked();
	}

	/** Marks the work as done; at its end there is nothing left to stop. */
	public void complete() {
		// nothing to keep
	}

	private void stopIfAsked() throws ProcessStoppedException {
		if (checkForStop) {
			operator.checkForStop();
		}
	}
}
