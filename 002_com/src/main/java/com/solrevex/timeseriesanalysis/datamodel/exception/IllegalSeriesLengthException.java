package com.solrevex.timeseriesanalysis.datamodel.exception;

/**
 * Exception is thrown, if two series (or lists) which have to be of the same length are not.
 */
public class IllegalSeriesLengthException extends IllegalArgumentException {

	private static final long serialVersionUID = -1585478245734129514L;

	/**
	 * @param firstName
	 *            the name of the first series
	 * @param secondName
	 *            the name of the second series
	 */
	public IllegalSeriesLengthException(String firstName, String secondName) {
		super("Lengths of " + firstName + " and " + secondName + " do not match.");
	}
}
