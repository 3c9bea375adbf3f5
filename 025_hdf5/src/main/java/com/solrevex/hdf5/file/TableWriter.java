/*
 * Writes a table of columns as an HDF5 file, laying out all metadata before any column values. The
 * second write method builds a data set for each column, plus a dictionary data set for
 * dictionary-encoded strings, an additional data set for numeric columns with an extra part, and
 * an annotations data set, while variable-length strings are collected in a global heap.
 * calculateSizes then fixes every header, dictionary, annotation and heap address. Output follows
 * that same order: superblock, root group header, data set headers, annotations, global heap, then
 * the column data, whose values subclasses supply through the abstract write methods.
 */
package com.solrevex.hdf5.file;

import com.solrevex.hdf5.BufferedOutChannel;
import com.solrevex.hdf5.CustomDataOutput;
import com.solrevex.hdf5.SeekableDataOutputByteChannel;
import com.solrevex.hdf5.WriterUtilities;
import com.solrevex.hdf5.message.data.DefaultDataType;
import com.solrevex.hdf5.metadata.GlobalHeap;
import com.solrevex.hdf5.metadata.ObjectHeaderV2;
import com.solrevex.hdf5.metadata.SuperBlock;

import java.io.IOException;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;

public abstract class TableWriter {

	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_ROLE = "role";
	public static final String ATTRIBUTE_TYPE = "type";
	public static final String ATTRIBUTE_DICTIONARY = "dictionary";
	public static final String ATTRIBUTE_POSITVE_INDEX = "positive_index";
	public static final String ATTRIBUTE_MISSING = "missing";
	public static final String ATTRIBUTE_ADDITIONAL = "additional";
	public static final String ATTRIBUTE_ROWS = "rows";
	public static final String ATTRIBUTE_COLUMNS = "columns";

	/**
	 * Data set link names are built from these prefixes and the column index, so column 0 links as
	 * "a0", its dictionary as "d0" and its additional part as "a0a".
	 */
	public static final String COLUMN_LINK_PREFIX = "a";
	public static final String DICTIONARY_LINK_PREFIX = "d";
	public static final String ANNOTATIONS = "annotations";
	private static final String ADDITIONAL_COLUMN_SUFFIX = "a";

	/**
	 * Represents whether this writer will write exclusively super-block and metadata or also the actual contents.
	 */
	private boolean isNullDataSpace;

	/**
	 * Defaults to writing column contents as well as metadata.
	 */
	protected TableWriter() {
		this(false);
	}

	protected TableWriter(final boolean isNullDataSpace) {
		this.isNullDataSpace = isNullDataSpace;
	}

	/**
	 * @see TableWriter#isNullDataSpace
	 */
	public boolean isNullDataSpace() {
		return isNullDataSpace;
	}


	public void write(final ColumnDescriptor[] columnDescriptors, final Map<String, String> annotations, final int rowCount,
					  final Map<String, Pair<Class<?>, Object>> additionalRootAttributes, final Path path) throws IOException {
		// The file is created or truncated, and writes go through a 64 KiB (64 << 10 bytes)
		// buffer; both channels are closed when the delegate returns or throws.
		try (SeekableByteChannel channel = Files.newByteChannel(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE); BufferedOutChannel outChannel = new BufferedOutChannel(channel, 64 << 10)) {
			write(columnDescriptors, annotations, rowCount, additionalRootAttributes, outChannel);
		}
	}


