/*
 * Stand-in for the absent host program: an entry of a file-based repository, a file in its folder.
 * Files with one of the repository's own suffixes are named without it.
 */
package com.solrevex.repository.versioned;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Action;

import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.tools.FileUtils;
import com.solrevex.versioning.repository.GeneralFile;

public abstract class BasicDataEntry implements DataEntry, GeneralFile<FileInputStream> {

	private BasicFolder folder;
	private Path file;

	protected BasicDataEntry(BasicFolder folder, Path file) {
		this.folder = folder;
		this.file = file;
	}

	/** The file that holds the entry. */
	public Path getFile() {
		return file;
	}

	@Override
	public String getFileName() {
		return file.getFileName().toString();
	}

	/** The file's suffix without the dot. */
	public String getSuffix() {
		return FileUtils.getSuffixFromFilename(getFileName());
	}

	@Override
	public String getName() {
		return FilesystemRepositoryAdapter.getInternalSuffixes().contains(getSuffix()) ? FileUtils.removeSuffix(getFileName())
				: getFileName();
	}

	@Override
	public String getOwner() {
		return null;
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public boolean isReadOnly() {
		return folder.isReadOnly();
	}

	@Override
	public boolean rename(String newName) throws RepositoryException {
		return move(folder, newName);
	}

	@Override
	public boolean move(Folder newParent) throws RepositoryException {
		return move(newParent, getName());
	}

	@Override
	public boolean move(Folder newParent, String newName) throws RepositoryException {
		if (!(newParent instanceof BasicFolder)) {
			throw new RepositoryException("Cannot move " + getName() + " out of its repository");
		}
		String suffix = FilesystemRepositoryAdapter.getInternalSuffixes().contains(getSuffix()) ? "." + getSuffix() : "";
		Path target = ((BasicFolder) newParent).getPath().resolve(newName + suffix);
		try {
			Files.move(file, target);
		} catch (IOException e) {
			throw new RepositoryException("Cannot move " + getName() + ": " + e.getMessage(), e);
		}
		folder.getRepositoryAdapter().fireEntryRemoved(this, folder, -1);
		folder = (BasicFolder) newParent;
		file = target;
		folder.getRepositoryAdapter().fireEntryAdded(this, folder);
		return true;
	}

	@Override
	public BasicFolder getContainingFolder() {
		return folder;
	}

	@Override
	public boolean willBlock() {
		return false;
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			return new RepositoryLocationBuilder().withExpectedDataEntryType(getClass())
					.buildFromParentLocation(folder.getLocation(), getName());
		} catch (MalformedRepositoryLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void delete() throws RepositoryException {
		try {
			Files.deleteIfExists(file);
		} catch (IOException e) {
			throw new RepositoryException("Cannot delete " + getName() + ": " + e.getMessage(), e);
		}
		folder.getRepositoryAdapter().fireEntryRemoved(this, folder, -1);
	}

	@Override
	public Collection<Action> getCustomActions() {
		return Collections.emptyList();
	}

	@Override
	public long getSize() {
		try {
			return Files.size(file);
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public long getDate() {
		return file.toFile().lastModified();
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && file.equals(((BasicDataEntry) other).file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
