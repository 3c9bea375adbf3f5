/*
 * Stand-in for the absent host program: the values of one row of an example table, indexed by the
 * attributes' table indices. A column added later reads as missing until it is set.
 */
package com.solrevex.example.table;

import java.io.Serializable;
import java.util.Arrays;

public class DataRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private double[] values;

	public DataRow(double[] values) {
		this.values = values;
	}

	public double get(int index) {
		return index < values.length ? values[index] : Double.NaN;
	}

	public void set(int index, double value) {
		if (index >= values.length) {
			int oldLength = values.length;
			values = Arrays.copyOf(values, index + 1);
			Arrays.fill(values, oldLength, index, Double.NaN);
		}
		values[index] = value;
	}
}
