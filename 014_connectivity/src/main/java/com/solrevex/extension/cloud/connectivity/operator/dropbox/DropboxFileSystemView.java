/*
 * Lets the remote file chooser browse the Dropbox account of the connection that the operator's
 * "connection" parameter selects. Only getFiles talks to Dropbox: it looks the connection up,
 * reuses or creates its client, pages through the folder listing and turns each entry into a
 * DropboxFile. The other methods build DropboxFiles from paths alone, all anchored on the single
 * root "/".
 */
package com.solrevex.extension.cloud.connectivity.operator.dropbox;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.solrevex.connection.adapter.ConnectionAdapterHandler;
import com.solrevex.extension.cloud.connectivity.operator.base.CloudServiceFileSystemView;
import com.solrevex.operator.Operator;
import com.solrevex.operator.UserError;
import com.solrevex.tools.LogService;
import com.solrevex.tools.config.ConfigurationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The folders and files of the Dropbox account of the operator's connection, as the remote file
 * chooser browses them; "/" is the account's root.
 */
public class DropboxFileSystemView extends CloudServiceFileSystemView {

	/**
	 * The only root; isRoot compares paths with it, and getFiles sends it to Dropbox as an empty
	 * path.
	 */
	private static final String ROOT = "/";

	/** A folder or file of the Dropbox account by its path. */
	private static class DropboxFile extends File {

		private static final long serialVersionUID = 1L;

		private final boolean directory;

		/**
		 * The directory flag is fixed here from the listing entry, so isDirectory never looks at
		 * this machine's disk.
		 */
		DropboxFile(String path, boolean directory) {
			super(path);
			this.directory = directory;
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
			// Every DropboxFile claims to exist, since none is checked against the account.
			return true;
		}
	}

	public DropboxFileSystemView(Operator operator) {
		super(operator);
	}

	/** The folders and files in the folder; none if the connection or the listing fails. */
	@Override
	public File[] getFiles(File dir, boolean useFileHiding) {
		List<File> files = new ArrayList<>();
		try {
			// A failed lookup, such as no connection at the port, ends in the catch below, so the
			// chooser sees an empty folder.
			DropboxConnection connection = ConnectionAdapterHandler.getAdapter(getOperator(), "connection", DropboxConnectionConfigurator.TYPE_ID);
			// A client made earlier is reused; otherwise createClient makes one and keeps it in
			// the connection for the next call.
			DbxClientV2 client = connection.getClientInstance() != null ? connection.getClientInstance() : connection.createClient();
			String path = dir.getPath();
			ListFolderResult result = client.files().listFolder(ROOT.equals(path) ? "" : path);
			// Dropbox returns a folder in pages; each cursor is fed back until getHasMore is
			// false.
			while (true) {
				for (Metadata entry : result.getEntries()) {
					// Only FolderMetadata becomes a directory; any other entry is shown as a file.
					files.add(new DropboxFile(entry.getPathDisplay(), entry instanceof FolderMetadata));
				}
				if (!result.getHasMore()) {
					break;
				}
				result = client.files().listFolderContinue(result.getCursor());
			}
		} catch (ConfigurationException | UserError | DbxException e) {
			// Entries from pages read before a failure stay in the result.
			LogService.getRoot().log(Level.WARNING, "Cannot list the Dropbox folder " + dir.getPath(), e);
		}
		return files.toArray(new File[0]);
	}

	@Override
	public File[] getRoots() {
		return new File[] { getDefaultDirectory() };
	}

	@Override
	public File getDefaultDirectory() {
		return new DropboxFile(ROOT, true);
	}

	@Override
	public File getHomeDirectory() {
		return getDefaultDirectory();
	}

	@Override
	public boolean isRoot(File file) {
		return ROOT.equals(file.getPath());
	}

	@Override
	public File getParentDirectory(File dir) {
		// For "/reports/r000.csv" the parent is "/reports"; the root and null have none.
		return dir == null || isRoot(dir) ? null : new DropboxFile(dir.getParent(), true);
	}

	/** The file of a parameter value, its macros resolved. */
	@Override
	public File createFileObject(String path) {
		// Always marked as a file, whatever the path names.
		return new DropboxFile(resolveMacrosUnsafe(path), false);
	}
}
