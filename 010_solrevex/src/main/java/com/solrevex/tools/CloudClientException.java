/*
 * Checked base exception for the cloud client; a single catch of it covers each subtype shown
 * here.
 */
package com.solrevex.tools;

/**	Generic CloudClient Exception
 *
 */
public class CloudClientException extends Exception {

    private static final long serialVersionUID = 1L;

	public CloudClientException() {
		super();
	}
	
    public CloudClientException(String s) {
        super(s);
    }

    public CloudClientException(String s, Throwable c) {
        super(s, c);
    }
}
