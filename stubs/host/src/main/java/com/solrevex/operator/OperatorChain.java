/*
 * Stand-in for the absent host program: an operator with subprocesses. By default doWork() runs
 * each subprocess in turn.
 */
package com.solrevex.operator;

import com.solrevex.tools.patterns.Visitor;

import java.util.ArrayList;
import java.util.List;

public abstract class OperatorChain extends Operator {

	private final List<ExecutionUnit> subprocesses = new ArrayList<>();

	public OperatorChain(OperatorDescription description, String... subprocessNames) {
		super(description);
		for (String subprocessName : subprocessNames) {
			subprocesses.add(new ExecutionUnit(this, subprocessName));
		}
	}

	public ExecutionUnit getSubprocess(int index) {
		return subprocesses.get(index);
	}

	public int getNumberOfSubprocesses() {
		return subprocesses.size();
	}

	/** Adds a subprocess of the name at the end (for chains whose number of subprocesses grows). */
	protected ExecutionUnit addSubprocess(String name) {
		ExecutionUnit subprocess = new ExecutionUnit(this, name);
		subprocesses.add(subprocess);
		return subprocess;
	}

	public List<Operator> getAllInnerOperators() {
		List<Operator> all = new ArrayList<>();
		for (ExecutionUnit subprocess : subprocesses) {
			all.addAll(subprocess.getAllInnerOperators());
		}
		return all;
	}

	@Override
	public void walk(Visitor<Operator> visitor) {
		super.walk(visitor);
		for (ExecutionUnit subprocess : subprocesses) {
			for (Operator operator : subprocess.getOperators()) {
				operator.walk(visitor);
			}
		}
	}

	@Override
	public void doWork() throws OperatorException {
		for (ExecutionUnit subprocess : subprocesses) {
			subprocess.execute();
		}
	}
}
