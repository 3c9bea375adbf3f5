/*
 * Buffers writes like its parent and feeds every byte range sent to the delegate into a running
 * checksum over the first length bytes. finishChecksum, also run by close, flushes the buffer and
 * then appends the 32-bit hash after the data.
 */
package com.solrevex.hdf5;

import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @see ContinousCheckSum
 * @see com.solrevex.hdf5.BufferedOutChannel
 *
 */
public class BufferedChecksumChannel extends BufferedOutChannel {

	private final ContinousCheckSum checksum;

	public BufferedChecksumChannel(SeekableDataOutputByteChannel delegate, long length) {
		this(delegate, ByteOrder.LITTLE_ENDIAN, length);
	}

	public BufferedChecksumChannel(SeekableDataOutputByteChannel delegate, ByteOrder order, long length) {
		// The buffer is never larger than length: length 100 gives a 100-byte buffer, and length
		// 20000 gives 8192.
		super(delegate, order, (int) (length < DEFAULT_BUFFER_SIZE ? length : DEFAULT_BUFFER_SIZE));
		this.checksum = new ContinousCheckSum(length);
	}

	/**
	 * Checksum
	 */
	@Override
	protected void observe(ByteBuffer src) throws IOException {
		checksum.addBytes(src);
	}

	@Override
	public void close() throws IOException {
		finishChecksum();
	}

	public void finishChecksum() throws IOException {
		// Flushing first pushes the pending bytes through observe, so the hash covers them before
		// it is written.
		flush();
		if (delegate instanceof DataOutput) {
			((DataOutput) delegate).writeInt(checksum.hash());
		} else {
			writeInt(checksum.hash());
			flush();
		}
	}

}
