/*
 * Stand-in for the absent host program: what the operator actions of a context menu are offered
 * for, the selected operators and the chain the process view shows.
 */
package com.solrevex.gui.actions;

import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;

import java.util.List;

public class OperatorActionContext {

	private final List<Operator> operators;
	private final OperatorChain displayedChain;

	public OperatorActionContext(List<Operator> operators, OperatorChain displayedChain) {
		this.operators = operators;
		this.displayedChain = displayedChain;
	}

	public List<Operator> getOperators() {
		return operators;
	}

	public OperatorChain getDisplayedChain() {
		return displayedChain;
	}
}
