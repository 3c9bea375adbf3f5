/*
 * Stand-in for the absent host program: the key-value annotations an IOObject carries.
 */
package com.solrevex.operator;

import java.util.LinkedHashMap;

public class Annotations extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public void addAll(Annotations annotations) {
		putAll(annotations);
	}
}
