/*
 * Stand-in for the absent host program: pairs of input and output ports ("NAME 1", "NAME 2", ...)
 * that grow as they are connected. Once started there is always exactly one free pair at the end:
 * connecting it adds the next one, and free pairs behind it go away again unless locked.
 */
package com.solrevex.operator.ports;

public class PortPairExtender {

	private final String name;
	private final InputPorts inPorts;
	private final OutputPorts outPorts;

	public PortPairExtender(String name, InputPorts inPorts, OutputPorts outPorts) {
		this.name = name;
		this.inPorts = inPorts;
		this.outPorts = outPorts;
	}

	/** Creates the first pair and keeps one free pair at the end from now on. */
	public void start() {
		inPorts.addConnectionListener(this::updatePorts);
		outPorts.addConnectionListener(this::updatePorts);
		updatePorts();
	}

	private int pairs() {
		return (int) inPorts.getAllPorts().stream().filter(port -> port.getName().startsWith(name + " ")).count();
	}

	private boolean isFree(int index) {
		InputPort in = inPorts.getPortByName(name + " " + index);
		OutputPort out = outPorts.getPortByName(name + " " + index);
		return !in.isConnected() && !in.isLocked() && !out.isConnected() && !out.isLocked();
	}

	private void updatePorts() {
		int pairs = pairs();
		while (pairs > 1 && isFree(pairs) && isFree(pairs - 1)) {
			inPorts.removePort(inPorts.getPortByName(name + " " + pairs));
			outPorts.removePort(outPorts.getPortByName(name + " " + pairs));
			pairs--;
		}
		if (pairs == 0 || !isFree(pairs)) {
			inPorts.createPort(name + " " + (pairs + 1));
			outPorts.createPort(name + " " + (pairs + 1));
		}
	}

	/** A rule that hands the meta data of each pair's input port on to its output port. */
	public com.solrevex.operator.ports.metadata.MDTransformationRule makePassThroughRule() {
		return () -> {
			for (int index = 1; index <= pairs(); index++) {
				outPorts.getPortByName(name + " " + index).deliverMD(inPorts.getPortByName(name + " " + index).getMetaData());
			}
		};
	}

	/** Hands what each input port of a pair holds on to its output port. */
	public void passDataThrough() {
		for (int index = 1; index <= pairs(); index++) {
			outPorts.getPortByName(name + " " + index).deliver(inPorts.getPortByName(name + " " + index).getRawData());
		}
	}
}
