/*
 * Contract for a cloud connection that can delete a resource given its path.
 */
package com.solrevex.extension.cloud.connectivity.operator.base;

import java.io.IOException;

public interface CloudConnection {
	boolean deleteResource(String resourcePath) throws IOException;
}