	public void write(final ColumnDescriptor[] columnDescriptors, final Map<String, String> annotations, final int rowCount,
					  final Map<String, Pair<Class<?>, Object>> additionalRootAttributes,
					  final BufferedOutChannel outChannel) throws IOException {


		// Variable-length strings must be registered here before any data set is built, because
		// the data sets are created with this heap.
		GlobalHeap<String> globalHeap = new GlobalHeap<>(WriterUtilities::utf8Length, WriterUtilities::writeUtf8Bytes);
		// Preprocess and obtain data sets and data types
		final Map<String, DataSet> datasets = new LinkedHashMap<>();
		// Insertion order in the LinkedHashMap is relied on later: calculateSizes and the header
		// loop walk the values in this order, taking one extra entry right after a column for its
		// dictionary or additional set, with annotations always last.
		for (int i = 0; i < columnDescriptors.length; i++) {
			if (!columnDescriptors[i].useFixedLength()) {
				columnDescriptors[i].registerVarLengths(globalHeap);
			}
			final ColumnDescriptor info = columnDescriptors[i];
			// The isNullDataSpace flag is passed on so the data set can describe rows without any
			// content being written.
			datasets.put(COLUMN_LINK_PREFIX + i, dataSetFromColumnInfo(info, rowCount, isNullDataSpace, globalHeap));
			if (info.getStorageType() == ColumnDescriptor.StorageType.STRING_DICTIONARY) {
				datasets.put(DICTIONARY_LINK_PREFIX + i, dictionaryFromColumnInfo(info));
			} else if (info.getStorageType() == ColumnDescriptor.StorageType.NUMERIC_WITH_ADDITIONAL) {
				datasets.put(COLUMN_LINK_PREFIX + i + ADDITIONAL_COLUMN_SUFFIX, additionalDataSetFromColumnInfo(info, rowCount, isNullDataSpace));
			}
		}
		if (annotations != null && !annotations.isEmpty()) {
			datasets.put(ANNOTATIONS, dataSetFromAnnotations(annotations));
		}

		// Create the root group linking all data sets
		final Group rootGroup = Group.tableRootGroup(datasets,
				rowCount,
				columnDescriptors.length, additionalRootAttributes);

		// The root header is built once so its size can be measured and the same instance can be
		// written later; child addresses are filled into the root group by calculateSizes before
		// writeHeader is called.
		final ObjectHeaderV2 rootGroupHeader = rootGroup.getHeader(false, false);

		// Calculate positions of metadata and data
		final long[] sizes = calculateSizes(columnDescriptors, globalHeap, datasets, rootGroup, rootGroupHeader.getTotalSize());
		// sizes[0] is where metadata and the global heap end, which is where the column values
		// begin; adding the column data size gives the file end recorded in the superblock.
		long dataStart = sizes[0];
		final long totalSize = dataStart + sizes[1];

		// write the superblock
		SuperBlock.create(totalSize).writeWithHash(outChannel);

		// write the rootGroupHeader
		rootGroup.writeHeader(rootGroupHeader, outChannel);

		// write the other metaData
		Iterator<DataSet> dataIterator = datasets.values().iterator();
		// Each data address is set before that header is built, because the header carries it;
		// addresses advance in writeData's order, so each column's values, and then its additional
		// part, land where they are declared.
		for (final ColumnDescriptor info : columnDescriptors) {
			final DataSet set = dataIterator.next();
			set.setDataAddress(dataStart);
			dataStart += set.getDataSize();
			set.writeHeader(set.getHeader(false, false), outChannel);
			// Dictionary values are written directly after the dictionary header, matching
			// calculateSizes, which puts the dictionary data address right after that header.
			if (info.getStorageType() == ColumnDescriptor.StorageType.STRING_DICTIONARY && info instanceof StringColumnDescriptor) {
				DataSet dictionary = dataIterator.next();
				dictionary.writeHeader(dictionary.getHeader(false, false), outChannel);
				((StringColumnDescriptor) info).writeDictionaryData(globalHeap, outChannel);
			} else if (info.getStorageType() == ColumnDescriptor.StorageType.NUMERIC_WITH_ADDITIONAL) {
				// The additional values take the next slot after the main column values, which
				// matches writeNumericData writing the main values first and the additional part
				// next.
				DataSet additionalSet = dataIterator.next();
				additionalSet.setDataAddress(dataStart);
				dataStart += additionalSet.getDataSize();
				additionalSet.writeHeader(additionalSet.getHeader(false, false), outChannel);
			}
		}
		if (annotations != null && !annotations.isEmpty()) {
			writeAnnotations(annotations.entrySet(), dataIterator.next(), outChannel);
		}

		// write global heap
		globalHeap.writeHeaps(outChannel);
		// write data
		if (!isNullDataSpace) {
			// With a null data space only the metadata and heap are written and the file ends at
			// sizes[0].
			writeData(columnDescriptors, globalHeap, outChannel);
		}

		// Flushing here is needed because the buffered channel may still hold the last block.
		outChannel.flush();
	}


	/**
	 * These factory hooks let subclasses build the data sets differently; the defaults delegate to
	 * the DataSet factories.
	 */
	protected DataSet dataSetFromColumnInfo(ColumnDescriptor info, int rowCount, boolean isNullDataSpace, GlobalHeap<String> globalHeap) {
		return DataSet.fromColumnInfo(info, rowCount, isNullDataSpace, globalHeap);
	}

