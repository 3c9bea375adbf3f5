/*
 * Cloud client exception that carries only a message, with no cause attached.
 */
package com.solrevex.tools;

public class CredentialsInvalidException extends CloudClientException {

    private static final long serialVersionUID = 1L;

	public CredentialsInvalidException(String s) {
        super(s);
    }
}
