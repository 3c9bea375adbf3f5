package com.solrevex.timeseriesanalysis.exception;

import com.solrevex.timeseriesanalysis.datamodel.exception.SeriesContainsInvalidValuesException;

/**
 * Exception is thrown, if a provided value in a series is invalid.
 * 
 */
public class InvalidValueException extends IllegalArgumentException {

	/**
	 * Keep this fixed so that serialized instances stay compatible across builds of this class.
	 */
	private static final long serialVersionUID = -1073263125916752186L;

	private final String argumentName;

	private final SeriesContainsInvalidValuesException.InvalidValuesType invalidValuesType;

	/**
	 * Creates a new {@link InvalidValueException}.
	 * 
	 * @param argumentName
	 *            the name of the argument
	 * @param invalidValuesType
	 *            the invalid values type
	 */
	public InvalidValueException(String argumentName, SeriesContainsInvalidValuesException.InvalidValuesType invalidValuesType) {
		// The message comes from a static helper because super(...) must run before any field is
		// assigned.
		super(createMessage(argumentName, invalidValuesType));
		this.argumentName = argumentName;
		this.invalidValuesType = invalidValuesType;
	}

	/**
	 * Creates a new {@link InvalidValueException}.
	 * 
	 * @param argumentName
	 *            the name of the argument
	 * @param invalidValuesType
	 *            the invalid values type
	 * @param cause
	 *            the cause
	 */
	public InvalidValueException(String argumentName, SeriesContainsInvalidValuesException.InvalidValuesType invalidValuesType, Throwable cause) {
		super(createMessage(argumentName, invalidValuesType), cause);
		this.argumentName = argumentName;
		this.invalidValuesType = invalidValuesType;
	}

	/**
	 * Gets the argument name.
	 * 
	 * @return the argument name
	 */
	public String getArgumentName() {
		return argumentName;
	}

	/**
	 * Gets the invalid values type.
	 * 
	 * @return the invalid values type
	 */
	public SeriesContainsInvalidValuesException.InvalidValuesType getType() {
		return invalidValuesType;
	}

	/**
	 * Creates the message.
	 * 
	 * @param argumentName
	 *            the argument name
	 * @param type
	 *            the invalid values type
	 * 
	 * @return the exception message
	 */
	private static String createMessage(String argumentName, SeriesContainsInvalidValuesException.InvalidValuesType type) {
		// For argumentName "lag" this gives "Provided lag is " + type + ".". A null argumentName
		// prints as "null", but a null type throws NullPointerException here.
		return "Provided " + argumentName + " is " + type
				.toString() + ".";
	}

}
