package com.solrevex.hdf5.message.data;

import com.solrevex.hdf5.CustomDataOutput;

import java.io.IOException;

/**
 * The little-endian datatypes used by the table writer.
 */
public enum DefaultDataType implements DataType {

	/** Signed fixed-point numbers: bit offset 0 and full precision. */
	FIXED8(0, 0x08, 1, 0, 0, 8, 0),
	FIXED16(0, 0x08, 2, 0, 0, 16, 0),
	FIXED32(0, 0x08, 4, 0, 0, 32, 0),
	FIXED64(0, 0x08, 8, 0, 0, 64, 0),
	/**
	 * IEEE 754 double: mantissa normalized with implied bit, sign at bit 63; offset 0, precision 64, exponent at 52
	 * with 11 bits, mantissa at 0 with 52 bits, exponent bias 1023.
	 */
	FLOAT64(1, 0x3f20, 8, 0, 0, 64, 0, 52, 11, 0, 52, 0xff, 0x03, 0, 0),
	/** Variable-length UTF-8 string, null terminated, over unsigned bytes; an element is a global heap reference. */
	VLEN_UTF8_STRING(9, 0x0101, 16, 0x10, 0, 0, 0, 1, 0, 0, 0, 0, 0, 8, 0),
	/** Object reference: the address of an object header. */
	OBJECT_REFERENCE(7, 0, 8);

	private final int typeClass;
	private final int classBits;
	private final int size;
	private final int[] properties;

	DefaultDataType(int typeClass, int classBits, int size, int... properties) {
		this.typeClass = typeClass;
		this.classBits = classBits;
		this.size = size;
		this.properties = properties;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public int getMessageSize() {
		return 8 + properties.length;
	}

	@Override
	public void writeMessage(CustomDataOutput output) throws IOException {
		DataType.writeHead(output, typeClass, classBits, size);
		for (int property : properties) {
			output.writeByte(property);
		}
	}
}
