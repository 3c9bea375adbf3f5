/*
 * Stand-in for the absent host program: the configurables (e.g. service connections) of every
 * type. The host's configurator types are not rebuilt, so the stand-in knows no type and holds no
 * configurable.
 */
package com.solrevex.tools.config;

import java.security.Key;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

public final class ConfigurationManager {

	private static final ConfigurationManager INSTANCE = new ConfigurationManager();

	private ConfigurationManager() {}

	public static ConfigurationManager getInstance() {
		return INSTANCE;
	}

	/** The ids of the known configurable types: none in the stand-in. */
	public List<String> getAllTypeIds() {
		return Collections.emptyList();
	}

	public List<String> getAllConfigurableNames(String typeId) {
		return Collections.emptyList();
	}

	public AbstractConfigurator<? extends Configurable> getAbstractConfigurator(String typeId) {
		throw new IllegalArgumentException("Unknown configurable type " + typeId);
	}

	/** The configurables of the configurator as XML, their secrets encrypted with the new key. */
	public Document getConfigurablesAsXMLAndChangeEncryption(AbstractConfigurator<? extends Configurable> configurator, boolean onlyLocal,
			Key decryptKey, Key encryptKey) {
		throw new IllegalArgumentException("Unknown configurable type " + configurator.getTypeId());
	}
}
