/*
 * Stand-in for the absent host program: the data object that travels between operator ports.
 */
package com.solrevex.operator;

import java.io.Serializable;

public interface IOObject extends Serializable {

	/** The port or operator the object came from, or {@code null}. */
	String getSource();

	void setSource(String sourceName);

	Annotations getAnnotations();
}
