/*
 * Stand-in for the absent host program: a port of an operator that holds the data passed through
 * it and its meta data.
 */
package com.solrevex.operator.ports;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.ProcessSetupError;
import com.solrevex.operator.UserError;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.tools.belt.BeltConversionTools;

public abstract class Port<T extends Port<T, O>, O extends Port<O, T>> extends AbstractPort {

	private final Ports<T> ports;
	private final String name;
	private IOObject data;
	private MetaData metaData;
	private boolean locked;

	protected Port(Ports<T> ports, String name) {
		this.ports = ports;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Ports<T> getPorts() {
		return ports;
	}

	public abstract boolean isConnected();

	/** The port at the other end of the connection, or null. */
	public abstract O getOpposite();

	/** The output side of the connection this port takes part in, or null. */
	public OutputPort getSource() {
		return (OutputPort) getOpposite();
	}

	/** A locked port stays in place while it is unconnected, so it can be connected again. */
	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
		ports.fireConnectionChanged();
	}

	public boolean isLocked() {
		return locked;
	}

	protected void setData(IOObject data) {
		this.data = data;
	}

	public IOObject getRawData() {
		return data;
	}

	/** The data as the given class; a user error if there is none or it has another type. */
	public <T extends IOObject> T getData(Class<T> desiredClass) throws UserError {
		T result = getDataOrNull(desiredClass);
		if (result == null) {
			throw new UserError(ports.getOwner().getOperator(), "input_missing", name);
		}
		return result;
	}

	/**
	 * The data as the given class, null if there is none; a user error if it has another type. A
	 * table is converted to an example set and back where the other is asked for.
	 */
	public <T extends IOObject> T getDataOrNull(Class<T> desiredClass) throws UserError {
		if (data == null) {
			return null;
		}
		IOObject converted = desiredClass.isInstance(data) ? data
				: desiredClass.isAssignableFrom(ExampleSet.class) ? BeltConversionTools.asExampleSetOrNull(data)
						: desiredClass == IOTable.class ? BeltConversionTools.asIOTableOrNull(data) : null;
		if (converted == null) {
			throw new UserError(ports.getOwner().getOperator(), "wrong_input_type", name, desiredClass.getSimpleName(),
					data.getClass().getSimpleName());
		}
		return desiredClass.cast(converted);
	}

	/** Notes a set-up error found at this port with the operator that owns it. */
	public void addError(ProcessSetupError error) {
		ports.getOwner().getOperator().addError(error);
	}

	public void clear() {
		data = null;
	}

	protected void setMetaData(MetaData metaData) {
		this.metaData = metaData;
	}

	public MetaData getMetaData() {
		return metaData;
	}

	/** The meta data as the given class, null if there is none or it has another class. */
	public <M extends MetaData> M getMetaDataAsOrNull(Class<M> desiredClass) {
		return desiredClass.isInstance(metaData) ? desiredClass.cast(metaData) : null;
	}

	@Override
	public String toString() {
		return ports.getOwner().getName() + "." + name;
	}
}
