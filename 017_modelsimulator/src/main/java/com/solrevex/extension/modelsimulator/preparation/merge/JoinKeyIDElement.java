package com.solrevex.extension.modelsimulator.preparation.merge;

/**
 * This data wrapper is used to store the ID-ness of a data column when joining.
 */

public class JoinKeyIDElement implements Comparable<JoinKeyIDElement> {

	private String key;
	private double idNess;

	JoinKeyIDElement(String key, double idNess) {
		this.key = key;
		this.idNess = idNess;
	}

	public String getKey() {
		return key;
	}

	public double getIdNess() {
		return idNess;
	}

	/**
	 * Interface comparable: Sorted alphabetically by key.
	 */
	
	@Override
	public int compareTo(JoinKeyIDElement o) {
		// Elements are ordered by key only, and ID-ness is ignored. A null key throws a
		// NullPointerException here.
		return key.compareTo(o.key);
	}
	
}
