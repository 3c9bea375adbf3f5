package com.solrevex.extension.browser.util;

import com.solrevex.tools.FunctionWithThrowable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Resolves links based on the project working directory for development purposes
 */
class LivereloadProtocolInterceptor implements FunctionWithThrowable<String, InputStream, IOException> {
	/**
	 * Protocol for usage in SolreVex to allow chasing development web applications.
	 */
	public static final String LIVERELOAD_PROTOCOL = "livereload://";

	@Override
	public InputStream applyWithException(String relativeResource) throws IOException {
		return Files.newInputStream(Paths.get(relativeResource));
	}
}
