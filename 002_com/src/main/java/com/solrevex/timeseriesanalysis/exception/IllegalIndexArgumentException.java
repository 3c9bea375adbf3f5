package com.solrevex.timeseriesanalysis.exception;

/**
 * Exception is thrown, if a provided index-like argument (an index, a length, a lag, a step size)
 * is out of its allowed range.
 */
public class IllegalIndexArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = -2411939012860185476L;

	/**
	 * The ways an index argument can be out of range.
	 */
	public enum IllegalIndexArgumentType {
		NEGATIVE("negative"), NEGATIVE_ZERO("negative or zero"), OUT_OF_RANGE("out of range");

		private final String text;

		IllegalIndexArgumentType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * @param argumentName
	 *            the name of the argument
	 * @param value
	 *            the provided value
	 * @param type
	 *            why the value is not allowed
	 */
	public IllegalIndexArgumentException(String argumentName, Number value, IllegalIndexArgumentType type) {
		super("Provided " + argumentName + " (" + value + ") is " + type + ".");
	}

	/**
	 * @param argumentName
	 *            the name of the argument
	 * @param type
	 *            why the value is not allowed
	 */
	public IllegalIndexArgumentException(String argumentName, IllegalIndexArgumentType type) {
		super("Provided " + argumentName + " is " + type + ".");
	}
}
