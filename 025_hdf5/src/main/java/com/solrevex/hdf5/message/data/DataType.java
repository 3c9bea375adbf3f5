package com.solrevex.hdf5.message.data;

import com.solrevex.hdf5.CustomDataOutput;

import java.io.IOException;

/**
 * An HDF5 datatype: the size of one element and the datatype message that describes it.
 */
public interface DataType {

	/** Size of one element in bytes. */
	int getSize();

	/** Size of the datatype message in bytes. */
	int getMessageSize();

	/** Writes the datatype message: class and version, class bit fields, size and properties. */
	void writeMessage(CustomDataOutput output) throws IOException;

	/** Writes the common eight bytes of a datatype message of version 1. */
	static void writeHead(CustomDataOutput output, int typeClass, int classBits, int size) throws IOException {
		output.writeByte(0x10 | typeClass);
		output.writeLong(classBits, 3);
		output.writeInt(size);
	}
}
