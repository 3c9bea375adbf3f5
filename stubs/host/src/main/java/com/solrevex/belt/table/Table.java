/*
 * Stand-in for the absent host program: an immutable belt table of labelled columns of equal height,
 * each with its column meta data (roles and more). Operations return new tables.
 */
package com.solrevex.belt.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import com.solrevex.belt.column.Column;
import com.solrevex.belt.execution.Context;
import com.solrevex.belt.util.ColumnMetaData;
import com.solrevex.belt.util.Order;

public final class Table {

	final int height;
	final List<String> labels;
	final List<Column> columns;
	final List<List<ColumnMetaData>> metaData;

	Table(int height, List<String> labels, List<Column> columns, List<List<ColumnMetaData>> metaData) {
		this.height = height;
		this.labels = labels;
		this.columns = columns;
		this.metaData = metaData;
	}

	public int height() {
		return height;
	}

	public List<String> labels() {
		return List.copyOf(labels);
	}

	public boolean contains(String label) {
		return labels.contains(label);
	}

	public Column column(String label) {
		return columns.get(indexOf(label));
	}

	public Column column(int index) {
		return columns.get(index);
	}

	/** The index of the column with the label. */
	public int index(String label) {
		return indexOf(label);
	}

	/** Selects columns; without a condition, all of them. */
	public ColumnSelector select() {
		return new ColumnSelector(this, null);
	}

	/** The first meta data of the column that has the type, or {@code null}. */
	public <T extends ColumnMetaData> T getFirstMetaData(String label, Class<T> type) {
		return metaData.get(indexOf(label)).stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	/** All meta data of the column. */
	public List<ColumnMetaData> getMetaData(String label) {
		return List.copyOf(metaData.get(indexOf(label)));
	}

	/** A table of the given columns, in that order, with their meta data. */
	public Table columns(List<String> selectedLabels) {
		TableBuilder builder = Builders.newTableBuilder(height);
		for (String label : selectedLabels) {
			builder.add(label, column(label));
			metaData.get(indexOf(label)).forEach(data -> builder.addMetaData(label, data));
		}
		return builder.build(null);
	}

	/** The rows from {@code start} (inclusive) to {@code end} (exclusive). */
	public Table rows(int start, int end, Context context) {
		return map(IntStream.range(start, end).toArray());
	}

	/**
	 * Sorted by the columns, the first column first and each later one breaking ties; equal rows keep
	 * their order.
	 */
	public Table sort(List<String> sortLabels, List<Order> orders, Context context) {
		Comparator<Integer> comparator = (a, b) -> 0;
		for (int i = 0; i < sortLabels.size(); i++) {
			comparator = comparator.thenComparing(column(sortLabels.get(i)).rowComparator(orders.get(i)));
		}
		return map(IntStream.range(0, height).boxed().sorted(comparator).mapToInt(Integer::intValue).toArray());
	}

	/** The same table with the columns renamed from the keys to the values of the map. */
	public Table rename(Map<String, String> renames) {
		List<String> renamed = new ArrayList<>();
		labels.forEach(label -> renamed.add(renames.getOrDefault(label, label)));
		if (new HashSet<>(renamed).size() < renamed.size()) {
			throw new IllegalArgumentException("Duplicate column labels after renaming: " + renamed);
		}
		return new Table(height, renamed, columns, metaData);
	}

	private int indexOf(String label) {
		return indexOf(labels, label);
	}

	/** The position of the label, which must be among the labels. */
	static int indexOf(List<String> labels, String label) {
		int index = labels.indexOf(label);
		if (index < 0) {
			throw new IllegalArgumentException("No column " + label);
		}
		return index;
	}

	private Table map(int[] rows) {
		List<Column> mapped = new ArrayList<>();
		columns.forEach(column -> mapped.add(column.map(rows)));
		return new Table(rows.length, labels, mapped, metaData);
	}
}
