/*
 * Stand-in for the absent host program: the actions of the main window on the shown process.
 */
package com.solrevex.gui.actions;

import com.solrevex.gui.MainFrame;
import com.solrevex.operator.ExecutionUnit;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;

public class Actions {

	private final MainFrame mainFrame;
	private final List<OperatorActionFactory> operatorActionFactories = new CopyOnWriteArrayList<>();

	public Actions(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	/** The operators selected in the process view. */
	public List<Operator> getSelectedOperators() {
		return mainFrame.getProcessPanel().getProcessRenderer().getModel().getSelectedOperators();
	}

	/** The factory's entries are offered in the operators' context menu from now on. */
	public void register(OperatorActionFactory factory) {
		operatorActionFactories.add(factory);
	}

	/**
	 * The items of the operators' context menu: each factory's entries for the selected operators,
	 * or for the shown chain if none is selected.
	 */
	public List<JMenuItem> createOperatorMenuItems() {
		OperatorChain displayedChain = mainFrame.getProcess().getRootOperator();
		List<Operator> selected = getSelectedOperators();
		OperatorActionContext context = new OperatorActionContext(selected.isEmpty() ? List.of(displayedChain) : selected, displayedChain);
		List<JMenuItem> items = new ArrayList<>();
		for (OperatorActionFactory factory : operatorActionFactories) {
			for (OperatorActionFactory.ResourceEntry entry : factory.create(context)) {
				items.add(entry.getMenuItem());
			}
		}
		return items;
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
