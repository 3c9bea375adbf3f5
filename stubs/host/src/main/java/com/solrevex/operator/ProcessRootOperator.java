/*
 * Stand-in for the absent host program: the outermost operator of a process, with one subprocess.
 */
package com.solrevex.operator;

import com.solrevex.Process;

public final class ProcessRootOperator extends OperatorChain {

	private Process process;

	public ProcessRootOperator(OperatorDescription description) {
		super(description, "Main Process");
		growing(getSubprocess(0).getInnerSources(), "input");
		growing(getSubprocess(0).getInnerSinks(), "result");
	}

	/**
	 * The ports are "name 1", "name 2", ...: a new free one appears whenever the last one is
	 * connected.
	 */
	private static void growing(com.solrevex.operator.ports.Ports<?> ports, String name) {
		Runnable create = () -> {
			if (ports instanceof com.solrevex.operator.ports.OutputPorts) {
				((com.solrevex.operator.ports.OutputPorts) ports).createPort(name + " " + (ports.getAllPorts().size() + 1));
			} else {
				((com.solrevex.operator.ports.InputPorts) ports).createPort(name + " " + (ports.getAllPorts().size() + 1));
			}
		};
		create.run();
		ports.addConnectionListener(() -> {
			if (ports.getPortByIndex(ports.getAllPorts().size() - 1).isConnected()) {
				create.run();
			}
		});
	}

	/** The process XML of this root (defaults and encryption are not the stand-in's concern). */
	public String getXML(boolean hideDefault, String encryptionContext) {
		try {
			return com.solrevex.io.process.OperatorXML.toProcessXML(this);
		} catch (com.solrevex.tools.XMLException e) {
			throw new IllegalStateException("Cannot write the process", e);
		}
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}
}
