package com.solrevex.extension.browser.util;

import com.solrevex.tools.FunctionWithThrowable;
import com.solrevex.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves links based on the resources directory in SolreVex
 */
class ResourcesProtocolInterceptor implements FunctionWithThrowable<String, InputStream, IOException> {

	/**
	 * Protocol for usage in SolreVex to refer to files in the resource directory.
	 */
	public static final String RESOURCES_PROTOCOL = "resources://";

	@Override
	public InputStream applyWithException(String relativeResource) throws IOException {
		return Tools.openStreamFromResources(relativeResource);
	}
}
