/*
 * Converts the cells of one positioned belt row into display strings and doubles for charts. Each
 * call looks up the column by name in the parent adapter's weakly held table; if the table, row or
 * column is missing, the result is "?" or NaN. Date-time cells become epoch milliseconds, and
 * time-of-day cells become the milliseconds of that time on 1970-01-01 in the preferred time zone.
 * Other cells are read numerically only when their type allows it.
 */
package com.solrevex.extension.html5charts.charts.adapter.impl.bt;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.column.Column;
import com.solrevex.belt.column.ColumnType;
import com.solrevex.belt.reader.MixedRow;
import com.solrevex.belt.table.BeltConverter;
import com.solrevex.belt.table.LegacyType;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ChartDataRow;
import com.solrevex.tools.Tools;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Date;
import java.util.Objects;

/**
 * Adapts a {@link IOTable} row to be used as data source for charts
 *
 */
class ChartDataRowForBeltTable implements ChartDataRow {

	/**
	 * Text returned for any cell with no value or no backing table.
	 */
	private static final String MISSING_VALUE = "?";

	private static final double SECONDS_TO_MILLIS = 1000.0;

	/**
	 * Divisor that turns nanoseconds into milliseconds.
	 */
	private static final double MILLIS_TO_NANOS = 1000000.0;

	/**
	 * 1970-01-01, the date on which time-of-day values are placed to become an instant.
	 */
	private static final LocalDate EPOCH = LocalDate.ofEpochDay(0);

	/**
	 * The row
	 */
	private MixedRow row;

	/** The adapter. */
	private ChartDataForBeltTable adapter;

	/**
	 * Instantiates a new {@link ChartDataRowForBeltTable} object.
	 *
	 * @param row
	 * 		The row to adapt.
	 * @param adapter
	 * 		The parent {@link ChartDataForBeltTable adapter} object.
	 */
	ChartDataRowForBeltTable(MixedRow row, ChartDataForBeltTable adapter) {
		this.row = row;
		this.adapter = adapter;
	}

	@Override
	public String getValueAsString(ChartDataColumn column) {
		// Numerical columns go through getValue, so a NaN cell prints as the missing marker
		// instead of "NaN".
		if (column != null && column.isNumerical()) {

			double val = getValue(column);
			if (Double.isNaN(val)) {
				return MISSING_VALUE;
			} else {
				return Tools.formatIntegerIfPossible(val);
			}

		} else {
			IOTable table = adapter.getBeltTable();
			if (row != null && column != null && table != null) {
				String name = column.getName();
				int index = table.getTable().index(name);

				if (table.getTable().column(index).type().id()== Column.TypeId.DATE_TIME){
					Instant instant = row.getObject(index,Instant.class);
					if (instant == null) {
						return MISSING_VALUE;
					} else {
							// LegacyType metadata chooses the format: DATE prints the date only,
							// TIME prints the time only, and anything else, including no metadata,
							// uses the explicit full pattern.
							LegacyType legacyType = table.getTable().getFirstMetaData(name,LegacyType.class);
							if (legacyType == LegacyType.DATE) {
								return Tools.formatDate(from(instant));
							} else if (legacyType == LegacyType.TIME) {
								return Tools.formatTime(from(instant));
							} else {
								return Tools.formatDateTime(from(instant),"dd/MM/yyyy HH:mm:ss aa zzz");
							}

					}
				} else if (table.getTable().column(index).type().id()== Column.TypeId.TIME) {
					LocalTime time = row.getObject(index, LocalTime.class);
					if (time == null)
						return MISSING_VALUE;
					else {
						return Tools.formatLocalTime(time);
					}
				} else {
					// Other cell types use the object's string form, with a null cell printed as
					// "?".
					return Objects.toString(row.getObject(index), MISSING_VALUE);
				}

			} else {
				return MISSING_VALUE;
			}
		}
	}

	@Override
	public double getValue(ChartDataColumn column) {
		IOTable table = adapter.getBeltTable();
		if (row != null && column != null && table != null) {
			String name = column.getName();
			int index = table.getTable().index(name);
			ColumnType<?> columnType = table.getTable().column(index).type();
			if (columnType.id() == Column.TypeId.DATE_TIME) {
				Instant instant = row.getObject(index, Instant.class);
				if (instant == null)
					return Double.NaN;
				else {
					// Example: an instant 1 second plus 500,000,000 nanos after the epoch gives
					// 1000 + 500 = 1500.0 ms.
					return instant.getEpochSecond() * SECONDS_TO_MILLIS + instant.getNano() / MILLIS_TO_NANOS;
				}
			} else if (columnType.id() == Column.TypeId.TIME) {
				LocalTime localTime = row.getObject(index, LocalTime.class);
				if (localTime == null) {
					return Double.NaN;
				} else {
					// Example: 01:00 with preferred zone UTC gives 3,600,000 ms, but with a zone
					// at UTC+1 it gives 0, because 01:00 local is midnight UTC.
					return BeltConverter.toEpochMilli(localTime.atDate(EPOCH).atZone(Tools.getPreferredTimeZone().toZoneId()).toInstant());
				}
			} else {
				// Types that are not numeric-readable, such as nominal columns, fall through to
				// NaN.
				if (columnType.hasCapability(Column.Capability.NUMERIC_READABLE)) {
					return row.getNumeric(index);
				}
			}
		}
		return Double.NaN;
	}

	/**
	 * Truncates the epoch milliseconds to a long for the Date-based Tools formatters.
	 */
	private static Date from(Instant instant) {
		return new Date((long) BeltConverter.toEpochMilli(instant));
	}

}
