/*
 * Checked cloud client exception whose only constructor takes a message text.
 */
package com.solrevex.tools;

public class EULAException extends CloudClientException {

    private static final long serialVersionUID = 1L;

	public EULAException(String s) {
        super(s);
    }
}