	protected DataSet dictionaryFromColumnInfo(ColumnDescriptor info) {
		return DataSet.dictionaryFromColumnInfo(info);
	}

	protected DataSet additionalDataSetFromColumnInfo(ColumnDescriptor info, int rowCount, boolean isNullDataSpace) {
		return DataSet.additionalFromColumnInfo(info, rowCount, isNullDataSpace);
	}

	protected DataSet dataSetFromAnnotations(final Map<String, String> annotations) {
		return DataSet.fromPairs(annotations);
	}


	private void writeAnnotations(final Set<Map.Entry<String, String>> annotations, final DataSet set,
								  final BufferedOutChannel outChannel) throws IOException {
		set.writeHeader(set.getHeader(false, false), outChannel);
		// Key and value get equal fixed-width slots, so the width is the data size split into 2 *
		// n strings; for example 240 bytes for 3 annotations gives 40 bytes per string. The caller
		// only comes here with a non-empty map, so n is never zero.
		int maxLength = (int) (set.getDataSize() / 2 / annotations.size());
		for (Map.Entry<String, String> annotation : annotations) {
			writeFixedLengthString(annotation.getKey(), maxLength, outChannel);
			writeFixedLengthString(annotation.getValue(), maxLength, outChannel);
		}
	}

	private long[] calculateSizes(final ColumnDescriptor[] columnDescriptors, final GlobalHeap<String> globalHeap, final Map<String, DataSet> datasets, final Group rootGroup, final long rootGroupHeaderSize) {
		// Addresses are assigned cumulatively from the end of the superblock; column data is not
		// placed here but summed separately into columnDataSize, because it goes after the global
		// heap.
		long totalSize = SuperBlock.SIZE;
		totalSize += rootGroupHeaderSize;
		long columnDataSize = 0L;
		Iterator<Map.Entry<String, DataSet>> datasetIt = datasets.entrySet().iterator();
		for (final ColumnDescriptor info : columnDescriptors) {
			Map.Entry<String, DataSet> datasetEntry = datasetIt.next();
			// set address space and include in root's group message
			rootGroup.setChildAddress(datasetEntry.getKey(), totalSize);
			DataSet dataSet = datasetEntry.getValue();
			totalSize += dataSet.getHeader(false, false).getTotalSize();
			columnDataSize += dataSet.getDataSize();
			if (info.getStorageType() == ColumnDescriptor.StorageType.STRING_DICTIONARY) {
				Map.Entry<String, DataSet> dictionarySetEntry = datasetIt.next();
				// The column's dictionary attribute points at the dictionary header, which starts
				// at the current offset.
				dataSet.setReferenceAddress(totalSize, ATTRIBUTE_DICTIONARY);
				rootGroup.setChildAddress(dictionarySetEntry.getKey(), totalSize);
				DataSet dictionarySet = dictionarySetEntry.getValue();
				totalSize += dictionarySet.getHeader(false, false).getTotalSize();
				// Unlike column values, dictionary values sit inline right after their header and
				// count toward the metadata size.
				dictionarySet.setDataAddress(totalSize);
				totalSize += dictionarySet.getDataSize();

			} else if (info.getStorageType() == ColumnDescriptor.StorageType.NUMERIC_WITH_ADDITIONAL) {
				Map.Entry<String, DataSet> additionalSetEntry = datasetIt.next();
				// Only the additional header is placed in the metadata region; its values are
				// added to columnDataSize and follow the main column values.
				dataSet.setReferenceAddress(totalSize, ATTRIBUTE_ADDITIONAL);
				rootGroup.setChildAddress(additionalSetEntry.getKey(), totalSize);
				DataSet additionalSet = additionalSetEntry.getValue();
				totalSize += additionalSet.getHeader(false, false).getTotalSize();
				columnDataSize += additionalSet.getDataSize();
			}
		}
		// in case there are annotations left
		if (datasetIt.hasNext()) {
			Map.Entry<String, DataSet> datasetEntry = datasetIt.next();
			// set address space and include in root's group message
			rootGroup.setChildAddress(datasetEntry.getKey(), totalSize);
			DataSet dataSet = datasetEntry.getValue();
			totalSize += dataSet.getHeader(false, false).getTotalSize();
			dataSet.setDataAddress(totalSize);
			totalSize += dataSet.getDataSize();
		}
		// The global heap comes after all metadata, so column data starts at the returned first
		// element.
		globalHeap.setFirstHeapAddress(totalSize);
		totalSize += globalHeap.totalHeapSize();
		// Example: if metadata and heap end at 4096 and the columns hold 8000 bytes, the result is
		// {4096, 8000} and the file is 12096 bytes long.
		return new long[]{totalSize, columnDataSize};
	}

