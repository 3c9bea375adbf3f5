/*
 * Stand-in for the absent host program: the user's secret key, which encrypts the passwords the
 * program stores, and new random keys. The user's key is made once and kept in the file cipher.key
 * in the user's folder of the program.
 */
package com.solrevex.tools.cipher;

import com.solrevex.tools.FileSystemService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public final class KeyGeneratorTool {

	public static final String KEY_FILE = "cipher.key";
	private static final String ALGORITHM = "DESede";

	private KeyGeneratorTool() {}

	/** A new random key. */
	public static Key createSecretKey() throws GeneralSecurityException {
		return KeyGenerator.getInstance(ALGORITHM).generateKey();
	}

	/** The user's key, made and stored at the first call. */
	public static synchronized Key getUserKey() throws IOException {
		File file = FileSystemService.getUserConfigFile(KEY_FILE);
		if (!file.isFile()) {
			try {
				Files.write(file.toPath(), createSecretKey().getEncoded());
			} catch (GeneralSecurityException e) {
				throw new IOException("Cannot create the user's key", e);
			}
		}
		return new SecretKeySpec(Files.readAllBytes(file.toPath()), ALGORITHM);
	}
}
