/*
 * Holds a string key with a double value and orders instances for descending sorts. The two flags
 * set at construction choose what compareTo compares: the key if sortByKey is set, otherwise the
 * absolute value if sortByAbsoluteValue is set, otherwise the plain value.
 */
package com.solrevex.extension.modelsimulator.tools;

import java.io.Serializable;

/**
 * A key with a numeric value, sorted descending by key, value or absolute value.
 * 
 */
public class KeyAndValue implements Comparable<KeyAndValue>, Serializable{
	/**
	 * Serial id
	 */
	private static final long serialVersionUID = -8937063619537748896L;

	private String key;
	
	private double value;
	
	private boolean sortByKey;
	
	private boolean sortByAbsoluteValue;

	public KeyAndValue (String key, double value, boolean sortByKey, boolean sortByAbsoluteValue) {
		this.key = key;
		this.value = value;
		this.sortByKey = sortByKey;
		this.sortByAbsoluteValue = sortByAbsoluteValue;
	}
	public String getKey() {
		return key;
	}

	public double getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return key + ": " + value + " (sort by key: " + sortByKey + "; sort by absolute value: " + sortByAbsoluteValue + ")";  
	}
	
	/**
	 * Operands are swapped to get descending order: with values 2 and 5, the 5 sorts first, and by
	 * absolute value -7 sorts before 5. Only this object's flags are read, so a sorted list should
	 * hold instances built with the same flags.
	 */
	@Override
	public int compareTo(KeyAndValue o) {
		if (sortByKey) {
			return o.key.compareTo(key);
		}
		if (sortByAbsoluteValue) {
			return Double.compare(Math.abs(o.value), Math.abs(value));
		}
		return Double.compare(o.value, value);
	}

}
