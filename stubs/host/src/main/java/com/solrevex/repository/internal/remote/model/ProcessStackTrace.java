/*
 * Stand-in for the absent host program: the operator stack of a running process.
 */
package com.solrevex.repository.internal.remote.model;

import java.util.ArrayList;
import java.util.List;

public class ProcessStackTrace {

	private List<ProcessStackTraceElement> elements = new ArrayList<>();

	public List<ProcessStackTraceElement> getElements() {
		return elements;
	}

	public void setElements(List<ProcessStackTraceElement> elements) {
		this.elements = elements;
	}
}
