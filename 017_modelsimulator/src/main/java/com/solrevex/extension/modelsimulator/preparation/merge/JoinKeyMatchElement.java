package com.solrevex.extension.modelsimulator.preparation.merge;

/**
 * This data wrapper is used to store the match between two data columns of two tables.
 */

public class JoinKeyMatchElement implements Comparable<JoinKeyMatchElement> {
	
	private String key;
	private double idNess;
	private double match;
	private boolean enabled;
	
	JoinKeyMatchElement(String key, double idNess, double match, boolean enabled) {
		this.key = key;
		this.idNess = idNess;
		this.match = match;
		this.enabled = enabled;
	}
		
	public String getKey() {
		return key;
	}

	public double getIdNess() {
		return idNess;
	}

	public double getMatch() {
		return match;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Interface comparable: Larger matches first, unknown (NaN) matches last.
	 * If the match is equal, larger ID-ness first.
	 */
	
	@Override
	public int compareTo(JoinKeyMatchElement o) {
		// An element with a NaN match is greater than one with a numeric match.
		int nanOrder = Boolean.compare(Double.isNaN(match), Double.isNaN(o.match));
		if (nanOrder != 0) {
			return nanOrder;
		}
		// Sorts by match descending, with ties broken by ID-ness descending. For example, (0.9,
		// 0.5) comes before (0.9, 0.2), which comes before (0.7, 1.0).
		int result = Double.compare(o.match, match);
		if (result == 0) {
			return Double.compare(o.idNess, idNess);
		}
		return result;
	}
	
}
