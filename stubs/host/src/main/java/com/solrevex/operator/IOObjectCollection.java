/*
 * Stand-in for the absent host program: a list of IO objects passed on as one.
 */
package com.solrevex.operator;

import java.util.ArrayList;
import java.util.List;

public class IOObjectCollection<T extends IOObject> extends ResultObjectAdapter {

	private static final long serialVersionUID = 1L;

	private final List<T> objects = new ArrayList<>();

	public IOObjectCollection() {}

	public IOObjectCollection(List<T> objects) {
		this.objects.addAll(objects);
	}

	public void add(T object) {
		objects.add(object);
	}

	/** The element at the index; with unfold, nested collections count as their elements. */
	public IOObject getElement(int index, boolean unfold) {
		return unfold ? getObjectsRecursive().get(index) : objects.get(index);
	}

	public int size() {
		return objects.size();
	}

	/** The elements, with nested collections replaced by their elements. */
	public List<IOObject> getObjectsRecursive() {
		List<IOObject> all = new ArrayList<>();
		for (T object : objects) {
			if (object instanceof IOObjectCollection) {
				all.addAll(((IOObjectCollection<?>) object).getObjectsRecursive());
			} else {
				all.add(object);
			}
		}
		return all;
	}

	@Override
	public String toString() {
		return "Collection of " + objects.size() + " objects";
	}
}
