package com.solrevex.hdf5.message.data;

import com.solrevex.hdf5.CustomDataOutput;

import java.io.IOException;

/**
 * Fixed-length UTF-8 string, padded with zero bytes.
 */
public final class FixedStringType implements DataType {

	/** Padding type null pad (1), character set UTF-8 (1). */
	private static final int NULLPAD_UTF8 = 0x11;

	private final int length;

	private FixedStringType(int length) {
		this.length = length;
	}

	/**
	 * @param length the length in bytes, at least one
	 */
	public static DataType getStringType(int length) {
		return new FixedStringType(length);
	}

	@Override
	public int getSize() {
		return length;
	}

	@Override
	public int getMessageSize() {
		return 8;
	}

	@Override
	public void writeMessage(CustomDataOutput output) throws IOException {
		DataType.writeHead(output, 3, NULLPAD_UTF8, length);
	}
}
