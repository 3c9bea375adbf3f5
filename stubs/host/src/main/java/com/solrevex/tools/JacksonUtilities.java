/*
 * Stand-in for the absent host program: reading JSON into beans with Jackson. Properties the bean
 * does not know are skipped.
 */
package com.solrevex.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public final class JacksonUtilities {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private JacksonUtilities() {}

	public static <T> T parseJacksonString(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
