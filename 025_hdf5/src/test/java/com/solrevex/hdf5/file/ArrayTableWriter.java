/*
 * Serves a table's data to the TableWriter write hooks from two maps that a test fills before
 * writing. Each hook looks up its column, casts the stored array to the type it expects and writes
 * one element per row, in array order.
 */
package com.solrevex.hdf5.file;

import com.solrevex.hdf5.SeekableDataOutputByteChannel;
import com.solrevex.hdf5.metadata.GlobalHeap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the values it holds: double[], long[] or String[] per column (null strings are missing), int[] for the
 * additional nanoseconds.
 */
class ArrayTableWriter extends TableWriter {

	/**
	 * Each array's element type must match the hook that reads its column, or the cast there
	 * throws ClassCastException.
	 */
	final Map<ColumnDescriptor, Object> values = new HashMap<>();
	final Map<ColumnDescriptor, int[]> nanos = new HashMap<>();

	ArrayTableWriter(boolean isNullDataSpace) {
		super(isNullDataSpace);
	}

	@Override
	protected void writeDoubleData(ColumnDescriptor attribute, SeekableDataOutputByteChannel channel) throws IOException {
		for (double value : (double[]) values.get(attribute)) {
			channel.writeDouble(value);
		}
	}

	@Override
	protected void writeLongData(ColumnDescriptor attribute, SeekableDataOutputByteChannel channel) throws IOException {
		for (long value : (long[]) values.get(attribute)) {
			channel.writeLong(value);
		}
	}

	@Override
	protected void writeAdditionalData(NumericColumnDescriptor columnDescriptor, SeekableDataOutputByteChannel channel) throws IOException {
		for (int value : nanos.get(columnDescriptor)) {
			channel.writeInt(value);
		}
	}

	@Override
	protected void writeCategoryData(ColumnDescriptor attribute, SeekableDataOutputByteChannel channel) throws IOException {
		// The copy gives each value its dictionary position: with red, green, blue, "blue" is
		// written as 2 + 1 = 3 and null as 0. A value not in the dictionary also gives -1 + 1 = 0.
		List<String> dictionary = new ArrayList<>(((StringColumnDescriptor) attribute).getDictionaryValues());
		for (String value : (String[]) values.get(attribute)) {
			// index 0 is the missing representation, values count from 1
			channel.writeLong(value == null ? 0 : dictionary.indexOf(value) + 1, attribute.getDataType().getSize());
		}
	}

	@Override
	protected void writeVarLengthStrings(ColumnDescriptor attribute, GlobalHeap<String> heap, SeekableDataOutputByteChannel channel) throws IOException {
		for (String value : (String[]) values.get(attribute)) {
			writeVarLengthString(value == null ? attribute.getMissingRepresentation() : value, heap, channel);
		}
	}

	@Override
	protected void writeFixedLengthStrings(ColumnDescriptor attribute, SeekableDataOutputByteChannel channel) throws IOException {
		for (String value : (String[]) values.get(attribute)) {
			// Null entries are written as the column's missing representation, at the column's
			// maximum string length.
			writeFixedLengthString(value == null ? attribute.getMissingRepresentation() : value, attribute.getMaxStringLength(), channel);
		}
	}
}
