/*
 * Stand-in for the absent host program: the objects a process run delivers.
 */
package com.solrevex.operator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IOContainer {

	private final List<IOObject> objects;

	public IOContainer(List<? extends IOObject> objects) {
		this.objects = Collections.unmodifiableList(new ArrayList<>(objects));
	}

	public IOContainer(IOObject... objects) {
		this(java.util.Arrays.asList(objects));
	}

	/** A new container with the object added at the end. */
	public IOContainer append(IOObject object) {
		List<IOObject> all = new ArrayList<>(objects);
		all.add(object);
		return new IOContainer(all);
	}

	/**
	 * The first object of the class; as at a port, a table is converted to an example set where one
	 * is asked for and there is none.
	 *
	 * @throws MissingIOObjectException
	 *             if there is none
	 */
	public <T extends IOObject> T get(Class<T> desiredClass) throws MissingIOObjectException {
		for (IOObject object : objects) {
			if (desiredClass.isInstance(object)) {
				return desiredClass.cast(object);
			}
		}
		for (IOObject object : objects) {
			if (desiredClass.isAssignableFrom(com.solrevex.example.ExampleSet.class)
					&& object instanceof com.solrevex.adaption.belt.IOTable) {
				return desiredClass.cast(com.solrevex.tools.belt.BeltConversionTools.asExampleSetOrNull(object));
			}
		}
		throw new MissingIOObjectException(desiredClass);
	}

	public int size() {
		return objects.size();
	}

	public IOObject getElementAt(int index) {
		return objects.get(index);
	}

	public List<IOObject> asList() {
		return objects;
	}

	public IOObject[] getIOObjects() {
		return objects.toArray(new IOObject[0]);
	}
}
