/*
 * Compiles a one-class jar, signs it with a freshly generated RSA key, and puts that key's
 * certificate on the test class path in the folder of JarVerifier's package. It then loads the
 * class from the jar through an isolated class loader. The test checks that JarVerifier.verify
 * still refuses the class with a GeneralSecurityException and a fixed message. This shows that a
 * certificate dropped beside the verifier does not make a self-made signature pass.
 */
package com.solrevex.extension.professional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.license.verification.JarVerifier;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The integrity check the plug-ins run: no key, wherever it is put, lets a jar through. */
class IntegrityCheckTest {

	/**
	 * JUnit gives each test a fresh folder; it is the working directory of every tool run, so
	 * relative names such as keys.p12 and signed.jar resolve inside it.
	 */
	@TempDir
	Path tmp;

	/**
	 * Replaces the bare tool name with its path in the running JDK's bin folder, e.g. "keytool"
	 * becomes java.home/bin/keytool, so the tools match the JVM under test; any non-zero exit
	 * fails the test at once.
	 */
	private void run(String... command) throws Exception {
		Path java = Paths.get(System.getProperty("java.home"), "bin", command[0]);
		List<String> line = new java.util.ArrayList<>(List.of(command));
		line.set(0, java.toString());
		assertEquals(0, new ProcessBuilder(line).directory(tmp.toFile()).inheritIO().start().waitFor());
	}

	@Test
	void aJarSignedWithAKeyPutOnTheClassPathIsRefused() throws Exception {
		Files.writeString(tmp.resolve("Signed.java"), "public class Signed {}");
		// With null streams the compiler uses the standard ones and returns 0 on success; with no
		// output folder given, Signed.class is written beside its source in tmp.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, tmp.resolve("Signed.java").toString()));
		// The jar holds only the compiled class at its root, so the class loader below finds it
		// under the plain name Signed.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(tmp.resolve("signed.jar")))) {
			jar.putNextEntry(new JarEntry("Signed.class"));
			jar.write(Files.readAllBytes(tmp.resolve("Signed.class")));
		}
		// Generating the key pair creates keys.p12 on the first call; the next two commands rely
		// on it and on the alias given here.
		run("keytool", "-genkeypair", "-keystore", "keys.p12", "-storepass", "secret", "-alias", "anyone", "-dname", "CN=anyone",
				"-keyalg", "RSA");
		run("keytool", "-exportcert", "-keystore", "keys.p12", "-storepass", "secret", "-alias", "anyone", "-file", "trusted.cer");
		run("jarsigner", "-keystore", "keys.p12", "-storepass", "secret", "signed.jar", "anyone");
		// the certificate goes where a trusted one would be looked up: beside JarVerifier on the class path
		Path testClasses = Paths.get(IntegrityCheckTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// Files.copy below fails if this file already exists, so the delete in finally is what
		// lets the test run again against the same class output.
		Path trusted = testClasses.resolve("com/solrevex/license/verification/trusted.cer");
		Files.createDirectories(trusted.getParent());
		Files.copy(tmp.resolve("trusted.cer"), trusted);
		// A null parent keeps the test's own class path out of the lookup, so Signed can only come
		// from the signed jar and carries that jar's code source.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { tmp.resolve("signed.jar").toUri().toURL() }, null)) {
			Class<?> signed = loader.loadClass("Signed");
			signed.getDeclaredConstructor().newInstance();
			// Confirms the signature itself was accepted on load, so the refusal below is about
			// which key signed it, not about a missing signature.
			assertTrue(signed.getProtectionDomain().getCodeSource().getCodeSigners().length > 0);
			GeneralSecurityException refused = assertThrows(GeneralSecurityException.class, () -> JarVerifier.verify(signed));
			assertEquals("Signed is not signed by a trusted certificate", refused.getMessage());
		} finally {
			// The certificate was written into the shared test class output, so it is removed even
			// when an assertion above fails.
			Files.delete(trusted);
		}
	}
}
