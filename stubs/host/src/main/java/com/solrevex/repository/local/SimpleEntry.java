/*
 * Stand-in for the absent host program: an entry of a local repository, a file or folder of this
 * machine below the repository's folder.
 */
package com.solrevex.repository.local;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.Action;

import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;

public abstract class SimpleEntry implements Entry {

	private String name;
	private SimpleFolder containingFolder;

	SimpleEntry(String name, SimpleFolder containingFolder) {
		this.name = name;
		this.containingFolder = containingFolder;
	}

	/** The name of the file or folder that holds the entry of that name. */
	abstract String getFileName(String entryName);

	File getFile() {
		return new File(containingFolder.getFile(), getFileName(name));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOwner() {
		return System.getProperty("user.name");
	}

	@Override
	public String getDescription() {
		return name;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean rename(String newName) throws RepositoryException {
		return move(containingFolder, newName);
	}

	@Override
	public boolean move(Folder newParent) throws RepositoryException {
		return move(newParent, name);
	}

	@Override
	public boolean move(Folder newParent, String newName) throws RepositoryException {
		if (!(newParent instanceof SimpleFolder) || !RepositoryLocation.isNameValid(newName)) {
			throw new RepositoryException("Cannot move " + getLocation() + " to " + newParent.getLocation() + " as " + newName);
		}
		if (!getFile().renameTo(new File(((SimpleFolder) newParent).getFile(), getFileName(newName)))) {
			return false;
		}
		containingFolder = (SimpleFolder) newParent;
		name = newName;
		return true;
	}

	@Override
	public Folder getContainingFolder() {
		return containingFolder;
	}

	@Override
	public boolean willBlock() {
		return false;
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			return new RepositoryLocation(containingFolder.getLocation(), name);
		} catch (MalformedRepositoryLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the file, or the folder with all it holds. */
	@Override
	public void delete() throws RepositoryException {
		try (Stream<Path> files = Files.walk(getFile().toPath())) {
			for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(file);
			}
		} catch (IOException e) {
			throw new RepositoryException("Cannot delete " + getLocation(), e);
		}
	}

	@Override
	public Collection<Action> getCustomActions() {
		return Collections.emptyList();
	}
}
