/*
 * Stand-in for the absent host program: reads serialized objects, resolving their classes with the
 * class loader of the current thread (which sees the extensions' classes).
 */
package com.solrevex.operator.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class RMObjectInputStream extends ObjectInputStream {

	public RMObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass description) throws IOException, ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			return loader != null ? Class.forName(description.getName(), false, loader) : super.resolveClass(description);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(description);
		}
	}
}
