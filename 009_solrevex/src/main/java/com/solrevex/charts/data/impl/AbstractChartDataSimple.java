package com.solrevex.charts.data.impl;

import com.solrevex.charts.data.ChartData;
import com.solrevex.charts.data.ChartDataColumn;
import com.solrevex.charts.data.ChartDataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ChartData} over columns that hold their values themselves, with the name and source given
 * at creation.
 */
public abstract class AbstractChartDataSimple implements ChartData {

	/** The columns by name, in their original order. */
	private final Map<String, ChartDataColumnSimple> columns = new LinkedHashMap<>();
	private final ChartDataColumnSimple idColumn;
	private final ChartDataColumnSimple labelColumn;
	private final int size;
	private final String name;
	private final String source;

	/**
	 * @param columns
	 *            the columns, all of the same size
	 * @param idColumn
	 *            the id column among them, or null
	 * @param labelColumn
	 *            the label column among them, or null
	 */
	protected AbstractChartDataSimple(List<? extends ChartDataColumnSimple> columns, ChartDataColumnSimple idColumn,
			ChartDataColumnSimple labelColumn) {
		this(columns, idColumn, labelColumn, null, null);
	}

	/**
	 * @param name
	 *            the name of the data
	 * @param source
	 *            the name of its source
	 */
	protected AbstractChartDataSimple(List<? extends ChartDataColumnSimple> columns, ChartDataColumnSimple idColumn,
			ChartDataColumnSimple labelColumn, String name, String source) {
		columns.forEach(column -> this.columns.put(column.getName(), column));
		this.idColumn = idColumn;
		this.labelColumn = labelColumn;
		this.size = columns.isEmpty() ? 0 : columns.get(0).size();
		this.name = name;
		this.source = source;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSource() {
		return source;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public List<ChartDataColumn> getAllColumns() {
		return Collections.unmodifiableList(new ArrayList<>(columns.values()));
	}

	@Override
	public ChartDataColumn getIDColumn() {
		return idColumn;
	}

	@Override
	public ChartDataColumn getLabelColumn() {
		return labelColumn;
	}

	@Override
	public ChartDataColumn getColumn(String columnName) {
		return columns.get(columnName);
	}

	@Override
	public ChartDataRow getRow(int i) {
		return new ChartDataRow() {

			@Override
			public String getValueAsString(ChartDataColumn column) {
				return ((ChartDataColumnSimple) column).getValueAsString(i);
			}

			@Override
			public double getValue(ChartDataColumn column) {
				return ((ChartDataColumnSimple) column).getValue(i);
			}
		};
	}
}
