package com.solrevex.hdf5;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

/**
 * Positional channel with typed writes, whose output may wait in a buffer until flush.
 */
public interface SeekableDataOutputByteChannel extends SeekableByteChannel, CustomDataOutput {
	/**
	 * When getInternalBuffer is called, you commit to write all values of this buffer to the channel.
	 */
	ByteBuffer getInternalBuffer() throws IOException;

	/**
	 * Flushes the buffer
	 */
	void flush() throws IOException;
}
