package com.solrevex.hdf5.file;

import com.solrevex.hdf5.CustomDataOutput;
import com.solrevex.hdf5.WriterUtilities;
import com.solrevex.hdf5.message.AttributeMsgV3;
import com.solrevex.hdf5.message.data.DefaultDataType;
import com.solrevex.hdf5.message.data.FixedStringType;
import com.solrevex.hdf5.metadata.GlobalHeap;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Describes a nominal column with all possible determined values.
 *
 */
public class StringColumnDescriptor extends ColumnDescriptor {

	private static final Set<StorageType> STRING_STORAGE_TYPES = new HashSet<>(
			Arrays.asList(StorageType.STRING_DICTIONARY, StorageType.STRING_RAW, StorageType.STRING_TINY_DICTIONARY));

	/**
	 * Below this number the {@link StorageType#STRING_DICTIONARY} becomes the only viable option
	 */
	private static final int MINIMUM_DICTIONARY_SIZE = 126;

	/**
	 * If more than 75% of total values are unique then we opt for {@link StorageType#STRING_RAW}
	 */
	private static final double MAXIMUM_DICTIONARY_THRESHOLD = 0.75;
	private static final String MISSING_REPRESENTATION = " NULL";

	// factor by which the fixed length space may exceed the estimated global heap space
	private static final int HEURISTIC_FACTOR = 10;

	private boolean useFixedLength;

	private int maxDictionaryEntryLength;

	private String missingRepresentation;

	private Collection<String> dictionaryValues;


	/**
	 * For nominal/string dictionary attributes this stores the unique dictionaries.
	 *
	 * @param columnType
	 * 		must be {@link Hdf5ColumnType#NOMINAL}
	 * @param storageType
	 * 		one of the string storage types {@link #STRING_STORAGE_TYPES}
	 * @param useFixedLength
	 * 		set to {@code true} when all values should be written to fixed-length strings.
	 */
	public StringColumnDescriptor(final String name, final Hdf5ColumnType columnType, final Hdf5ColumnRole role, Collection<String> dictionary,
								  final Predicate<String> containedInDictionary, final StorageType storageType, final boolean useFixedLength) {
		super(name, columnType, role);
		checkCompatible(columnType);
		checkStringStorageType(storageType, useFixedLength);
		this.storageType = storageType;
		dictionaryValues = dictionary;
		dataType = DefaultDataType.FIXED32;
		final int dictionarySize = dictionary.size();

		// This must run before useFixedLength or calculateMaxLength, because both start from the
		// length of the missing representation.
		missingRepresentation = calculateMissingRepresentation(containedInDictionary);
		if (useFixedLength) {
			// This constructor only records the longest entry. It does not weigh fixed-length
			// strings against heap storage.
			maxDictionaryEntryLength = calculateMaxLength(dictionary);
			this.useFixedLength = true;
		}
		// Raw strings are stored either as fixed-width strings of the longest entry or as
		// variable-length UTF-8 references. Every other string storage type stores an integer
		// index.
		if (storageType == StorageType.STRING_RAW) {
			dataType = useFixedLength ? FixedStringType.getStringType(maxDictionaryEntryLength) : DefaultDataType.VLEN_UTF8_STRING;
		} else if (storageType == StorageType.STRING_TINY_DICTIONARY) {
			dataType = DefaultDataType.FIXED8;
		} else if (dictionarySize < 127) {
			dataType = DefaultDataType.FIXED8;
		} else if (dictionarySize < 32767) {
			dataType = DefaultDataType.FIXED16;
		}
	}

	/**
	 * For nominal/string dictionary attributes this stores the unique dictionaries.
	 *
	 * @param columnType
	 * 		must be {@link Hdf5ColumnType#NOMINAL}
	 * @param numberOfRows
	 * 		total number of rows of associated table. Used to determine whether a dictionary encoding is useful.
	 */
	public StringColumnDescriptor(final String name, final Hdf5ColumnType columnType, final Hdf5ColumnRole role, Collection<String> dictionary,
								  final Predicate<String> containedInDictionary, final int numberOfRows) {
		super(name, columnType, role);
		checkCompatible(columnType);
		dictionaryValues = dictionary;
		dataType = DefaultDataType.FIXED32;
		storageType = StorageType.STRING_DICTIONARY;
		final int dictionarySize = dictionary.size();

		missingRepresentation = calculateMissingRepresentation(containedInDictionary);
		// This also sets maxDictionaryEntryLength, which the raw branch below uses for the fixed
		// string width.
		useFixedLength = useFixedLength(dictionary);

		// Raw storage is used only when the row count is known, there are more than 126 distinct
		// values, and they exceed 75% of the rows. With 1000 rows, 800 values give raw storage,
		// while 700 values keep a FIXED16 dictionary.
		if (numberOfRows >= 0 && dictionarySize > MINIMUM_DICTIONARY_SIZE && dictionarySize > MAXIMUM_DICTIONARY_THRESHOLD * numberOfRows) {
			storageType = StorageType.STRING_RAW;
			dataType = useFixedLength ? FixedStringType.getStringType(maxDictionaryEntryLength) : DefaultDataType.VLEN_UTF8_STRING;
		} else if (dictionarySize <= 2) {
			dataType = DefaultDataType.FIXED8;
			storageType = StorageType.STRING_TINY_DICTIONARY;
			AttributeMsgV3 tinyDictionary = DataSet.createTinyDictionaryMessage(this);
			// fall back to a separate dictionary data set if the attribute gets too large for the header
			if (tinyDictionary.getUncheckedRawSize() > 65520) {
				// The index width stays FIXED8 after this fallback.
				storageType = StorageType.STRING_DICTIONARY;
			}
		} else if (dictionarySize < 127) {
			dataType = DefaultDataType.FIXED8;
		} else if (dictionarySize < 32767) {
			dataType = DefaultDataType.FIXED16;
		}
	}
	
