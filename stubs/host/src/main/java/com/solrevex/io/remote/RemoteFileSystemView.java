/*
 * Stand-in for the absent host program: the file system of a remote service, as the remote file
 * chooser browses it. Folders are made on the service itself, not through the chooser.
 */
package com.solrevex.io.remote;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

public abstract class RemoteFileSystemView extends FileSystemView {

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		throw new IOException("Folders cannot be made through the remote file chooser.");
	}
}
