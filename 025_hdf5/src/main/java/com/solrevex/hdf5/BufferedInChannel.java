/*
 * Wraps a seekable channel with a direct read-ahead buffer and decodes primitives from it in the
 * buffer's byte order, which is little-endian unless one is given. The buffer stays in read mode:
 * bytes between its position and limit were fetched from the delegate but not yet consumed, so the
 * logical position is the delegate's position minus those bytes. Typed reads pull bytes in through
 * ensureBuffer and refill, which call read with the buffer itself. Bulk reads drain the buffer
 * first and may go straight to the delegate. Seeking reuses the buffered bytes when the target
 * lies inside them, and writing is unsupported.
 */
package com.solrevex.hdf5;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.SocketChannel;

public class BufferedInChannel implements SeekableDataInputByteChannel {
	public static final long UNSIGNED_INT_MASK = 0xffffffffL;
	final SeekableByteChannel delegate;
	private final ByteBuffer buffer;

	public BufferedInChannel(SocketChannel socketChannel) {
		this(socketChannel, BufferedOutChannel.DEFAULT_BUFFER_SIZE);
	}

	public BufferedInChannel(SocketChannel socketChannel, int bufferSize) {
		// The socket channel is wrapped so it can serve as the seekable delegate.
		this(new SkippableSocketChannel(socketChannel, true), bufferSize);
	}

	public BufferedInChannel(SeekableByteChannel delegate) {
		this(delegate, ByteOrder.LITTLE_ENDIAN);
	}

	public BufferedInChannel(SeekableByteChannel delegate, ByteOrder order) {
		this(delegate, order, BufferedOutChannel.DEFAULT_BUFFER_SIZE);
	}

	public BufferedInChannel(SeekableByteChannel delegate, int bufferSize) {
		this(delegate, ByteOrder.LITTLE_ENDIAN, bufferSize);
	}

	public BufferedInChannel(SeekableByteChannel delegate, ByteOrder order, int bufferSize) {
		this.delegate = delegate;
		this.buffer = ByteBuffer.allocateDirect(bufferSize);
		// A zero limit leaves nothing remaining, so the buffer starts empty
		// and the first read goes to the delegate.
		this.buffer.order(order).limit(0);
	}

	@Override
	public void readFully(byte[] bytes) throws IOException {
		readFully(bytes, 0, bytes.length);
	}

	@Override
	public void readFully(byte[] bytes, int off, int len) throws IOException {
		// Don't duplicate the buffered code
		readFully(ByteBuffer.wrap(bytes, off, len));
	}

	/**
	 * Loops because read may return fewer bytes than asked; if the stream ends before dst is full,
	 * an EOFException carrying the requested count is thrown.
	 */
	private void readFully(ByteBuffer dst) throws IOException {
		int len = dst.remaining();
		while (dst.hasRemaining()) {
			if (read(dst) == -1) {
				throw new EOFException("cannot read " + len + " bytes");
			}
		}
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		int additional = 0;
		// When dst is the buffer itself, as from refill or position, the bytes come straight from
		// the delegate below.
		if (dst != buffer) {
			int length = dst.remaining();
			if (length <= buffer.remaining()) {
				// Use buffer as cache
				final int oldLimit = buffer.limit();
				// Example: with 100 bytes buffered and dst wanting 10, the limit moves to position
				// + 10 so put copies exactly 10, then the old limit is restored.
				buffer.limit(buffer.position() + dst.remaining());
				dst.put(buffer);

				buffer.limit(oldLimit);
				return length;
			} else {
				// Retrieve all buffer values and try to read directly from
				// the delegate
				additional = buffer.remaining();
				dst.put(buffer);
				// The delegate is read directly when the rest would not fit in one buffer or
				// nothing is left to prefetch; otherwise a refill keeps small reads buffered.
				if (dst.remaining() > buffer.capacity() || delegate.position() >= delegate.size()) {
					// Fast calls (neglect buffer); the emptied buffer no longer matches the delegate
					buffer.limit(0);
					// Bytes already copied from the buffer are still counted if the delegate is at
					// its end, so -1 is returned only when nothing at all was read.
					int read = delegate.read(dst);
					//noinspection SimplifiableIfStatement
					if (read == -1) {
						// Wait a moment! This is not the EOF
						return additional == 0 ? -1 : additional;
					}
					return read + additional;
				} else {
					// Refill the buffer and try again
					refill();
					int read = read(dst);
					if (read == -1) {
						return additional == 0 ? -1 : additional;
					}
					return additional + read;
				}
			}
		}

		int read = delegate.read(dst);
		if (read == -1) {
			// Wait a moment! This is not the EOF
			return additional == 0 ? -1 : additional;
		}
		return read + additional;
	}

