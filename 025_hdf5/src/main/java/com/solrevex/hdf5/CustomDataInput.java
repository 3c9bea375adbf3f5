package com.solrevex.hdf5;

import java.io.DataInput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * DataInput that adds longs of variable width and direct access to buffered bytes.
 */
public interface CustomDataInput extends DataInput {

	/**
	 * Reads a long stored in {@code nBytes} bytes.
	 *
	 * @param nBytes occupied bytes for the long value
	 * @param unsigned whether shorter values are read as unsigned
	 * @return the long value
	 * @throws IOException IO read
	 */
	long readLong(int nBytes, boolean unsigned) throws IOException;

	/**
	 * Defaults to unsigned, so shorter values never come back negative.
	 */
	default long readLong(int nBytes) throws IOException {
		return readLong(nBytes, true);
	}

	/**
	 *
	 * @param minBytes at least this bytes
	 * @return a ByteBuffer that contains at least {@code minBytes} remaining bytes
	 * @throws IOException read IO exception occurs
	 */
	ByteBuffer next(int minBytes) throws IOException;

}
