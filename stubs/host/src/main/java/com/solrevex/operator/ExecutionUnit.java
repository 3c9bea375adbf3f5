/*
 * Stand-in for the absent host program: a subprocess of an operator chain. Its operators run in the
 * order they were added, each after the operators that feed it; inner sources hand data in, inner
 * sinks collect what it delivers. Adding or removing an operator in the process the main window
 * shows tells the main window's views.
 */
package com.solrevex.operator;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.operator.ports.InputPorts;
import com.solrevex.operator.ports.OutputPorts;
import com.solrevex.operator.ports.PortOwner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExecutionUnit {

	private final OperatorChain enclosingOperator;
	private final String name;
	private final List<Operator> operators = new ArrayList<>();
	private final PortOwner portOwner = new PortOwner() {

		@Override
		public Operator getOperator() {
			return enclosingOperator;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public ExecutionUnit getConnectionContext() {
			return ExecutionUnit.this;
		}
	};
	private final OutputPorts innerSources = new OutputPorts(portOwner);
	private final InputPorts innerSinks = new InputPorts(portOwner);

	public ExecutionUnit(OperatorChain enclosingOperator, String name) {
		this.enclosingOperator = enclosingOperator;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public OperatorChain getEnclosingOperator() {
		return enclosingOperator;
	}

	public OutputPorts getInnerSources() {
		return innerSources;
	}

	public InputPorts getInnerSinks() {
		return innerSinks;
	}

	/** Adds the operator at the end and returns its index. */
	public int addOperator(Operator operator) {
		return addOperator(operator, operators.size());
	}

	/**
	 * Adds the operator at the index. An operator whose name another operator of the same process
	 * (or outermost chain) already has is renamed "name (2)", "name (3)", ...
	 */
	public int addOperator(Operator operator, int index) {
		operator.remove();
		Operator top = enclosingOperator;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		java.util.Set<String> names = new java.util.HashSet<>();
		names.add(top.getName());
		((OperatorChain) top).getAllInnerOperators().forEach(other -> names.add(other.getName()));
		String name = operator.getName();
		for (int number = 2; names.contains(name); number++) {
			name = operator.getName() + " (" + number + ")";
		}
		operator.rename(name);
		operators.add(index, operator);
		operator.setEnclosingProcess(this);
		fireUpdate();
		return index;
	}

	public void removeOperator(Operator operator) {
		if (operators.remove(operator)) {
			operator.setEnclosingProcess(null);
			fireUpdate();
		}
	}

	/** Tells the main window's views of the change if it shows this subprocess's process. */
	private void fireUpdate() {
		MainFrame mainFrame = SolreVexGUI.getMainFrame();
		if (mainFrame != null && enclosingOperator.getProcess() != null && enclosingOperator.getProcess() == mainFrame.getProcess()) {
			mainFrame.fireProcessUpdated();
		}
	}

	/** The operator's place in this subprocess, or -1. */
	public int getIndexOfOperator(Operator operator) {
		return operators.indexOf(operator);
	}

	public List<Operator> getOperators() {
		return Collections.unmodifiableList(operators);
	}

	public int getNumberOfOperators() {
		return operators.size();
	}

	/** The operators of this subprocess and, recursively, of their subprocesses. */
	public List<Operator> getAllInnerOperators() {
		List<Operator> all = new ArrayList<>();
		for (Operator operator : operators) {
			all.add(operator);
			if (operator instanceof OperatorChain) {
				all.addAll(((OperatorChain) operator).getAllInnerOperators());
			}
		}
		return all;
	}

	public void execute() throws OperatorException {
		List<Operator> pending = new ArrayList<>(operators);
		while (!pending.isEmpty()) {
			Operator next = pending.stream().filter(operator -> operator.getInputPorts().getAllPorts().stream()
					.noneMatch(port -> port.isConnected() && pending.contains(port.getSource().getPorts().getOwner().getOperator())))
					.findFirst().orElse(pending.get(0));
			pending.remove(next);
			next.execute();
		}
	}
}
