package com.solrevex.timeseriesanalysis.exception;

/**
 * Exception is thrown, if two index arguments are not in the required order.
 */
public class IndexArgumentsDontMatchException extends IllegalArgumentException {

	private static final long serialVersionUID = 7140913786367236245L;

	/**
	 * How the first argument relates to the second one, which is not allowed.
	 */
	public enum MisMatchType {
		LARGER_EQUAL("larger than or equal to");

		private final String text;

		MisMatchType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * @param firstArgumentName
	 *            the name of the first argument
	 * @param secondArgumentName
	 *            the name of the second argument
	 * @param type
	 *            the relation of the first to the second argument, which is not allowed
	 */
	public IndexArgumentsDontMatchException(String firstArgumentName, String secondArgumentName, MisMatchType type) {
		super("Provided " + firstArgumentName + " is " + type + " the provided " + secondArgumentName + ".");
	}
}
