/*
 * Stand-in for the absent host program: encryption with the keyset registered for a context.
 */
package com.solrevex.tools.encryption;

import com.google.crypto.tink.KeysetHandle;

public class EncryptionProvider {

	private final String context;
	private final EncryptionType type;

	public EncryptionProvider(String context, EncryptionType type) {
		this.context = context;
		this.type = type;
	}

	/** The keyset of this provider's context, or null if none is registered. */
	protected KeysetHandle getKeysetHandle() {
		return EncryptionProviderRegistry.INSTANCE.getKeysetHandle(context, type);
	}
}
