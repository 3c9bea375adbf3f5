package com.solrevex.extension.html5charts.charts.adapter.impl.bt;

import com.solrevex.adaption.belt.IOTable;
import com.solrevex.belt.reader.MixedRowReader;
import com.solrevex.belt.reader.SmallReaders;
import com.solrevex.belt.util.ColumnRole;
import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ChartDataRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapts a {@link IOTable} to be used as data source for charts.
 *
 */
public class ChartDataForBeltTable implements ChartData {

	/**
	 * The belt table
	 */
	private WeakReference<IOTable> tableWeakReference;

	/** A map that maps column names to belt columns. */
	private Map<String, ChartDataColumn> columnMap;

	/**
	 * Instantiates a new belt table data adapter.
	 *
	 * @param table
	 * 		the table
	 */
	public ChartDataForBeltTable(IOTable table) {
		// The table is checked before the weak reference is created. Null input fails here instead
		// of turning into an adapter that looks collected.
		if (table == null) {
			throw new IllegalArgumentException("table must not be null!");
		}
		// A weak reference, so the chart does not keep the table alive. Every accessor returns
		// null, 0 or empty once it is collected.
		this.tableWeakReference = new WeakReference<IOTable>(table);
		initAdapter(table);
	}

	@Override
	public String getName() {
		IOTable table = tableWeakReference.get();
		return table != null ? table.getName() : null;
	}

	@Override
	public String getSource() {
		IOTable table = tableWeakReference.get();
		return table != null ? table.getSource() : null;
	}

	@Override
	public int size() {
		IOTable table = tableWeakReference.get();
		// The table height is cast to int for the ChartData interface.
		return table != null ? (int) table.getTable().height() : 0;
	}

	@Override
	public List<ChartDataColumn> getAllColumns() {
		// A copy is returned, so callers cannot change the column map.
		return tableWeakReference.get() != null ? new ArrayList<>(columnMap.values()) : Collections.emptyList();
	}

	@Override
	public ChartDataColumn getIDColumn() {
		return getSpecialColumn(ColumnRole.ID);
	}

	@Override
	public ChartDataColumn getLabelColumn() {
		return getSpecialColumn(ColumnRole.LABEL);
	}

	/**
	 * Returns the first special column that has the given {@link ColumnRole}, or {@code null} if none exists.
	 *
	 * @param role
	 * 		the role
	 * @return the special column or {@code null}
	 */
	private ChartDataColumn getSpecialColumn(ColumnRole role) {
		IOTable table = tableWeakReference.get();
		if (table == null) {
			return null;
		}
		// If several columns have the role, only the first label is used.
		List<String> columns = table.getTable().select().withMetaData(role).labels();
		if (columns.isEmpty()) {
			return null;
		}
		return getColumn(columns.get(0));
	}

	@Override
	public ChartDataColumn getColumn(String columnName) {
		IOTable table = tableWeakReference.get();
		// The map still holds its entries after collection, but no column is returned once the
		// table is gone.
		return table != null ? columnMap.get(columnName) : null;
	}

	@Override
	public ChartDataRow getRow(int index) {
		IOTable table = tableWeakReference.get();
		if (table == null) {
			return null;
		}
		// A new reader is created on every call, so the returned row does not depend on earlier
		// calls.
		MixedRowReader rowReader = SmallReaders.unbufferedMixedRowReader(table.getTable());
		// The reader is placed one row before the target and then moved onto it. For example,
		// index 0 sets position -1, and move() lands on row 0.
		rowReader.setPosition(index - 1);
		rowReader.move();
		return new ChartDataRowForBeltTable(rowReader, this);

	}

	/**
	 * Gets the {@link IOTable table}, can be null if it was already garbage collected
	 *
	 * @return the table
	 */
	IOTable getBeltTable() {
		return tableWeakReference.get();
	}

	/**
	 * Adapts a {@link IOTable table} into {@link ChartDataColumn columns} backed by the table
	 * columns. Columns that have a {@link ColumnRole} are marked as special.
	 *
	 * @param table
	 * 		the table
	 */
	private void initAdapter(IOTable table) {

		// A LinkedHashMap keeps getAllColumns in the table's column order.
		this.columnMap = new LinkedHashMap<>();

		for (String column : table.getTable().labels()) {
			ColumnRole role = table.getTable().getFirstMetaData(column, ColumnRole.class);
			// A column counts as special whenever it has any ColumnRole.
			ChartDataColumnForBeltTable columnImpl = new ChartDataColumnForBeltTable(this, column, table.getTable().column(column), role != null);
			columnMap.put(column, columnImpl);
		}
	}
}