	private void writeData(ColumnDescriptor[] columnDescriptors, GlobalHeap<String> globalHeap, final SeekableDataOutputByteChannel channel) throws IOException {
		// The branch order decides the byte order of the data region and must match the address
		// order assigned in write.
		for (final ColumnDescriptor columnDescriptor : columnDescriptors) {
			if (columnDescriptor.getStorageType().isNumeric()) {
				writeNumericData(channel, columnDescriptor);
			} else if (columnDescriptor.getStorageType().isDictionary()) {
				writeCategoryData(columnDescriptor, channel);
			} else if (columnDescriptor.useFixedLength()) {
				writeFixedLengthStrings(columnDescriptor, channel);
			} else {
				writeVarLengthStrings(columnDescriptor, globalHeap, channel);
			}
		}
	}

	private void writeNumericData(SeekableDataOutputByteChannel channel, ColumnDescriptor columnDescriptor) throws IOException {
		// FIXED64 is the type NumericColumnDescriptor assigns to time and date_time columns, so
		// these are written as longs and the rest as doubles.
		if (columnDescriptor.getDataType() == DefaultDataType.FIXED64) {
			writeLongData(columnDescriptor, channel);
		} else {
			writeDoubleData(columnDescriptor, channel);
		}
		// The additional part is written right after the main values, at the address the header
		// loop reserved for it.
		if (columnDescriptor.getStorageType() == ColumnDescriptor.StorageType.NUMERIC_WITH_ADDITIONAL) {
			if (columnDescriptor instanceof NumericColumnDescriptor) {
				writeAdditionalData((NumericColumnDescriptor) columnDescriptor, channel);
			}
		}
	}

	/**
	 * Write the actual numeric data when not using the {@link DefaultDataType#FIXED64} data type.
	 *
	 */
	protected abstract void writeDoubleData(final ColumnDescriptor attribute, final SeekableDataOutputByteChannel channel) throws IOException;

	/**
	 * Write the actual data when using a {@link DefaultDataType#FIXED64} data type.
	 *
	 */
	protected abstract void writeLongData(final ColumnDescriptor attribute, final SeekableDataOutputByteChannel channel) throws IOException;

	/**
	 * Write the additional data when using the {@code numeric_with_additional} storage type.
	 *
	 */
	protected abstract void writeAdditionalData(NumericColumnDescriptor columnDescriptor, final SeekableDataOutputByteChannel channel) throws IOException;

	/**
	 * Write the actual data when using a dictionary storage type.
	 *
	 * @see ColumnDescriptor.StorageType#STRING_DICTIONARY
	 */
	protected abstract void writeCategoryData(final ColumnDescriptor attribute, final SeekableDataOutputByteChannel channel) throws IOException;

	/**
	 * Write the actual data of variable length strings.
	 *
	 */
	protected abstract void writeVarLengthStrings(final ColumnDescriptor attribute, GlobalHeap<String> heap, final SeekableDataOutputByteChannel channel) throws IOException;

	protected static void writeVarLengthString(final String value, GlobalHeap<String> heap, CustomDataOutput channel) throws IOException {
		// Writes a reference to a string already collected into the heap during
		// registerVarLengths.
		heap.writeReference(value, channel);
	}

	/**
	 * Write the actual data of fixed length strings.
	 *
	 */
	protected abstract void writeFixedLengthStrings(final ColumnDescriptor attribute, final SeekableDataOutputByteChannel channel) throws IOException;

	protected static void writeFixedLengthString(final String value, final int maxLength, CustomDataOutput channel) throws IOException {
		// The string's UTF-8 bytes are padded with null bytes to maxLength; for example "abc" in
		// an 8-byte slot writes 3 bytes and 5 nulls.
		channel.writeNulls(maxLength - WriterUtilities.writeUtf8Bytes(value, channel));
	}


}
