/*
 * Stand-in for the absent host program: how a stored object's body is written, told by its header.
 */
package com.solrevex.operator.tools;

public enum SerializationType {

	JAVA_BINARY;

	/** The serializer that reads a body of this type. */
	public IOObjectSerializer getBodySerializer() {
		return IOObjectSerializer.getInstance();
	}
}
