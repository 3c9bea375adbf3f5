/*
 * Checked OperatorException subtype for R session failures, carrying a message and, optionally,
 * the underlying cause.
 */
package com.solrevex.tools.r;

import com.solrevex.operator.OperatorException;

public class RSessionException extends OperatorException {
	private static final long serialVersionUID = -2968643075165424169L;

	public RSessionException(String message) {
		super(message);
	}
	
	public RSessionException(String message, Throwable cause) {
		super(message, cause);
	}


}
