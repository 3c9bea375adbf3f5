/*
 * Stand-in for the absent host program: where a process is stored, from where it is loaded and
 * where it is stored again.
 */
package com.solrevex;

import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.XMLException;

import java.io.IOException;

public interface ProcessLocation {

	/** Reads the process stored here. */
	default Process load(ProgressListener listener) throws IOException, XMLException {
		throw new IOException("No process can be loaded from " + this);
	}

	/** Stores the process here. */
	default void store(Process process, ProgressListener listener) throws IOException {
		throw new IOException("No process can be stored at " + this);
	}

	/** A short name of the location, e.g. the process's name. */
	default String getShortName() {
		return toString();
	}
}
