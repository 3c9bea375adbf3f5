/*
 * Stand-in for the absent host program: keeps content (such as a view's settings) for an object
 * under a key and the object's hash, so that the content is found again for equal objects. Hashes
 * come from the generators registered for the object's class, else from its hashCode. The stand-in
 * keeps the content in memory for the program's run.
 */
package com.solrevex.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public enum PersistentContentMapperStore {

	INSTANCE;

	private final Map<Class<?>, Function<Object, String>> hashGenerators = new ConcurrentHashMap<>();
	private final Map<String, String> contents = new ConcurrentHashMap<>();

	public <T> void registerHashGenerator(Class<T> type, Function<T, String> generator) {
		hashGenerators.put(type, object -> generator.apply(type.cast(object)));
	}

	/** The hash of the object from the generator of its class (or a supertype of it). */
	public String createHash(Object object) {
		for (Map.Entry<Class<?>, Function<Object, String>> entry : hashGenerators.entrySet()) {
			if (entry.getKey().isInstance(object)) {
				return entry.getValue().apply(object);
			}
		}
		return String.valueOf(object.hashCode());
	}

	public void store(String key, String hash, String content) {
		contents.put(key + "/" + hash, content);
	}

	/** The content stored under the key and hash, or null. */
	public String retrieve(String key, String hash) {
		return contents.get(key + "/" + hash);
	}
}
