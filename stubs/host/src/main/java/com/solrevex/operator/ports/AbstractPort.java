/*
 * Stand-in for the absent host program: what every port offers, also where a port is used as the
 * raw type Port: its data, typed by the caller.
 */
package com.solrevex.operator.ports;

import com.solrevex.operator.IOObject;

public abstract class AbstractPort {

	public abstract IOObject getRawData();

	/** The data as the given class, null if there is none or it has another type. */
	public <T extends IOObject> T getDataAsOrNull(Class<T> desiredClass) {
		IOObject data = getRawData();
		return desiredClass.isInstance(data) ? desiredClass.cast(data) : null;
	}
}
