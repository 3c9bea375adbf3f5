/*
 * Stand-in for the absent host program: the server's version does not offer the service.
 */
package com.solrevex.repository.internal.remote.exception;

public class NotYetSupportedServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotYetSupportedServiceException(String service) {
		super("Service not supported by this server version: " + service);
	}
}
