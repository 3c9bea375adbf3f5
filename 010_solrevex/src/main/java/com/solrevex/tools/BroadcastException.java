/*
 * Cloud client exception built only from a message, with no cause.
 */
package com.solrevex.tools;

public class BroadcastException extends CloudClientException {

    private static final long serialVersionUID = 1L;

	public BroadcastException(String s) {
        super(s);
    }
}
