package com.solrevex.extension.cloud.connectivity.utils;

import com.solrevex.operator.nio.file.BufferedFileObject;

/**
 * An implementation of {@link BufferedFileObject} for {@link LazyLoadedBufferedFileObject} which keeps the data
 * downloaded from the cloud in memory.
 */
public class MemoryOperationOptimizedBufferedFileObject extends BufferedFileObject {

	private static final long serialVersionUID = 1L;

	public MemoryOperationOptimizedBufferedFileObject(byte[] buffer) {
		super(buffer);
	}
}
