/*
 * Stand-in for the absent host program: the progress of a running operator.
 */
package com.solrevex.operator;

public class OperatorProgress {

	private final Operator operator;
	private int total;
	private int completed;
	private boolean checkForStop = true;
	private boolean indeterminate;

	OperatorProgress(Operator operator) {
		this.operator = operator;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCheckForStop(boolean checkForStop) {
		this.checkForStop = checkForStop;
	}

	public void setIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}

	public void setCompleted(int completed) throws ProcessStoppedException {
		this.completed = completed;
		if (checkForStop) {
			operator.checkForStop();
		}
	}

	public void step() throws ProcessStoppedException {
		step(1);
	}

	public void step(int steps) throws ProcessStoppedException {
		setCompleted(completed + steps);
	}

	public void complete() throws ProcessStoppedException {
		setCompleted(total);
	}
}
