/*
 * Stand-in for the absent host program: the encryption keysets (Tink JSON keysets) by context, kept
 * for the run.
 */
package com.solrevex.tools.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.crypto.tink.CleartextKeysetHandle;
import com.google.crypto.tink.JsonKeysetReader;
import com.google.crypto.tink.KeysetHandle;

public enum EncryptionProviderRegistry {

	INSTANCE;

	private final Map<String, KeysetHandle> keysets = new ConcurrentHashMap<>();

	private static String key(String context, EncryptionType type) {
		return type + ":" + context;
	}

	/** Registers the keyset for the context; an existing one is kept unless overwrite is set. */
	public void registerKeysetForContext(String keysetJson, String context, EncryptionType type, boolean overwrite)
			throws GeneralSecurityException, IOException {
		KeysetHandle handle = CleartextKeysetHandle.read(JsonKeysetReader.withString(keysetJson));
		if (overwrite) {
			keysets.put(key(context, type), handle);
		} else {
			keysets.putIfAbsent(key(context, type), handle);
		}
	}

	public void unregisterKeysetForContext(String context, EncryptionType type) throws IOException {
		keysets.remove(key(context, type));
	}

	/** The keyset of the context, or null. */
	public KeysetHandle getKeysetHandle(String context, EncryptionType type) {
		return keysets.get(key(context, type));
	}
}
