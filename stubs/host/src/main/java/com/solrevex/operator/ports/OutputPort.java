/*
 * Stand-in for the absent host program: an output port; what is delivered here goes on to the
 * connected input port.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.metadata.MetaData;

public class OutputPort extends Port<OutputPort, InputPort> {

	private InputPort destination;

	public OutputPort(Ports<OutputPort> ports, String name) {
		super(ports, name);
	}

	/** Keeps the object at this port and hands it to the connected input port. */
	public void deliver(IOObject object) {
		setData(object);
		if (destination != null) {
			destination.receive(object);
		}
	}

	public void deliverMD(MetaData metaData) {
		setMetaData(metaData);
		if (destination != null) {
			destination.receiveMD(metaData);
		}
	}

	public void connectTo(InputPort inputPort) {
		disconnect();
		if (inputPort.getSource() != null) {
			inputPort.getSource().disconnect();
		}
		destination = inputPort;
		inputPort.setSource(this);
		getPorts().fireConnectionChanged();
		inputPort.getPorts().fireConnectionChanged();
	}

	public void disconnect() {
		if (destination != null) {
			InputPort former = destination;
			destination.setSource(null);
			destination = null;
			getPorts().fireConnectionChanged();
			former.getPorts().fireConnectionChanged();
		}
	}

	/** Locks this port and the connected one, disconnects them and returns the connected one. */
	public InputPort lockDisconnectAndGet() {
		InputPort former = destination;
		lock();
		if (former != null) {
			former.lock();
		}
		disconnect();
		return former;
	}

	/** The output side of a connection is the port itself. */
	@Override
	public OutputPort getSource() {
		return this;
	}

	public InputPort getDestination() {
		return destination;
	}

	@Override
	public boolean isConnected() {
		return destination != null;
	}

	@Override
	public InputPort getOpposite() {
		return destination;
	}
}
