/*
 * Stand-in for the absent host program: the account server cannot be reached or refused a request.
 */
package com.solrevex.tools.nexus;

import java.io.IOException;

public class NexusCommunicationException extends IOException {

	private static final long serialVersionUID = 1L;

	public NexusCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
