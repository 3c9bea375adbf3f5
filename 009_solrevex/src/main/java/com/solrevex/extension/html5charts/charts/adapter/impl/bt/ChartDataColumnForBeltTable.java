package com.solrevex.extension.html5charts.charts.adapter.impl.bt;

import com.solrevex.belt.column.Column;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ColumnStatistics;
import com.solrevex.charts.data.DataType;
import com.solrevex.tools.belt.BeltTools;

import java.lang.ref.WeakReference;

/**
 * Adapts a {@link IOTable} column to be used as data source for charts.
 * 
 * 
 */
class ChartDataColumnForBeltTable implements ChartDataColumn {

	/** A structure for statistical information. */
	private ColumnStatistics columnStatistics;

	/** The name. */
	private String name;

	/** Flag indicating whether this is a special role column or not. */
	private boolean special;

	/**
	 * The original table column, held as a weak reference.
	 */
	private WeakReference<Column> columnWeakReference;

	/**
	 * Instantiates a new belt table column data adapter.
	 *
	 * @param table
	 * 		the table this column belongs to
	 * @param name
	 * 		the column name
	 * @param column
	 * 		the original column
	 * @param special
	 * 		special flag
	 */
	ChartDataColumnForBeltTable(ChartDataForBeltTable table, String name, Column column, boolean special) {
		this.name = name;
		this.columnStatistics = new ColumnStatisticsForBeltTable(table, this);
		// A weak reference, so this adapter does not keep the table column alive. Every accessor
		// below checks it and falls back once the column is collected.
		this.columnWeakReference = new WeakReference<Column>(column);
		this.special = special;
	}

	@Override
	public DataType getDataType() {
		Column column = columnWeakReference.get();
		if (column != null) {
			// Numeric and date types get their own data types. All other types, including advanced
			// ones, are treated as nominal.
			switch (column.type().id()) {
				case REAL:
				case INTEGER_53_BIT:
					return DataType.NUMERICAL;
				case DATE_TIME:
				case TIME:
					return DataType.DATE_TIME;
				default:
					return DataType.NOMINAL;

			}
		}
		// Once the column is collected, the type is reported as numerical.
		return DataType.NUMERICAL;

	}

	@Override
	public String getName() {
		Column column = columnWeakReference.get();
		// Once the column is collected, the name becomes "-".
		return column != null ? name : "-";
	}

	@Override
	public boolean isNominal() {
		Column column = columnWeakReference.get();
		// Advanced types count as nominal, which matches the NOMINAL default in getDataType.
		return column != null && (column.type().id() == Column.TypeId.NOMINAL || BeltTools.isAdvanced(column.type()));
	}

	@Override
	public boolean isNumerical() {
		Column column = columnWeakReference.get();
		return column != null && (column.type().id() == Column.TypeId.INTEGER_53_BIT || column.type().id() == Column.TypeId.REAL);
	}

	@Override
	public boolean isDateTime() {
		Column column = columnWeakReference.get();
		return column != null && (column.type().id() == Column.TypeId.DATE_TIME || column.type().id() == Column.TypeId.TIME);
	}

	@Override
	public boolean isSpecial() {
		// Once the column is collected, the column is no longer reported as special.
		return columnWeakReference.get() != null && special;
	}

	@Override
	public ColumnStatistics getStatistics() {
		return columnStatistics;
	}

	/**
	 * Returns the table column, can be null if the garbage collector already got the values
	 *
	 * @return the column
	 */
	Column getColumn() {
		return columnWeakReference.get();
	}
}
