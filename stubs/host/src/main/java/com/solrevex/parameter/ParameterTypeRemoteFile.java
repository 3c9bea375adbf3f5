/*
 * Stand-in for the absent host program: a parameter that names a file of a remote service, chosen
 * in the service's file system view.
 */
package com.solrevex.parameter;

import com.solrevex.io.remote.RemoteFileSystemView;

public class ParameterTypeRemoteFile extends ParameterTypeString {

	private final RemoteFileSystemView fileSystemView;

	public ParameterTypeRemoteFile(String key, String description, RemoteFileSystemView fileSystemView) {
		super(key, description, true);
		this.fileSystemView = fileSystemView;
	}

	public RemoteFileSystemView getFileSystemView() {
		return fileSystemView;
	}
}
