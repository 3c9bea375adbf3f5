/*
 * Stand-in for the absent host program: encryption or decryption failed.
 */
package com.solrevex.tools.cipher;

public class CipherException extends Exception {

	private static final long serialVersionUID = 1L;

	public CipherException(String message, Throwable cause) {
		super(message, cause);
	}
}
