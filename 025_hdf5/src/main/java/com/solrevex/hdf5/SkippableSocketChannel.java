package com.solrevex.hdf5;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.SocketChannel;

/**
 * Forward-only seekable view of a socket. Moving ahead transfers and discards bytes, and size is
 * unlimited until truncate lowers it.
 */
public class SkippableSocketChannel implements SeekableByteChannel {

	private SocketChannel socketChannel;
	private boolean read;
	private long position = 0;
	private long size = Long.MAX_VALUE;

	public SkippableSocketChannel(SocketChannel socketChannel, boolean read) {
		this.socketChannel = socketChannel;
		this.read = read;
	}

	public boolean isRead() {
		return read;
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		return processBuffer(dst, true);
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		return processBuffer(src, false);
	}

	private int processBuffer(ByteBuffer buffer, boolean reading) throws IOException {
		// Once the size limit is reached, reading and writing both report end of stream.
		if (position >= size) {
			return -1;
		}

		int remaining = buffer.remaining();
		if (position + remaining > size) {
			int oldLimit = buffer.limit();
			// The limit stops the transfer at size, e.g. position 90, size 100 and a buffer at 0
			// with 20 remaining give limit 10.
			remaining = (int) (buffer.position() + size - position);
			buffer.limit(remaining);

			remaining = processBufferUnchecked(buffer, reading);
			buffer.limit(oldLimit);
			// The position jumps to size, whatever count was transferred.
			position = size;
			return remaining;
		}

		int readBytes = processBufferUnchecked(buffer, reading);
		position += readBytes;
		return readBytes;
	}

	private int processBufferUnchecked(ByteBuffer buffer, boolean read) throws IOException {
		return read ? socketChannel.read(buffer) : socketChannel.write(buffer);
	}

	@Override
	public long position() throws IOException {
		return position;
	}

	@Override
	public SeekableByteChannel position(long newPosition) throws IOException {
		return position(newPosition, read);
	}

	private SeekableByteChannel position(long newPosition, boolean read) throws IOException {
		if (newPosition < 0) {
			throw new IllegalArgumentException("negative position");
		} else if (newPosition < position) {
			throw new IllegalArgumentException("Cannot go back on socket channel");
		} else if (newPosition == position) {
			return this;
		}

		// Skip later bytes
		long toSkip = newPosition;
		if (toSkip > size) {
			toSkip = size;
		}
		long diff = toSkip - position;
		int bufferSize;
		if (diff > BufferedOutChannel.DEFAULT_BUFFER_SIZE) {
			bufferSize = BufferedOutChannel.DEFAULT_BUFFER_SIZE;
		} else {
			bufferSize = (int) diff;
		}
		// A direct buffer starts zeroed, so skipping on a writing channel sends zero bytes.
		ByteBuffer emptyBuffer = ByteBuffer.allocateDirect(bufferSize);

		while (diff > 0) {
			if (diff < emptyBuffer.limit()) {
				// not more bytes to skip than in buffer
				emptyBuffer.limit((int) diff);
			}

			processBufferUnchecked(emptyBuffer, read);
			emptyBuffer.clear();
			diff -= emptyBuffer.limit();
		}

		position = newPosition;

		return this;
	}

	@Override
	public long size() throws IOException {
		return size;
	}

	/**
	 * Fakes the size() method
	 */
	@Override
	public SeekableByteChannel truncate(long size) throws IOException {
		// The size can only shrink.
		if (size < this.size) {
			this.size = size;
		}
		return this;
	}

	@Override
	public boolean isOpen() {
		return socketChannel.isOpen();
	}

	@Override
	public void close() throws IOException {
		socketChannel.close();
	}

}
