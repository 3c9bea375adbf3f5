/*
 * Stand-in for the absent host program: checks that classes come from jars signed with a trusted
 * certificate. The trusted certificates are those in trusted.cer beside this class; the stand-in
 * ships none, and our build is unsigned, so every check refuses.
 */
package com.solrevex.license.verification;

import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class JarVerifier {

	private JarVerifier() {}

	/** Throws unless each class was loaded from a jar whose signers include a trusted certificate. */
	public static void verify(Class<?>... classes) throws GeneralSecurityException {
		Collection<? extends Certificate> trusted = trustedCertificates();
		for (Class<?> clazz : classes) {
			CodeSource source = clazz.getProtectionDomain().getCodeSource();
			if (source == null || source.getLocation() == null || !source.getLocation().getPath().endsWith(".jar")) {
				throw new GeneralSecurityException(clazz.getName() + " was not loaded from a jar");
			}
			CodeSigner[] signers = source.getCodeSigners();
			if (signers == null || signers.length == 0) {
				throw new GeneralSecurityException(clazz.getName() + " is not signed: " + source.getLocation());
			}
			if (!signedByTrusted(signers, trusted)) {
				throw new GeneralSecurityException(clazz.getName() + " is not signed by a trusted certificate");
			}
		}
	}

	private static boolean signedByTrusted(CodeSigner[] signers, Collection<? extends Certificate> trusted) {
		for (CodeSigner signer : signers) {
			for (Certificate certificate : signer.getSignerCertPath().getCertificates()) {
				if (trusted.contains(certificate)) {
					return true;
				}
			}
		}
		return false;
	}

	private static Collection<? extends Certificate> trustedCertificates() throws GeneralSecurityException {
		List<Certificate> none = new ArrayList<>();
		try (InputStream in = JarVerifier.class.getResourceAsStream("trusted.cer")) {
			return in == null ? none : CertificateFactory.getInstance("X.509").generateCertificates(in);
		} catch (IOException e) {
			throw new GeneralSecurityException("Cannot read the trusted certificates", e);
		}
	}
}
