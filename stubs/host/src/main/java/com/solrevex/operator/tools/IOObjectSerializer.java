/*
 * Stand-in for the absent host program: writes IO objects and their meta data to streams and reads
 * them back, with Java serialization.
 */
package com.solrevex.operator.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class IOObjectSerializer {

	private static final IOObjectSerializer INSTANCE = new IOObjectSerializer();

	private static final byte[] HEADER = {'S', 'V', 'I', 'O'};

	private IOObjectSerializer() {}

	public static IOObjectSerializer getInstance() {
		return INSTANCE;
	}

	/** Writes the object; the stream stays open. */
	public void serialize(OutputStream out, Object object) throws IOException {
		ObjectOutputStream objectOut = new ObjectOutputStream(out);
		objectOut.writeObject(object);
		objectOut.flush();
	}

	public Object deserialize(InputStream in) throws IOException {
		try {
			return new ObjectInputStream(in).readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Unknown class of a stored object: " + e.getMessage(), e);
		}
	}

	/** Writes a header that tells the body's serialization type, then the object. */
	public void serializeWithHeader(OutputStream out, Object object) throws IOException {
		out.write(HEADER);
		out.write(SerializationType.JAVA_BINARY.ordinal());
		serialize(out, object);
	}

	/** Reads the header that {@link #serializeWithHeader} writes; the body follows in the stream. */
	public SerializationType deserializeHeader(InputStream in) throws IOException {
		byte[] header = in.readNBytes(HEADER.length + 1);
		if (header.length != HEADER.length + 1 || !java.util.Arrays.equals(HEADER, java.util.Arrays.copyOf(header, HEADER.length))
				|| header[HEADER.length] >= SerializationType.values().length) {
			throw new IOException("Not a stored object with a header");
		}
		return SerializationType.values()[header[HEADER.length]];
	}
}
