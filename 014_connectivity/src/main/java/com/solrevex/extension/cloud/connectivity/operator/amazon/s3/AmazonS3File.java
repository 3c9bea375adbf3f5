package com.solrevex.extension.cloud.connectivity.operator.amazon.s3;

import java.io.File;

/**
 * A bucket, folder or object of Amazon S3 by its path ("/bucket/key"), with the size and time that
 * the listing gave.
 */
public class AmazonS3File extends File {

	private static final long serialVersionUID = 1L;

	private final boolean directory;
	private long lastModified;
	private long sizeInBytes;

	public AmazonS3File(String path, boolean isDirectory) {
		super(path);
		this.directory = isDirectory;
	}

	@Override
	public boolean isDirectory() {
		return directory;
	}

	@Override
	public boolean isFile() {
		return !directory;
	}

	@Override
	public boolean exists() {
		return true;
	}

	/** Keeps the time the listing gave; nothing on this machine's disk is touched. */
	@Override
	public boolean setLastModified(long time) {
		lastModified = time;
		return true;
	}

	@Override
	public long lastModified() {
		return lastModified;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	@Override
	public long length() {
		return sizeInBytes;
	}
}
