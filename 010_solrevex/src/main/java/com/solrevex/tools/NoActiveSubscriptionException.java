/*
 * Cloud client exception built from a message; no constructor takes a cause.
 */
package com.solrevex.tools;

public class NoActiveSubscriptionException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    public NoActiveSubscriptionException(String s) {
        super(s);
    }
}
