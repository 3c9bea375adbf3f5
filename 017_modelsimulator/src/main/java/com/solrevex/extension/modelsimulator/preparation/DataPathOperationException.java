package com.solrevex.extension.modelsimulator.preparation;

/**
 * Signals that an operation on a data path could not be applied.
 */
public class DataPathOperationException extends Exception {

	/**
	 * A fixed id keeps the serialized form compatible across builds.
	 */
	private static final long serialVersionUID = -7153099245388828425L;

	public DataPathOperationException(String message) {
		super(message);
	}
}
