package com.solrevex.hdf5.message;

import com.solrevex.hdf5.CustomDataOutput;
import com.solrevex.hdf5.WriterUtilities;
import com.solrevex.hdf5.message.data.DataType;
import com.solrevex.hdf5.message.data.DefaultDataType;
import com.solrevex.hdf5.message.data.FixedStringType;
import com.solrevex.hdf5.metadata.ObjectHeaderV2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Attribute message of version 3: a UTF-8 name, a datatype, a dataspace and the data.
 */
public class AttributeMsgV3 implements ObjectHeaderV2.Message {

	private final byte[] name;
	private final DataType dataType;
	private final ObjectHeaderV2.Message dataspace;
	private final long dataSize;
	private final ObjectHeaderV2.Body data;

	/**
	 * @param dimensions
	 * 		the dimension sizes, an empty array for a scalar
	 * @param data
	 * 		writes all elements, each of the datatype's size
	 */
	public AttributeMsgV3(String name, DataType dataType, long[] dimensions, ObjectHeaderV2.Body data) {
		this.name = name.getBytes(StandardCharsets.UTF_8);
		this.dataType = dataType;
		this.dataspace = ObjectHeaderV2.dataspace(dimensions);
		long elements = 1;
		for (long dimension : dimensions) {
			elements *= dimension;
		}
		this.dataSize = elements * dataType.getSize();
		this.data = data;
	}

	/**
	 * A scalar attribute of a string, an integer of 8, 32 or 64 bits or a 64-bit float.
	 */
	public static AttributeMsgV3 of(String name, Class<?> type, Object value) {
		if (type == String.class) {
			String string = (String) value;
			// a string type must not be empty, so an empty string is one zero byte
			int length = Math.max(1, WriterUtilities.utf8Length(string));
			return new AttributeMsgV3(name, FixedStringType.getStringType(length), new long[0],
					output -> output.writeNulls(length - WriterUtilities.writeUtf8Bytes(string, output)));
		} else if (type == Double.class) {
			return new AttributeMsgV3(name, DefaultDataType.FLOAT64, new long[0],
					output -> output.writeDouble(((Number) value).doubleValue()));
		}
		DataType dataType = type == Byte.class ? DefaultDataType.FIXED8 : type == Integer.class ? DefaultDataType.FIXED32
				: type == Long.class ? DefaultDataType.FIXED64 : null;
		if (dataType == null) {
			throw new IllegalArgumentException("unsupported attribute type " + type);
		}
		return new AttributeMsgV3(name, dataType, new long[0],
				output -> output.writeLong(((Number) value).longValue(), dataType.getSize()));
	}

	/**
	 * The size of the message body, which may exceed the 65535 bytes that a header message can hold.
	 */
	public long getUncheckedRawSize() {
		return 9 + name.length + 1 + dataType.getMessageSize() + dataspace.getSize() + dataSize;
	}

	@Override
	public int getType() {
		return ObjectHeaderV2.ATTRIBUTE;
	}

	@Override
	public int getSize() {
		return (int) getUncheckedRawSize();
	}

	@Override
	public void write(CustomDataOutput output) throws IOException {
		output.writeByte(3);
		output.writeByte(0);
		output.writeShort(name.length + 1);
		output.writeShort(dataType.getMessageSize());
		output.writeShort(dataspace.getSize());
		// name character set UTF-8
		output.writeByte(1);
		output.write(name);
		output.writeByte(0);
		dataType.writeMessage(output);
		dataspace.write(output);
		data.write(output);
	}
}
