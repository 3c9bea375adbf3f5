/*
 * Stand-in for the absent host program: the outermost operator of a process, with one subprocess.
 */
package com.solrevex.operator;

import com.solrevex.Process;

public final class ProcessRootOperator extends OperatorChain {

	private Process process;

	public ProcessRootOperator(OperatorDescription description) {
		super(description, "Main Process");
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}
}
