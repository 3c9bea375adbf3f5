/*
 * Computes distinct-value counts for one belt table column on demand, reading the column through
 * its weakly held chart column. Missing count, minimum, maximum and mean are reported as 0.
 * distinctNominalCountNotAbove may stop scanning early, and it stores the count only after a
 * complete scan. Both count methods return that stored count before doing any other work.
 */
package com.solrevex.extension.html5charts.charts.adapter.impl.bt;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.reader.ObjectReader;
import com.solrevex.belt.reader.Readers;
import com.solrevex.charts.data.ColumnStatistics;
import com.solrevex.tools.belt.BeltTools;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Provides statistical information characterizing a {@link IOTable} column.
 *
 */
class ColumnStatisticsForBeltTable implements ColumnStatistics {
	/**
	 * Fraction of the table height during which a scan may stop as soon as the limit is passed.
	 */
	private static final double FULL_SCAN_THRESHOLD = 0.5;

	/**
	 * The adapter
	 */
	private ChartDataForBeltTable adapter;

	/**
	 * The column
	 */
	private ChartDataColumnForBeltTable column;

	/**
	 * The distinct nominal value count
	 */
	private Integer distinctNominalValueCount;

	/**
	 * Instantiates a new belt statistics object.
	 *
	 * @param table
	 * 		the table, not {@code null}
	 * @param column
	 * 		the column, not {@code null}
	 */
	ColumnStatisticsForBeltTable(ChartDataForBeltTable table, ChartDataColumnForBeltTable column) {
		this.adapter = table;
		this.column = column;
	}

	@Override
	public int getMissingCount() {
		return 0;
	}

	@Override
	public int getDistinctNominalValueCount() {
		if (distinctNominalValueCount != null) {
			return distinctNominalValueCount;
		}

		Column column = this.column.getColumn();
		if (column != null) {
			// Categorical columns answer from their dictionary size, without reading values.
			if (column.type().category() == Column.Category.CATEGORICAL) {
				return column.getDictionary().size();
			} else if (BeltTools.isAdvanced(column.type())) {
				// Advanced types are counted by a full scan of non-null values.
				Set<Object> countSet = new HashSet<>();
				ObjectReader<Object> reader = Readers.objectReader(column, Object.class);
				while (reader.hasRemaining()) {
					Object val = reader.read();
					if (val != null) {
						countSet.add(val);
					}
				}
				return countSet.size();
			} else {
				throw new UnsupportedOperationException("Cannot get nominal values, column "
						+ this.column.getName() + " is of type " + this.column.getDataType().toString().toLowerCase(Locale.ENGLISH));
			}
		} else {
			// A collected column counts as zero distinct values.
			return 0;
		}

	}

	@Override
	public boolean distinctNominalCountNotAbove(int value) {
		if (distinctNominalValueCount != null) {
			return distinctNominalValueCount <= value;
		}

		Column attribute = column.getColumn();
		// A column that is not advanced and whose count is within the limit answers true without
		// scanning values.
		if (attribute != null && !BeltTools.isAdvanced(attribute.type()) && getDistinctNominalValueCount() <= value) {
			return true;
		}

		IOTable table = adapter.getBeltTable();
		// For nominal columns, this point is reached only when the dictionary size exceeded the
		// limit, so the actual non-null values are counted.
		if (table != null && attribute != null && (attribute.type().id() == Column.TypeId.NOMINAL || BeltTools.isAdvanced(attribute.type()))) {
			// Example: height 10 gives a countdown of 5; with value 2, a third distinct value
			// found within the first five reads returns false at once, and a later one lets the
			// scan finish and cache the count.
			int fullScanCountDown = (int) (FULL_SCAN_THRESHOLD * table.getTable().height());
			Set<Object> countSet = new HashSet<>();
			ObjectReader<Object> reader = Readers.objectReader(attribute, Object.class);
			while (reader.hasRemaining()) {
				Object val = reader.read();
				if (val != null) {
					countSet.add(val);
				}

				// The countdown is decremented on every read because it is evaluated first, so
				// early exit is possible only in the first half.
				if (fullScanCountDown-- > 0 && countSet.size() > value) {
					return false;
				}
			}
			// Cached only here, after a complete scan, so an early false never stores a partial
			// count.
			distinctNominalValueCount = countSet.size();
			return distinctNominalValueCount <= value;
		} else {
			// Reached when the table or column has been collected or the type is neither nominal
			// nor advanced; a collected column counts as 0, so any value of at least 0 gives true.
			return getDistinctNominalValueCount() <= value;
		}
	}

	@Override
	public double getMinValue() {
		return 0;
	}

	@Override
	public double getMaxValue() {
		return 0;
	}

	@Override
	public double getMeanValue() {
		return 0;
	}
}
