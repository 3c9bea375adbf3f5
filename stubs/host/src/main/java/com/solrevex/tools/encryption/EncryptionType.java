/*
 * Stand-in for the absent host program: the kinds of encryption of the program.
 */
package com.solrevex.tools.encryption;

public enum EncryptionType {
	SYMMETRIC
}