	private void checkCompatible(final Hdf5ColumnType columnType) {
		if (Hdf5ColumnType.NOMINAL != columnType) {
			throw new IllegalArgumentException("not a column type for String values: " + columnType);
		}
	}

	private void checkStringStorageType(final StorageType storageType, final boolean useFixedLength) {
		if (!STRING_STORAGE_TYPES.contains(storageType)) {
			throw new IllegalArgumentException("not a string storage type: " + storageType);
		}
		// A tiny dictionary requires fixed-length strings.
		if (storageType == StorageType.STRING_TINY_DICTIONARY && !useFixedLength) {
			throw new IllegalArgumentException("tiny dictionary only supported with fixed length");
		}
	}

	/**
	 * Determines whether fixed length strings are more economical than variable length strings stored in the
	 * global heap. Also records the maximum entry length.
	 *  @param dictionary
	 *            the values from the dictionary
	 *
	 */
	protected boolean useFixedLength(final Collection<String> dictionary) {
		int maxLength = missingRepresentation.length();
		final int n = dictionary.size();

		long sumOfEightLengths = WriterUtilities.utf8LengthToEight(missingRepresentation);
		for (final String value : dictionary) {
			// Null and empty values add nothing to the length sum or the maximum.
			if (value == null || value.isEmpty()) {
				continue;
			}
			// A value ending in a zero byte cannot be told apart from zero padding in a
			// fixed-width string, so the global heap is used. maxDictionaryEntryLength is left
			// unset on this path.
			if (value.charAt(value.length() - 1) == '\0') {
				// ends with \0 or some multi-byte construct ending with \0 byte
				return false;
			}
			final int length = WriterUtilities.utf8Length(value);
			if (length > maxLength) {
				maxLength = length;
			}
			// length padded to a multiple of eight
			sumOfEightLengths += length + ((8 - (length & 7)) & 7);
		}

		// Addition binds tighter than the shift, so this equals (n + 1) / 2. For example, n = 9
		// gives 5 heap collections.
		final int gcolCount = (n + 1 << 15) / 65536;
		maxDictionaryEntryLength = maxLength;
		// calculate the needed global heap space approx
		long globalHeapSpace = (GlobalHeap.GCOL_OVERHEAD) * gcolCount + 32 * n + sumOfEightLengths;
		// Fixed length wins unless it needs more than ten times the estimated heap space. For
		// example, 100 values of at most 20 bytes need 2000 bytes, which is under 10 × (3200 +
		// ...). The long cast keeps the product from overflowing int.
		return (long) maxLength * n <= globalHeapSpace * HEURISTIC_FACTOR;
	}

	protected int calculateMaxLength(final Collection<String> dictionary) {
		int maxLength = missingRepresentation.length();
		// find maximum utf-8 length
		for (final String value : dictionary) {
			final int length = WriterUtilities.utf8Length(value);
			if (length > maxLength) {
				maxLength = length;
			}
		}
		return maxLength;
	}

	private String calculateMissingRepresentation(final Predicate<String> inverseMapping) {
		String missingRepresentation = MISSING_REPRESENTATION;
		// Spaces are prepended until the result is not a dictionary value, for example " NULL",
		// then "  NULL".
		while (inverseMapping.test(missingRepresentation)) {
			missingRepresentation = (char) 32 + missingRepresentation;
		}
		return missingRepresentation;
	}

	@Override
	public boolean useFixedLength() {
		return useFixedLength;
	}

	@Override
	public int getMaxStringLength() {
		return maxDictionaryEntryLength;
	}

	@Override
	public void registerVarLengths(GlobalHeap<String> heap) {
		// The missing representation is registered before the values, in the same order
		// writeDictionaryData writes them.
		if (getDictionaryValues() != null) {
			heap.collect(Collections.singleton(getMissingRepresentation()));
			heap.collect(getDictionaryValues());
		}
	}

	public int getDictionarySize() {
		return dictionaryValues.size();
	}

	public Collection<String> getDictionaryValues() {
		return dictionaryValues;
	}

	@Override
	public String getMissingRepresentation() {
		return missingRepresentation;
	}

	public void writeDictionaryData(final GlobalHeap<String> heap, final CustomDataOutput output) throws IOException {
		GlobalHeap.ObjectWriter<String> writer;
		if (useFixedLength) {
			// Each entry is padded with zero bytes up to the longest entry's UTF-8 length.
			writer = (value, out) -> out.writeNulls(maxDictionaryEntryLength - WriterUtilities.writeUtf8Bytes(value, out));
		} else {
			writer = heap::writeReference;
		}
		// The missing representation is always written first, ahead of the values in iteration
		// order.
		writer.write(getMissingRepresentation(), output);
		for (String value : getDictionaryValues()) {
			writer.write(value, output);
		}
	}
}
