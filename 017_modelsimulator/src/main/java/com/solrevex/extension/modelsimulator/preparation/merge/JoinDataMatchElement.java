package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.extension.modelsimulator.preparation.DataPath;

/**
 * This data wrapper is used to store the match of a data name in the joined table with a data name of the left or
 * right table.
 */

public class JoinDataMatchElement implements Comparable<JoinDataMatchElement> {

	private String dataName;
	private double match;
	private DataPath dataPath;


	JoinDataMatchElement(String dataName, double match, DataPath dataPath) {
		this.dataName = dataName;
		this.match = match;
		this.dataPath = dataPath;
	}

	public String getDataName() {
		return dataName;
	}

	public double getMatch() {
		return match;
	}

	public DataPath getDataPath() {
		return dataPath;
	}

	/**
	 * Interface comparable: Larger matches first, unknown (NaN) matches last.
	 */
	
	@Override
	public int compareTo(JoinDataMatchElement o) {
		// An element with a NaN match reports itself as greater than one with a numeric match.
		if (Double.isNaN(match)) {
			return Double.isNaN(o.match) ? 0 : 1;
		}
		if (Double.isNaN(o.match)) {
			return -1;
		}
		// The arguments are reversed to sort descending, so a match of 0.9 comes before 0.4.
		return Double.compare(o.match, match);
	}
	
}
