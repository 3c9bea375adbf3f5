package com.solrevex.hdf5.file;

import com.solrevex.hdf5.message.data.DataType;
import com.solrevex.hdf5.message.data.DefaultDataType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes integer/real/time/date_time attributes. Time and date_time columns use {@link DefaultDataType#FIXED64}.
 * Date time columns that contain nanosecond precision store these additional bytes with a 32bit fixed-point data
 * type.
 */
public class NumericColumnDescriptor extends ColumnDescriptor {

	private static Set<Hdf5ColumnType> allowedTypes =
			new HashSet<>(Arrays.asList(Hdf5ColumnType.INTEGER, Hdf5ColumnType.REAL, Hdf5ColumnType.TIME, Hdf5ColumnType.DATE_TIME));
	private final DataType additionalType;

	public NumericColumnDescriptor(final String name, final Hdf5ColumnType columnType, final Hdf5ColumnRole role) {
		this(name, columnType, role, null);
	}

	public NumericColumnDescriptor(final String name, final Hdf5ColumnType columnType, final Hdf5ColumnRole role,
								   final DataType additionalType) {
		super(name, columnType, role);
		// Only INTEGER, REAL, TIME and DATE_TIME pass this check; any other type throws
		// IllegalArgumentException.
		checkCompatible(columnType);
		if (columnType == Hdf5ColumnType.TIME || columnType == Hdf5ColumnType.DATE_TIME) {
			// TIME and DATE_TIME are always stored as 64-bit integers. The other numeric types
			// keep the data type the superclass set.
			dataType = DefaultDataType.FIXED64;
		}
		this.additionalType = additionalType;
		// Any non-null additional type makes TableWriter create a second data set for this column,
		// under the column key with an "a" suffix.
		if (additionalType != null) {
			storageType = StorageType.NUMERIC_WITH_ADDITIONAL;
		}
	}

	private void checkCompatible(final Hdf5ColumnType columnType) {
		if (!allowedTypes.contains(columnType)) {
			throw new IllegalArgumentException("column type " + columnType + " not allowed for numeric column info");
		}
	}

	public DataType getAdditionalType() {
		return additionalType;
	}

	/**
	 * Creates a date_time column, optionally with an additional 32bit part for nanoseconds.
	 */
	public static NumericColumnDescriptor createDateTime(final String name, final Hdf5ColumnRole role,
														 final boolean withNanoseconds) {
		// The nanosecond part is written as a 32-bit value next to the 64-bit date_time value.
		return new NumericColumnDescriptor(name, Hdf5ColumnType.DATE_TIME, role, withNanoseconds ? DefaultDataType.FIXED32 : null);
	}

}
