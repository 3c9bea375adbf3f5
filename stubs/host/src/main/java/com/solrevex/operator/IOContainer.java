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

	public int size() {
		return objects.size();
	}

	public IOObject getElementAt(int index) {
		return objects.get(index);
	}

	public List<IOObject> asList() {
		return objects;
	}
}
