/*
 * Stand-in for the absent host program: what is known about the data at a port before it runs;
 * here only the data's class.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.OutputPort;

public class MetaData implements Cloneable {

	private final Class<? extends IOObject> dataClass;

	public MetaData() {
		this(IOObject.class);
	}

	public MetaData(Class<? extends IOObject> dataClass) {
		this.dataClass = dataClass;
	}

	public static MetaData forIOObject(IOObject ioObject) {
		return new MetaData(ioObject.getClass());
	}

	public Class<? extends IOObject> getObjectClass() {
		return dataClass;
	}

	/** The stand-in keeps no history of ports. */
	public void addToHistory(OutputPort generator) {}

	@Override
	public MetaData clone() {
		try {
			return (MetaData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
