package com.solrevex.timeseriesanalysis.exception;

/**
 * Exception is thrown, if methods are called in an order that is not allowed.
 */
public class WrongExecutionOrderException extends IllegalStateException {

	private static final long serialVersionUID = -4385386398591418395L;

	/**
	 * @param message
	 *            the description of the problem
	 * @param methodsToCallBefore
	 *            the methods which have to be called first
	 */
	public WrongExecutionOrderException(String message, String... methodsToCallBefore) {
		super(message + " Call " + String.join(", ", methodsToCallBefore) + " first.");
	}

	/**
	 * @param message
	 *            the description of the problem
	 * @param calledMethods
	 *            the methods which cannot be called anymore
	 * @param methodsCalledBefore
	 *            the methods whose earlier call forbids them
	 */
	public WrongExecutionOrderException(String message, String[] calledMethods, String... methodsCalledBefore) {
		super(message + " " + String.join(", ", calledMethods) + " cannot be called after "
				+ String.join(", ", methodsCalledBefore) + ".");
	}
}
