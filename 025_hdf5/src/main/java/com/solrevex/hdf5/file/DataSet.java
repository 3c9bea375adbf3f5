package com.solrevex.hdf5.file;

import com.solrevex.hdf5.BufferedOutChannel;
import com.solrevex.hdf5.WriterUtilities;
import com.solrevex.hdf5.message.AttributeMsgV3;
import com.solrevex.hdf5.message.data.DataType;
import com.solrevex.hdf5.message.data.DefaultDataType;
import com.solrevex.hdf5.message.data.FixedStringType;
import com.solrevex.hdf5.metadata.GlobalHeap;
import com.solrevex.hdf5.metadata.ObjectHeaderV2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A data set with contiguous storage and its attributes. A column's data set has the attributes {@code name},
 * {@code type}, {@code role} (unless regular) and, for nominal columns, {@code missing} (the string standing for a
 * missing value), {@code positive_index} and {@code dictionary}. A dictionary holds the missing representation at
 * index 0 and the values from index 1 on, so the stored indices of values are positive. The {@code dictionary} and
 * {@code additional} attributes of a column refer to the data sets holding the dictionary or the additional values.
 */
public class DataSet {

	private final DataType dataType;
	/** {@code null} for the null dataspace */
	private final long[] dimensions;
	private final List<AttributeMsgV3> attributes = new ArrayList<>();
	/** attribute name to the address it refers to */
	private final Map<String, Long> references = new HashMap<>();
	private long dataAddress = ObjectHeaderV2.UNDEFINED_ADDRESS;

	private DataSet(DataType dataType, long[] dimensions) {
		this.dataType = dataType;
		this.dimensions = dimensions;
	}

	public static DataSet fromColumnInfo(ColumnDescriptor info, int rowCount, boolean isNullDataSpace, GlobalHeap<String> globalHeap) {
		DataSet set = new DataSet(info.getDataType(), isNullDataSpace ? null : new long[]{rowCount});
		set.addString(TableWriter.ATTRIBUTE_NAME, info.getName());
		set.addString(TableWriter.ATTRIBUTE_TYPE, info.getColumnType().name().toLowerCase(Locale.ROOT));
		if (info.getRole() != null) {
			set.addString(TableWriter.ATTRIBUTE_ROLE, info.getRole().name().toLowerCase(Locale.ROOT));
		}
		if (info.getMissingRepresentation() != null) {
			set.addString(TableWriter.ATTRIBUTE_MISSING, info.getMissingRepresentation());
		}
		if (info.getStorageType().isDictionary()) {
			set.attributes.add(AttributeMsgV3.of(TableWriter.ATTRIBUTE_POSITVE_INDEX, Byte.class, (byte) 1));
		}
		if (info.getStorageType() == ColumnDescriptor.StorageType.STRING_TINY_DICTIONARY) {
			set.attributes.add(createTinyDictionaryMessage((StringColumnDescriptor) info, globalHeap));
		} else if (info.getStorageType() == ColumnDescriptor.StorageType.STRING_DICTIONARY) {
			set.addReference(TableWriter.ATTRIBUTE_DICTIONARY);
		} else if (info.getStorageType() == ColumnDescriptor.StorageType.NUMERIC_WITH_ADDITIONAL) {
			set.addReference(TableWriter.ATTRIBUTE_ADDITIONAL);
		}
		return set;
	}

	/**
	 * The dictionary of a {@link StringColumnDescriptor}: the missing representation, then the values.
	 */
	public static DataSet dictionaryFromColumnInfo(ColumnDescriptor info) {
		StringColumnDescriptor descriptor = (StringColumnDescriptor) info;
		return new DataSet(dictionaryType(descriptor), new long[]{descriptor.getDictionarySize() + 1L});
	}

	/**
	 * The additional values of a {@link NumericColumnDescriptor}, one per row.
	 */
	public static DataSet additionalFromColumnInfo(ColumnDescriptor info, int rowCount, boolean isNullDataSpace) {
		return new DataSet(((NumericColumnDescriptor) info).getAdditionalType(), isNullDataSpace ? null : new long[]{rowCount});
	}

	/**
	 * A table of two columns, key and value, with one row per pair; all strings have the length of the longest.
	 */
	public static DataSet fromPairs(Map<String, String> pairs) {
		int maxLength = 1;
		for (Map.Entry<String, String> pair : pairs.entrySet()) {
			maxLength = Math.max(maxLength, Math.max(WriterUtilities.utf8Length(pair.getKey()), WriterUtilities.utf8Length(pair.getValue())));
		}
		return new DataSet(FixedStringType.getStringType(maxLength), new long[]{pairs.size(), 2});
	}

	/**
	 * The {@code dictionary} attribute that holds a small dictionary in the column's header.
	 */
	public static AttributeMsgV3 createTinyDictionaryMessage(StringColumnDescriptor info) {
		return createTinyDictionaryMessage(info, null);
	}

	private static AttributeMsgV3 createTinyDictionaryMessage(StringColumnDescriptor info, GlobalHeap<String> globalHeap) {
		return new AttributeMsgV3(TableWriter.ATTRIBUTE_DICTIONARY, dictionaryType(info), new long[]{info.getDictionarySize() + 1L},
				output -> info.writeDictionaryData(globalHeap, output));
	}

	private static DataType dictionaryType(StringColumnDescriptor info) {
		return info.useFixedLength() ? FixedStringType.getStringType(info.getMaxStringLength()) : DefaultDataType.VLEN_UTF8_STRING;
	}

	private void addString(String name, String value) {
		attributes.add(AttributeMsgV3.of(name, String.class, value));
	}

	private void addReference(String name) {
		references.put(name, ObjectHeaderV2.UNDEFINED_ADDRESS);
		attributes.add(new AttributeMsgV3(name, DefaultDataType.OBJECT_REFERENCE, new long[0], output -> output.writeLong(references.get(name))));
	}

	/**
	 * Sets the address of the object header that the reference attribute of that name points to.
	 */
	public void setReferenceAddress(long address, String attributeName) {
		references.put(attributeName, address);
	}

	public void setDataAddress(long dataAddress) {
		this.dataAddress = dataAddress;
	}

	public long getDataSize() {
		if (dimensions == null) {
			return 0;
		}
		long size = dataType.getSize();
		for (long dimension : dimensions) {
			size *= dimension;
		}
		return size;
	}

	/**
	 * @see ObjectHeaderV2#ObjectHeaderV2(List, boolean, boolean)
	 */
	public ObjectHeaderV2 getHeader(boolean storeTimes, boolean trackCreationOrder) {
		List<ObjectHeaderV2.Message> messages = new ArrayList<>();
		messages.add(ObjectHeaderV2.dataspace(dimensions));
		messages.add(ObjectHeaderV2.datatype(dataType));
		// layout version 3, contiguous: address and size; empty data has no address
		messages.add(ObjectHeaderV2.message(ObjectHeaderV2.LAYOUT, 18, output -> {
			output.writeByte(3);
			output.writeByte(1);
			output.writeLong(getDataSize() == 0 ? ObjectHeaderV2.UNDEFINED_ADDRESS : dataAddress);
			output.writeLong(getDataSize());
		}));
		messages.addAll(attributes);
		return new ObjectHeaderV2(messages, storeTimes, trackCreationOrder);
	}

	public void writeHeader(ObjectHeaderV2 header, BufferedOutChannel outChannel) throws IOException {
		header.write(outChannel);
	}
}
