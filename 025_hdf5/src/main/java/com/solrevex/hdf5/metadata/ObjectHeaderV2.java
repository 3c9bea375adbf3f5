package com.solrevex.hdf5.metadata;

import com.solrevex.hdf5.BufferedChecksumChannel;
import com.solrevex.hdf5.BufferedOutChannel;
import com.solrevex.hdf5.CustomDataOutput;
import com.solrevex.hdf5.message.data.DataType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Object header of version 2 in one chunk, ended by a checksum. Its messages are written as they are at write time,
 * so addresses set after the header was created are included.
 */
public class ObjectHeaderV2 {

	public static final int DATASPACE = 0x01;
	public static final int LINK_INFO = 0x02;
	public static final int DATATYPE = 0x03;
	public static final int LINK = 0x06;
	public static final int LAYOUT = 0x08;
	public static final int GROUP_INFO = 0x0A;
	public static final int ATTRIBUTE = 0x0C;

	/** The undefined address: all bits set. */
	public static final long UNDEFINED_ADDRESS = -1L;

	private static final byte[] SIGNATURE = "OHDR".getBytes(StandardCharsets.US_ASCII);
	private static final int FLAG_ATTRIBUTE_ORDER_TRACKED = 0x04;
	private static final int FLAG_TIMES_STORED = 0x20;

	/** Writes the body of a message. */
	public interface Body {
		void write(CustomDataOutput output) throws IOException;
	}

	/** A header message: its type, the size of its body and the body. */
	public interface Message extends Body {
		int getType();

		int getSize();
	}

	private final List<? extends Message> messages;
	private final boolean storeTimes;
	private final boolean trackCreationOrder;
	private final long chunkSize;
	private final int chunkSizeBytes;

	/**
	 * @param storeTimes
	 * 		whether access, modification, change and birth times are stored (all set to the time of writing)
	 * @param trackCreationOrder
	 * 		whether each message carries its creation order
	 */
	public ObjectHeaderV2(List<? extends Message> messages, boolean storeTimes, boolean trackCreationOrder) {
		this.messages = messages;
		this.storeTimes = storeTimes;
		this.trackCreationOrder = trackCreationOrder;
		long size = 0;
		for (Message message : messages) {
			size += (trackCreationOrder ? 6 : 4) + message.getSize();
		}
		chunkSize = size;
		chunkSizeBytes = size < 1 << 8 ? 1 : size < 1 << 16 ? 2 : size < 1L << 32 ? 4 : 8;
	}

	/** Size of the header from its signature to its checksum, both included. */
	public long getTotalSize() {
		return SIGNATURE.length + 2 + (storeTimes ? 16 : 0) + chunkSizeBytes + chunkSize + 4;
	}

	public void write(BufferedOutChannel output) throws IOException {
		BufferedChecksumChannel channel = new BufferedChecksumChannel(output, getTotalSize() - 4);
		channel.write(SIGNATURE);
		channel.writeByte(2);
		// the lowest two bits give the width of the chunk size: 1, 2, 4 or 8 bytes
		int flags = Integer.numberOfTrailingZeros(chunkSizeBytes);
		channel.writeByte(flags | (trackCreationOrder ? FLAG_ATTRIBUTE_ORDER_TRACKED : 0) | (storeTimes ? FLAG_TIMES_STORED : 0));
		if (storeTimes) {
			int now = (int) (System.currentTimeMillis() / 1000);
			for (int i = 0; i < 4; i++) {
				channel.writeInt(now);
			}
		}
		channel.writeLong(chunkSize, chunkSizeBytes);
		int order = 0;
		for (Message message : messages) {
			channel.writeByte(message.getType());
			channel.writeShort(message.getSize());
			channel.writeByte(0);
			if (trackCreationOrder) {
				channel.writeShort(order++);
			}
			message.write(channel);
		}
		channel.finishChecksum();
	}

	public static Message message(int type, int size, Body body) {
		return new Message() {
			@Override
			public int getType() {
				return type;
			}

			@Override
			public int getSize() {
				return size;
			}

			@Override
			public void write(CustomDataOutput output) throws IOException {
				body.write(output);
			}
		};
	}

	/**
	 * A dataspace message of version 2.
	 *
	 * @param dimensions
	 * 		the dimension sizes of a simple dataspace, an empty array for a scalar, {@code null} for the null dataspace
	 */
	public static Message dataspace(long[] dimensions) {
		int rank = dimensions == null ? 0 : dimensions.length;
		// type 0 is scalar, 1 simple and 2 null
		int type = dimensions == null ? 2 : rank == 0 ? 0 : 1;
		return message(DATASPACE, 4 + 8 * rank, output -> {
			output.writeByte(2);
			output.writeByte(rank);
			output.writeByte(0);
			output.writeByte(type);
			for (int i = 0; i < rank; i++) {
				output.writeLong(dimensions[i]);
			}
		});
	}

	public static Message datatype(DataType dataType) {
		return message(DATATYPE, dataType.getMessageSize(), dataType::writeMessage);
	}
}
