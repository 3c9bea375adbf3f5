/*
 * Stand-in for the absent host program: checks that classes come from jars signed with a trusted
 * certificate. The stand-in trusts no certificate, so every check refuses.
 */
package com.solrevex.license.verification;

import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.GeneralSecurityException;

public final class JarVerifier {

	private JarVerifier() {}

	/** Throws unless each class was loaded from a jar signed with a trusted certificate; none is trusted here. */
	public static void verify(Class<?>... classes) throws GeneralSecurityException {
		for (Class<?> clazz : classes) {
			CodeSource source = clazz.getProtectionDomain().getCodeSource();
			if (source == null || source.getLocation() == null || !source.getLocation().getPath().endsWith(".jar")) {
				throw new GeneralSecurityException(clazz.getName() + " was not loaded from a jar");
			}
			CodeSigner[] signers = source.getCodeSigners();
			if (signers == null || signers.length == 0) {
				throw new GeneralSecurityException(clazz.getName() + " is not signed: " + source.getLocation());
			}
			throw new GeneralSecurityException(clazz.getName() + " is not signed by a trusted certificate");
		}
	}
}
