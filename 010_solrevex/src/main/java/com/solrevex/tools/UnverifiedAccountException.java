/*
 * Checked cloud client exception that takes a message and has no constructor accepting a cause.
 */
package com.solrevex.tools;

/**
 * Exception for unverified cloud accounts.
 *
 *
 */
public class UnverifiedAccountException extends CloudClientException {

    private static final long serialVersionUID = 1L;

    public UnverifiedAccountException(String s) {
        super(s);
    }
}
