/*
 * Stand-in for the absent host program: the actions of the main window on the shown process.
 */
package com.solrevex.gui.actions;

import com.solrevex.gui.MainFrame;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;

import java.util.List;

public class Actions {

	private final MainFrame mainFrame;

	public Actions(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	/** Adds the operators at the end of the shown process and selects them. */
	public void insert(List<Operator> operators) {
		ExecutionUnit unit = mainFrame.getProcess().getRootOperator().getSubprocess(0);
		for (Operator operator : operators) {
			unit.addOperator(operator);
		}
		mainFrame.fireProcessUpdated();
		mainFrame.selectOperators(operators);
	}
}
