package com.solrevex.hdf5.metadata;

import com.solrevex.hdf5.BufferedOutChannel;
import com.solrevex.hdf5.CustomDataOutput;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Global heap for variable-length data. Collected objects are placed into collections of at most 64 KiB (a larger
 * object gets a collection of its own); an object collected twice is stored once. The collections are written back
 * to back from the first heap address on, and elements refer to their objects by collection address and index.
 *
 * @param <T>
 * 		the type of the objects
 */
public class GlobalHeap<T> {

	/** Size of a collection header: signature, version, reserved bytes and collection size. */
	public static final int GCOL_OVERHEAD = 16;

	private static final byte[] SIGNATURE = "GCOL".getBytes(StandardCharsets.US_ASCII);
	private static final int OBJECT_HEADER = 16;
	private static final long COLLECTION_SIZE = 1 << 16;

	/**
	 * Writes the bytes of an object.
	 */
	public interface ObjectWriter<T> {
		void write(T value, CustomDataOutput output) throws IOException;
	}

	private final ToIntFunction<T> length;
	private final ObjectWriter<T> writer;
	/** object to its collection and its index within that collection */
	private final Map<T, int[]> objects = new HashMap<>();
	private final List<List<T>> collections = new ArrayList<>();
	private final List<Long> collectionSizes = new ArrayList<>();
	private long[] addresses;

	/**
	 * @param length
	 * 		the length of an object in bytes
	 * @param writer
	 * 		writes an object, exactly length bytes
	 */
	public GlobalHeap(ToIntFunction<T> length, ObjectWriter<T> writer) {
		this.length = length;
		this.writer = writer;
	}

	public void collect(Collection<T> values) {
		for (T value : values) {
			if (objects.containsKey(value)) {
				continue;
			}
			long size = objectSize(value);
			int last = collections.size() - 1;
			if (last < 0 || collectionSizes.get(last) + size > COLLECTION_SIZE) {
				collections.add(new ArrayList<>());
				collectionSizes.add((long) GCOL_OVERHEAD);
				last++;
			}
			List<T> collection = collections.get(last);
			collection.add(value);
			collectionSizes.set(last, collectionSizes.get(last) + size);
			// index 0 stands for free space, so objects count from 1
			objects.put(value, new int[]{last, collection.size()});
		}
	}

	private long objectSize(T value) {
		return OBJECT_HEADER + ((length.applyAsInt(value) + 7) & ~7L);
	}

	/**
	 * Writes the reference to a collected object: its length, the address of its collection and its index.
	 */
	public void writeReference(T value, CustomDataOutput output) throws IOException {
		int[] position = objects.get(value);
		output.writeInt(length.applyAsInt(value));
		output.writeLong(addresses[position[0]]);
		output.writeInt(position[1]);
	}

	public void setFirstHeapAddress(long address) {
		addresses = new long[collections.size()];
		for (int i = 0; i < addresses.length; i++) {
			addresses[i] = address;
			address += collectionSizes.get(i);
		}
	}

	public long totalHeapSize() {
		long size = 0;
		for (long collectionSize : collectionSizes) {
			size += collectionSize;
		}
		return size;
	}

	public void writeHeaps(BufferedOutChannel output) throws IOException {
		for (int i = 0; i < collections.size(); i++) {
			output.write(SIGNATURE);
			output.writeByte(1);
			output.writeNulls(3);
			output.writeLong(collectionSizes.get(i));
			int index = 1;
			for (T value : collections.get(i)) {
				int objectLength = length.applyAsInt(value);
				output.writeShort(index++);
				// reference count and reserved bytes
				output.writeNulls(6);
				output.writeLong(objectLength);
				writer.write(value, output);
				output.writeNulls((8 - (objectLength & 7)) & 7);
			}
		}
	}
}
