/*
 * Stand-in for the absent host program: an operator of a process whose class cannot be created
 * (not declared, or refused when it loads). It keeps its key, parameters and subprocesses as they
 * were read (the subprocesses with their operators, which can be found and set like any other),
 * gets the ports and inner ports its connections name, and refuses to run.
 */
package com.solrevex.operator;

import java.util.List;

import org.w3c.dom.Element;

public class UnknownOperator extends OperatorChain {

	/** The operator of the key, with the subprocesses (<process> elements) it was read with. */
	public UnknownOperator(String key, List<Element> subprocesses) {
		super(new OperatorDescription(key, UnknownOperator.class));
		for (Element subprocess : subprocesses) {
			addSubprocess(subprocess.getAttribute("name"));
		}
	}

	/** The input port of the name, made if missing. */
	public void ensureInputPort(String name) {
		if (getInputPorts().getPortByName(name) == null) {
			getInputPorts().createPort(name);
		}
	}

	/** The output port of the name, made if missing. */
	public void ensureOutputPort(String name) {
		if (getOutputPorts().getPortByName(name) == null) {
			getOutputPorts().createPort(name);
		}
	}

	/** The inner source (or, for a sink, the inner sink) of the name in the subprocess, made if missing. */
	public void ensureInnerPort(ExecutionUnit unit, String name, boolean sink) {
		if (sink && unit.getInnerSinks().getPortByName(name) == null) {
			unit.getInnerSinks().createPort(name);
		} else if (!sink && unit.getInnerSources().getPortByName(name) == null) {
			unit.getInnerSources().createPort(name);
		}
	}

	@Override
	public void doWork() throws OperatorException {
		throw new OperatorException("The operator " + getName() + " (" + getOperatorDescription().getKey() + ") is not available");
	}
}
