/*
 * Stand-in for the absent host program: what is known about the data at a port before it runs;
 * here only the data's class. It can be serialized, to be stored beside the data.
 */
package com.solrevex.operator.ports.metadata;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.ports.OutputPort;

import java.io.Serializable;

public class MetaData implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<? extends IOObject> dataClass;

	public MetaData() {
		this(IOObject.class);
	}

	public MetaData(Class<? extends IOObject> dataClass) {
		this.dataClass = dataClass;
	}

	/** Shrinks large value sets of the meta data; the stand-in's meta data keeps no values. */
	public static void shrinkValues(MetaData metaData) {
		// nothing to shrink
	}

	public static MetaData forIOObject(IOObject ioObject) {
		if (ioObject instanceof com.solrevex.connection.ConnectionInformationContainerIOObject) {
			return new ConnectionInformationMetaData(
					((com.solrevex.connection.ConnectionInformationContainerIOObject) ioObject).getConnectionInformation().getConfiguration());
		}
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
