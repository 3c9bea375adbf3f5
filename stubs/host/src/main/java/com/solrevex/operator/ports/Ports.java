/*
 * Stand-in for the absent host program: the ordered ports of one side of an operator.
 */
package com.solrevex.operator.ports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Ports<T extends Port> {

	private final PortOwner owner;
	private final List<T> ports = new ArrayList<>();
	private final List<Runnable> connectionListeners = new ArrayList<>();

	protected Ports(PortOwner owner) {
		this.owner = owner;
	}

	public PortOwner getOwner() {
		return owner;
	}

	protected T addPort(T port) {
		ports.add(port);
		return port;
	}

	/** Removes the port; its connection is taken away first. */
	public void removePort(T port) {
		if (port instanceof OutputPort) {
			((OutputPort) port).disconnect();
		} else if (port.getOpposite() != null) {
			((OutputPort) port.getOpposite()).disconnect();
		}
		ports.remove(port);
	}

	/** The listener is called whenever a port of these is connected or disconnected. */
	public void addConnectionListener(Runnable listener) {
		connectionListeners.add(listener);
	}

	void fireConnectionChanged() {
		for (Runnable listener : new ArrayList<>(connectionListeners)) {
			listener.run();
		}
	}

	public T getPortByName(String name) {
		for (T port : ports) {
			if (port.getName().equals(name)) {
				return port;
			}
		}
		return null;
	}

	public T getPortByIndex(int index) {
		return ports.get(index);
	}

	public int getNumberOfConnectedPorts() {
		int connected = 0;
		for (T port : ports) {
			if (port.isConnected()) {
				connected++;
			}
		}
		return connected;
	}

	public List<T> getAllPorts() {
		return Collections.unmodifiableList(ports);
	}
}
