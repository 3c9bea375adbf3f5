/*
 * Stand-in for the absent host program: an input port; it receives what the connected output port
 * delivers, and holds the preconditions on its meta data.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.ports.metadata.Precondition;

import java.util.ArrayList;
import java.util.List;

public class InputPort extends Port<InputPort, OutputPort> {

	private OutputPort source;
	private final List<Precondition> preconditions = new ArrayList<>();

	public InputPort(Ports<InputPort> ports, String name) {
		super(ports, name);
	}

	/** Replaces the data at this port. */
	public void receive(IOObject object) {
		setData(object);
	}

	public void receiveMD(MetaData metaData) {
		setMetaData(metaData);
	}

	public OutputPort getSource() {
		return source;
	}

	void setSource(OutputPort source) {
		this.source = source;
	}

	@Override
	public boolean isConnected() {
		return source != null;
	}

	@Override
	public OutputPort getOpposite() {
		return source;
	}

	public void addPrecondition(Precondition precondition) {
		preconditions.add(precondition);
	}

	/** Checks the preconditions against the meta data at this port. */
	public void checkPreconditions() {
		for (Precondition precondition : preconditions) {
			precondition.check(getMetaData());
		}
	}
}
