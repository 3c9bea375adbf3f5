/*
 * Collects writes in a direct buffer in the chosen byte order, which is little-endian unless one
 * is given, and passes them to a seekable delegate when the buffer fills and on flush, seek or
 * close. The buffer stays in write mode: bytes from 0 to its position are pending, so the logical
 * position is the delegate's position plus those bytes. Every byte range handed to the delegate
 * goes through observe first, which subclasses can override to watch the output. Reading is
 * unsupported.
 */
package com.solrevex.hdf5;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.SocketChannel;

public class BufferedOutChannel implements SeekableDataOutputByteChannel {

	public static final int DEFAULT_BUFFER_SIZE = 8192;
	final SeekableByteChannel delegate;
	private final ByteBuffer buffer;

	public BufferedOutChannel(SocketChannel socketChannel) {
		this(socketChannel, DEFAULT_BUFFER_SIZE);
	}

	public BufferedOutChannel(SocketChannel socketChannel, int bufferSize) {
		this(new SkippableSocketChannel(socketChannel, false), bufferSize);
	}

	public BufferedOutChannel(SeekableByteChannel delegate) {
		this(delegate, ByteOrder.LITTLE_ENDIAN);
	}

	public BufferedOutChannel(SeekableByteChannel delegate, ByteOrder order) {
		this(delegate, order, DEFAULT_BUFFER_SIZE);
	}

	public BufferedOutChannel(SeekableByteChannel delegate, int bufferSize) {
		this(delegate, ByteOrder.LITTLE_ENDIAN, bufferSize);
	}

	public BufferedOutChannel(SeekableByteChannel delegate, ByteOrder order, int bufferSize) {
		this.delegate = delegate;
		this.buffer = ByteBuffer.allocateDirect(bufferSize);
		this.buffer.order(order);
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		throw new UnsupportedOperationException("not implemented; write mode");
	}

	@Override
	public synchronized int write(ByteBuffer src) throws IOException {
		int additional = 0;
		// flush passes the buffer itself, which skips the caching branches and goes straight to
		// observe and the delegate.
		if (src != buffer) {
			int length = src.remaining();
			if (length <= buffer.remaining()) {
				// Use buffer as cache
				buffer.put(src);
				return length;
			} else if (buffer.remaining() != buffer.capacity()) {
				// Fill up the buffer, flush it and try again
				final int oldLimit = src.limit();

				// Example: capacity 8192 with 8000 pending and 500 to write: 192 bytes fill the
				// buffer, it is flushed, the recursive call caches the remaining 308, and 500 is
				// returned.
				additional = buffer.remaining();
				src.limit(src.position() + additional);
				buffer.put(src);
				flush();

				src.limit(oldLimit);
				return additional + write(src);
			}
		}

		// Reached for the buffer itself, or when the buffer is empty and src exceeds its capacity,
		// so src bypasses the buffer.
		observe(src);
		return additional + delegate.write(src);
	}

	/** Might be overwritten for extended functionality like checksums */
	protected void observe(ByteBuffer src) throws IOException {
	}

	@Override
	public synchronized long position() throws IOException {
		return delegate.position() + buffer.position();
	}

	@Override
	public BufferedOutChannel position(long newPosition) throws IOException {
		if (position() != newPosition) {
			// Pending bytes are flushed first so they land at the old position before the delegate
			// moves.
			flush();
			delegate.position(newPosition);
		}
		return this;
	}

	@Override
	public long size() throws IOException {
		// E.g. 100 bytes in the delegate, positioned at its end, plus 20 buffered give 120.
		return Math.max(delegate.size(), delegate.position() + buffer.position());
	}

	/**
	 * Might position the stream randomly.
	 */
	@Override
	public BufferedOutChannel truncate(long size) throws IOException {
		// Only shrinks the delegate; a larger size leaves it untouched.
		if (size < delegate.size()) {
			delegate.truncate(size);
		}
		return this;
	}

	@Override
	public boolean isOpen() {
		return delegate.isOpen();
	}

	@Override
	public void close() throws IOException {
		flush();
		delegate.close();
	}

	@Override
	public ByteBuffer getInternalBuffer() throws IOException {
		// The returned buffer is empty and in write mode, and bytes put into it go out with the
		// next flush.
		if (buffer.position() > 0) {
			flush();
		}
		return buffer;
	}

	/**
	 * Writes all values from the buffer to the delegate output stream.
	 */
	@Override
	public synchronized void flush() throws IOException {
		// flip exposes the pending bytes to write(buffer), and clear makes the whole buffer
		// writable again; an empty buffer writes zero bytes.
		buffer.flip();
		write(buffer);
		buffer.clear();
	}

	//	Methods from DataOutput
	@Override
	public void write(int b) throws IOException {
		ensureBuffer(1);
		buffer.put((byte) (b & 0xff));
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	@Override
	public void write(byte[] bytes, int off, int len) throws IOException {
		write(ByteBuffer.wrap(bytes, off, len));
	}

	@Override
	public void writeBoolean(boolean v) throws IOException {
		ensureBuffer(1);
		buffer.put((byte) (v ? 1 : 0));
	}

	@Override
	public void writeByte(int v) throws IOException {
		write(v & 0xff);
	}

	@Override
	public void writeShort(int v) throws IOException {
		ensureBuffer(2);
		buffer.putShort((short) (v & 0xffff));
	}

	@Override
	public void writeChar(int v) throws IOException {
		writeShort(v);
	}

	@Override
	public void writeInt(int v) throws IOException {
		ensureBuffer(4);
		buffer.putInt(v);
	}

	@Override
	public void writeLong(long v) throws IOException {
		ensureBuffer(8);
		buffer.putLong(v);
	}

	@Override
	public void writeLong(long v, int nBytes) throws IOException {
		// Pieces are written low part first. For example, nBytes 6 writes the low 32 bits as an
		// int and then the next 16 bits as a short, nBytes 12 writes the long plus 4 zero bytes,
		// and 0 or less writes nothing.
		if (nBytes >= 8) {
			writeLong(v);
			writeNulls(nBytes - 8);
			return;
		} else if (nBytes >= 4) {
			writeInt((int) v);
			v = v >>> 32;
			nBytes -= 4;
		}

		if (nBytes >= 2) {
			writeShort((int) v);
			v = v >>> 16;
			nBytes -= 2;
		}

		if (nBytes == 1) {
			writeByte((int) v);
		}
	}

	@Override
	public void writeNulls(int count) throws IOException {
		// Example: a count of 13 writes one zero long, then the other 5 bytes through writeLong as
		// an int and a byte.
		while (count >= Long.BYTES) {
			writeLong(0);
			count -= 8;
		}
		writeLong(0, count);
	}

	@Override
	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	@Override
	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	@Override
	public void writeBytes(String s) throws IOException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void writeChars(String s) throws IOException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void writeUTF(String s) throws IOException {
		throw new UnsupportedOperationException("Not implemented");
	}

	private void ensureBuffer(int size) throws IOException {
		// Flushing only empties the buffer, so size must not exceed its capacity.
		if (buffer.remaining() < size) {
			flush();
		}
	}

}
