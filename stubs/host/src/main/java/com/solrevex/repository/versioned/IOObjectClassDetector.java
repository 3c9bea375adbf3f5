/*
 * Stand-in for the absent host program: tells the class of a stored object from the start of its
 * stream (Java serialization) without reading the object.
 */
package com.solrevex.repository.versioned;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamConstants;

import com.solrevex.operator.IOObject;

public final class IOObjectClassDetector {

	private IOObjectClassDetector() {}

	/**
	 * The class of the object in the stream, or null if it cannot be told; the stream (which must
	 * support mark) is reset to where it was.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends IOObject> findClassWithReset(InputStream in) throws IOException {
		in.mark(1024);
		try {
			DataInputStream data = new DataInputStream(in);
			if (data.readShort() != ObjectStreamConstants.STREAM_MAGIC || data.readShort() != ObjectStreamConstants.STREAM_VERSION
					|| data.readByte() != ObjectStreamConstants.TC_OBJECT || data.readByte() != ObjectStreamConstants.TC_CLASSDESC) {
				return null;
			}
			Class<?> type = Class.forName(data.readUTF(), false, Thread.currentThread().getContextClassLoader());
			return IOObject.class.isAssignableFrom(type) ? (Class<? extends IOObject>) type : null;
		} catch (ClassNotFoundException | IOException e) {
			return null;
		} finally {
			in.reset();
		}
	}
}
