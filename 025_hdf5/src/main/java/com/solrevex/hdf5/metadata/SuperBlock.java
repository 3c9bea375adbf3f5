package com.solrevex.hdf5.metadata;

import com.solrevex.hdf5.BufferedChecksumChannel;
import com.solrevex.hdf5.BufferedOutChannel;

import java.io.IOException;

/**
 * Superblock of version 2 with 8-byte offsets and lengths: 48 bytes at the start of the file, ended by a checksum.
 * The root group header follows it directly.
 */
public final class SuperBlock {

	public static final int SIZE = 48;

	private static final byte[] SIGNATURE = {(byte) 0x89, 'H', 'D', 'F', '\r', '\n', 0x1a, '\n'};

	private final long eofAddress;

	private SuperBlock(long eofAddress) {
		this.eofAddress = eofAddress;
	}

	/**
	 * @param eofAddress
	 * 		the size of the file
	 */
	public static SuperBlock create(long eofAddress) {
		return new SuperBlock(eofAddress);
	}

	public void writeWithHash(BufferedOutChannel output) throws IOException {
		BufferedChecksumChannel channel = new BufferedChecksumChannel(output, SIZE - 4);
		channel.write(SIGNATURE);
		// version, size of offsets, size of lengths, file consistency flags
		channel.write(new byte[]{2, 8, 8, 0});
		// base address and superblock extension address
		channel.writeLong(0);
		channel.writeLong(ObjectHeaderV2.UNDEFINED_ADDRESS);
		channel.writeLong(eofAddress);
		// root group object header
		channel.writeLong(SIZE);
		channel.finishChecksum();
	}
}
