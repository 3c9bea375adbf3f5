/*
 * Stand-in for the absent host program: a value and how often it occurs; the more frequent comes
 * first, equal counts in the order of the values.
 */
package com.solrevex.tools.container;

import java.io.Serializable;

public class ValueAndCount implements Comparable<ValueAndCount>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final int count;

	public ValueAndCount(String value, int count) {
		this.value = value;
		this.count = count;
	}

	public String getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}

	@Override
	public int compareTo(ValueAndCount other) {
		int result = Integer.compare(other.count, count);
		return result != 0 ? result : value.compareTo(other.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ValueAndCount && ((ValueAndCount) o).count == count && ((ValueAndCount) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode() * 31 + count;
	}

	@Override
	public String toString() {
		return value + " (" + count + ")";
	}
}
