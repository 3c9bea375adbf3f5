package com.solrevex.hdf5;

import java.nio.ByteBuffer;

/**
 * An implementation of JenkinsHash, added by {@code length} bytes, adapted for HDF5.
 *
 */
public class ContinousCheckSum {

	public static final int INIT_CONST = 0xdeadbeef;

	/** Expected count of bytes to hash */
	private final long length;
	private final long threshold;

	/** Currently seen bytes */
	private int pos;
	/** Index of the current subhash */
	private int hPos;
	/** Subhash results */
	private int[] helper = new int[3];

	/**
	 * Data is hashed in 12-byte blocks. threshold marks the end of the last block that gets
	 * mixStd, and the remaining 1 to 12 bytes go to mixFinal. E.g. length 30 gives 24, length 24
	 * gives 12, and 12 or less gives 0.
	 */
	public ContinousCheckSum(long length) {
		this.length = length;
		int rest = (int) (length % 12);
		if (length > 12) {
			if (rest == 0) {
				threshold = length - 12;
			} else {
				// -(-L % 12) => L + -(L % 12) = L - rest
				threshold = length - rest;
			}
		} else {
			threshold = 0;
		}

		hPos = 0;
		pos = 0;
		// Each word starts at INIT_CONST plus the length truncated to int.
		helper[0] = helper[1] = helper[2] = INIT_CONST + (int) length;
	}

	/**
	 * Updates this CheckSum. No further effect occurs, after all following elements have
	 * been seen
	 *
	 * @param bytes the bytes to check
	 */
	public void addBytes(byte... bytes) {
		// With length 0 nothing is ever added, and hash returns the unmixed start value.
		if (pos >= length) return;

		for (byte b : bytes) {
			if (addByte(b)) {
				return;
			}
		}
	}

	/**
	 * Updates this checksum using all available bytes in the buffer. No further effect occurs,
	 * after all following elements have been seen.
	 *
	 * @param buffer the bytes to check
	 */
	public void addBytes(ByteBuffer buffer) {
		if (pos >= length) return;

		int oldPos = buffer.position();
		while (buffer.hasRemaining()) {
			byte b = buffer.get();
			if (addByte(b)) {
				break;
			}
		}
		// The position is restored so the same bytes can still be written afterwards.
		buffer.position(oldPos);
	}

	public void addShort(int s) {
		addBytes((byte) (s & 0xff), (byte) ((s >>> 8) & 0xff));
	}

	public void addInt(int i) {
		addBytes((byte) (i & 0xff), (byte) ((i >>> 8) & 0xff), (byte) ((i >>> 16) & 0xff),
				(byte) ((i >>> 24) & 0xff));
	}

	public void addLong(long l) {
		addBytes((byte) (l & 0xff), (byte) ((l >>> 8) & 0xff), (byte) ((l >>> 16) & 0xff),
				(byte) ((l >>> 24) & 0xff), (byte) ((l >>> 32) & 0xff), (byte) ((l >>> 40) & 0xff),
				(byte) ((l >>> 48) & 0xff), (byte) ((l >>> 56) & 0xff));
	}

	public int hash() {
		// Zero until all length bytes were seen.
		return pos < length ? 0 : helper[2];
	}

	private boolean addByte(byte b) {
		// Bytes fill each 32-bit word little-endian: offset k in the word lands in bits 8k to
		// 8k+7.
		helper[hPos] += (b & 0xff) << ((pos & 0x3) << 3);
		pos++;
		if ((pos & 0x3) == 0) {
			hPos++;
			if (hPos == 3) {
				hPos = 0;
				// Have we reached a full hash?
				if (pos <= threshold) {
					mixStd();
				}
			}
		}

		if (pos == length) {
			mixFinal();
			return true;
		} else {
			return false;
		}
	}

	private int rotate(int x, int n) {
		// Left rotation; n must lie between 1 and 31.
		return x << n ^ x >>> (32 - n);
	}

	private void mixStd() {
		helper[0] -= helper[2];
		helper[0] ^= rotate(helper[2], 4);
		helper[2] += helper[1];
		helper[1] -= helper[0];
		helper[1] ^= rotate(helper[0], 6);
		helper[0] += helper[2];
		helper[2] -= helper[1];
		helper[2] ^= rotate(helper[1], 8);
		helper[1] += helper[0];
		helper[0] -= helper[2];
		helper[0] ^= rotate(helper[2], 16);
		helper[2] += helper[1];
		helper[1] -= helper[0];
		helper[1] ^= rotate(helper[0], 19);
		helper[0] += helper[2];
		helper[2] -= helper[1];
		helper[2] ^= rotate(helper[1], 4);
		helper[1] += helper[0];
	}

	private void mixFinal() {
		helper[2] ^= helper[1];
		helper[2] -= rotate(helper[1], 14);
		helper[0] ^= helper[2];
		helper[0] -= rotate(helper[2], 11);
		helper[1] ^= helper[0];
		helper[1] -= rotate(helper[0], 25);
		helper[2] ^= helper[1];
		helper[2] -= rotate(helper[1], 16);
		helper[0] ^= helper[2];
		helper[0] -= rotate(helper[2], 4);
		helper[1] ^= helper[0];
		helper[1] -= rotate(helper[0], 14);
		helper[2] ^= helper[1];
		helper[2] -= rotate(helper[1], 24);
	}
}
