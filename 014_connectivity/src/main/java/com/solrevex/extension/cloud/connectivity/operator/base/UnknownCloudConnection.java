package com.solrevex.extension.cloud.connectivity.operator.base;

/**
 * The connection of a cloud resource whose connection is not known; it deletes nothing.
 */
public enum UnknownCloudConnection implements CloudConnection {

	INSTANCE;

	@Override
	public boolean deleteResource(String resourcePath) {
		return false;
	}
}