	@Override
	public long readLong(int nBytes, boolean unsigned) throws IOException {
		// Widths 3, 5, 6 and 7 are rejected; with unsigned set, 4 bytes of all ones give
		// 4294967295 instead of -1.
		switch (nBytes) {
			case 0:
				return 0L;
			case 4: {
				int i = readInt();
				return unsigned ? (i & UNSIGNED_INT_MASK) : i;
			}
			case 8:
				return readLong();
			case 2:
				return unsigned ? readUnsignedShort() : readShort();
			case 1:
				return unsigned ? readUnsignedByte() : readByte();
			default:
				throw new UnsupportedOperationException("Cannot read a long of byte length " + nBytes);
		}
	}

	@Override
	public int skipBytes(int nBytes) throws IOException {
		if (nBytes < 0) {
			return 0;
		}

		// Example: with size 100 and position 90, skipping 20 moves to 110 and returns 10, the
		// bytes that actually existed.
		long oldPosition = position();
		long newPosition = oldPosition + nBytes;
		position(newPosition);

		return newPosition > delegate.size() ? (int) (delegate.size() - oldPosition) : nBytes;
	}

	@Override
	public boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	@Override
	public byte readByte() throws IOException {
		ensureBuffer(1);
		return buffer.get();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return readByte() & 0xff;
	}

	@Override
	public short readShort() throws IOException {
		ensureBuffer(2);
		return buffer.getShort();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xffff;
	}

	@Override
	public char readChar() throws IOException {
		// The char is read as two bytes through readUnsignedShort, so it is never sign-extended.
		return (char) readUnsignedShort();
	}

	@Override
	public int readInt() throws IOException {
		ensureBuffer(4);
		return buffer.getInt();
	}

	@Override
	public long readLong() throws IOException {
		ensureBuffer(8);
		return buffer.getLong();
	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	@Override
	public long position() throws IOException {
		// Example: a delegate at 8192 with 100 unread buffered bytes gives a logical position of
		// 8092.
		return delegate.position() - buffer.remaining();
	}

	@Override
	public BufferedInChannel position(long newPosition) throws IOException {
		long currentPosition = position();
		if (currentPosition == newPosition) {
			return this;
		}

		// Example: buffer position 10, limit 50 and logical position 1000; a target of 1020 gives
		// buffer position 30 with no I/O, and backward moves within the buffer work the same way.
		long newBufferPos = buffer.position() + (newPosition - currentPosition);
		if (0L <= newBufferPos && newBufferPos < buffer.limit()) {
			buffer.position((int) newBufferPos);
			return this;
		}

		// Not in buffer, so reset the buffer
		delegate.position(newPosition);
		// At or past the end nothing can be prefetched, so the buffer is emptied; otherwise it is
		// refilled from the new position and flipped back to read mode.
		if (newPosition >= delegate.size()) {
			buffer.limit(0);
		} else {
			buffer.clear();
			read(buffer);
			buffer.flip();
		}
		return this;
	}

	@Override
	public long size() throws IOException {
		return delegate.size();
	}

	/**
	 * Might position the stream randomly.
	 */
	@Override
	public BufferedInChannel truncate(long size) throws IOException {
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
		delegate.close();
	}

	private void refill() throws IOException {
		// compact keeps the unread bytes at the front and switches to write mode, so read(buffer)
		// appends delegate bytes after them; flip returns the buffer to read mode.
		buffer.compact();
		if (read(buffer) == -1) {
			throw new EOFException("cannot refill buffer");
		}
		buffer.flip();
	}

	private void ensureBuffer(int nBytes) throws IOException {
		// Refills until enough bytes are buffered, so nBytes must not exceed the buffer capacity.
		while (buffer.remaining() < nBytes) {
			refill();
		}
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		throw new UnsupportedOperationException("not implemented; read mode");
	}

	@Override
	public String readUTF() throws IOException {
		throw new UnsupportedOperationException("not implemented");
	}

	@Override
	public String readLine() throws IOException {
		throw new UnsupportedOperationException("not implemented");
	}

	/**
	 * @param minBytes at least this bytes
	 * @return a buffer that contains at least {@code minBytes} remaining bytes
	 * @throws IOException read IO exception occurs
	 */
	@Override
	public ByteBuffer next(int minBytes) throws IOException {
		// Requests larger than the internal buffer get a fresh buffer of exactly minBytes in the
		// same byte order. Otherwise the internal buffer itself is returned, so whatever the
		// caller consumes from it advances this channel's position.
		if (minBytes > buffer.capacity()) {
			// use external byte buffer
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(minBytes);
			byteBuffer.order(buffer.order());
			readFully(byteBuffer);
			byteBuffer.flip();

			return byteBuffer;
		}

		ensureBuffer(minBytes);
		return buffer;
	}

}
