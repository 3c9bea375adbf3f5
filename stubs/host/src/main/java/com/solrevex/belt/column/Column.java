/*
 * Stand-in for the absent host program: an immutable column of a belt table, holding numbers
 * (missing = NaN) or objects (missing = null) of its type.
 */
package com.solrevex.belt.column;

import java.util.Comparator;

import com.solrevex.belt.util.Order;

public final class Column {

	public enum TypeId {
		INTEGER_53_BIT, REAL, NOMINAL, DATE_TIME, TIME, OBJECT
	}

	public enum Category {
		NUMERIC, CATEGORICAL, OBJECT
	}

	public enum Capability {
		NUMERIC_READABLE, OBJECT_READABLE, SORTABLE
	}

	private final ColumnType<?> type;
	private final double[] numbers;
	private final Object[] objects;

	/** A numeric column; the stand-in's buffers create columns. */
	public Column(ColumnType<?> type, double[] numbers) {
		this(type, numbers, null);
	}

	/** An object column; the stand-in's buffers create columns. */
	public Column(ColumnType<?> type, Object[] objects) {
		this(type, null, objects);
	}

	private Column(ColumnType<?> type, double[] numbers, Object[] objects) {
		this.type = type;
		this.numbers = numbers;
		this.objects = objects;
	}

	public ColumnType<?> type() {
		return type;
	}

	public int size() {
		return numbers != null ? numbers.length : objects.length;
	}

	/** The number at the row, for numeric readers. */
	public double getNumeric(int row) {
		return numbers[row];
	}

	/** The object at the row, for object readers. */
	public Object getObject(int row) {
		return objects[row];
	}

	/** The distinct values of a column of objects, in the order they first appear. */
	public Dictionary getDictionary() {
		return new Dictionary(objects);
	}

	/** A new column with the values at the given rows, in that order. */
	public Column map(int[] rows) {
		if (numbers != null) {
			double[] mapped = new double[rows.length];
			for (int i = 0; i < rows.length; i++) {
				mapped[i] = numbers[rows[i]];
			}
			return new Column(type, mapped);
		}
		Object[] mapped = new Object[rows.length];
		for (int i = 0; i < rows.length; i++) {
			mapped[i] = objects[rows[i]];
		}
		return new Column(type, mapped);
	}

	/** Compares the values at two rows in the order; missing values come last in either order. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Comparator<Integer> rowComparator(Order order) {
		Comparator<Integer> values = numbers != null ? (a, b) -> Double.compare(numbers[a], numbers[b])
				: (a, b) -> ((Comparable) objects[a]).compareTo(objects[b]);
		Comparator<Integer> ordered = order == Order.DESCENDING ? values.reversed() : values;
		return (a, b) -> {
			boolean aMissing = isMissing(a);
			boolean bMissing = isMissing(b);
			return aMissing || bMissing ? Boolean.compare(aMissing, bMissing) : ordered.compare(a, b);
		};
	}

	/** Whether the value at the row is missing (NaN or null). */
	public boolean isMissing(int row) {
		return numbers != null ? Double.isNaN(numbers[row]) : objects[row] == null;
	}
}
