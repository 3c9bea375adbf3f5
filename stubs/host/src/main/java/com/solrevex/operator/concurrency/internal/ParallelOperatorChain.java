/*
 * Stand-in for the absent host program: an operator chain that the host may run in parallel; the
 * stand-in runs it like any operator chain, in the calling thread.
 */
package com.solrevex.operator.concurrency.internal;

import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.OperatorDescription;

public abstract class ParallelOperatorChain extends OperatorChain {

	public ParallelOperatorChain(OperatorDescription description, String... subprocessNames) {
		super(description, subprocessNames);
	}
}
