package com.solrevex.hdf5.file;

import com.solrevex.hdf5.message.data.DataType;
import com.solrevex.hdf5.message.data.DefaultDataType;
import com.solrevex.hdf5.metadata.GlobalHeap;

/**
 * Describes how one column of a table is stored: its name, type and role, the HDF5 datatype of its values and the
 * storage type. Numeric columns are stored as 64-bit floats unless a subclass chooses otherwise.
 */
public abstract class ColumnDescriptor {

	/**
	 * How the values of a column are laid out in the file.
	 */
	public enum StorageType {
		/** one data set of numbers */
		NUMERIC,
		/** numbers and a second data set with additional values, such as nanoseconds */
		NUMERIC_WITH_ADDITIONAL,
		/** indices into a dictionary data set */
		STRING_DICTIONARY,
		/** indices into a dictionary held in an attribute of the column */
		STRING_TINY_DICTIONARY,
		/** the strings themselves */
		STRING_RAW;

		public boolean isNumeric() {
			return this == NUMERIC || this == NUMERIC_WITH_ADDITIONAL;
		}

		public boolean isDictionary() {
			return this == STRING_DICTIONARY || this == STRING_TINY_DICTIONARY;
		}
	}

	private final String name;
	private final Hdf5ColumnType columnType;
	private final Hdf5ColumnRole role;

	protected DataType dataType = DefaultDataType.FLOAT64;
	protected StorageType storageType = StorageType.NUMERIC;

	/**
	 * @param role
	 * 		the special role of the column, or {@code null} for a regular column
	 */
	protected ColumnDescriptor(final String name, final Hdf5ColumnType columnType, final Hdf5ColumnRole role) {
		this.name = name;
		this.columnType = columnType;
		this.role = role;
	}

	public String getName() {
		return name;
	}

	public Hdf5ColumnType getColumnType() {
		return columnType;
	}

	public Hdf5ColumnRole getRole() {
		return role;
	}

	public DataType getDataType() {
		return dataType;
	}

	public StorageType getStorageType() {
		return storageType;
	}

	/**
	 * @return whether strings are stored with a fixed length rather than in the global heap; numbers always are
	 */
	public boolean useFixedLength() {
		return true;
	}

	/**
	 * @return the length in bytes of fixed-length strings, 0 for numbers
	 */
	public int getMaxStringLength() {
		return 0;
	}

	/**
	 * @return the string standing for a missing value, {@code null} for numbers
	 */
	public String getMissingRepresentation() {
		return null;
	}

	/**
	 * Puts the strings of a variable-length column into the global heap. Numbers have none.
	 */
	public void registerVarLengths(GlobalHeap<String> heap) {
	}
}
