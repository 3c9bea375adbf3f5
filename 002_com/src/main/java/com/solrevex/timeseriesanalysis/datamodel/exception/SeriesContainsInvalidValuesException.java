package com.solrevex.timeseriesanalysis.datamodel.exception;

/**
 * Exception is thrown, if a series contains values which are not allowed for the computation.
 */
public class SeriesContainsInvalidValuesException extends IllegalArgumentException {

	private static final long serialVersionUID = 2399424806389565043L;

	/**
	 * The kinds of invalid values.
	 */
	public enum InvalidValuesType {
		NAN("NaN (missing)"), INFINITE("infinite"), EMPTY_STRINGS("an empty string"), NON_FINITE("non-finite"),
		ONLY_NON_FINITE("only non-finite");

		private final String text;

		InvalidValuesType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private final InvalidValuesType type;

	/**
	 * @param seriesName
	 *            the name of the series
	 * @param type
	 *            the kind of invalid values the series contains
	 */
	public SeriesContainsInvalidValuesException(String seriesName, InvalidValuesType type) {
		super("Series " + seriesName + " contains values which are " + type + ".");
		this.type = type;
	}

	public InvalidValuesType getType() {
		return type;
	}
}
