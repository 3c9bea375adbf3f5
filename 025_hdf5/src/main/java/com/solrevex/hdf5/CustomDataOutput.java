package com.solrevex.hdf5;

import java.io.DataOutput;
import java.io.IOException;

/**
 * DataOutput that adds longs of a chosen byte width and runs of zero bytes.
 */
public interface CustomDataOutput extends DataOutput {

	/**
	 * Writes the lowest {@code nBytes} bytes (LowEndian) of the long to the dataOutput. Bytes
	 * from {@code nBytes} to {@code Long.BYTES} are ignored. {@code nBytes == Long.BYTES} is valid
	 * @param l the long
	 * @param nBytes the amount of occupied bytes for this long value
	 * @throws IOException write IO exception occurs
	 */
	void writeLong(long l, int nBytes) throws IOException;

	/**
	 * Extends the HDF output with a function for setting null values. The {@code count} value must be positive
	 * 
	 * @param count positive value, count of null bytes
	 * @throws IOException write IO exception occurs
	 */
	void writeNulls(int count) throws IOException;
}
