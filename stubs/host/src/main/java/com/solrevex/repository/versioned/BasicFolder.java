/*
 * Stand-in for the absent host program: a folder of a file-based repository. Its content is read from
 * the disk on each call, so it always shows what git or the user left there.
 */
package com.solrevex.repository.versioned;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.Action;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.tools.IOObjectSerializer;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.ProgressListener;
import com.solrevex.versioning.repository.GeneralFile;
import com.solrevex.versioning.repository.RepositoryFolder;
import com.solrevex.versioning.repository.exceptions.RepositoryFileMissingException;

public class BasicFolder implements Folder {

	private final FilesystemRepositoryAdapter repository;
	private BasicFolder parent;
	private Path path;

	/** The folder at the path; the repository's root folder passes null for repository and parent. */
	protected BasicFolder(FilesystemRepositoryAdapter repository, BasicFolder parent, Path path) {
		this.repository = repository;
		this.parent = parent;
		this.path = path;
	}

	FilesystemRepositoryAdapter getRepositoryAdapter() {
		return repository != null ? repository : (FilesystemRepositoryAdapter) this;
	}

	/** The folder on the disk. */
	public Path getPath() {
		return path != null ? path : getRepositoryAdapter().getRoot();
	}

	/** The folder as the versioning layer sees it. */
	public RepositoryFolder getFsFolder() {
		return new RepositoryFolder() {

			@Override
			public Path getPath() {
				return BasicFolder.this.getPath();
			}

			@Override
			public GeneralFile<FileInputStream> getFile(String fileName) throws RepositoryFileMissingException {
				for (DataEntry entry : entries()) {
					if (((BasicDataEntry) entry).getFileName().equals(fileName)) {
						return (BasicDataEntry) entry;
					}
				}
				throw new RepositoryFileMissingException("No file " + fileName + " in " + getPath());
			}
		};
	}

	private List<Path> list() {
		try (Stream<Path> files = Files.list(getPath())) {
			List<Path> result = new ArrayList<>();
			files.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().forEach(result::add);
			return result;
		} catch (IOException e) {
			return Collections.emptyList();
		}
	}

	private List<DataEntry> entries() {
		List<DataEntry> entries = new ArrayList<>();
		for (Path file : list()) {
			if (Files.isRegularFile(file)) {
				entries.add(FilesystemRepositoryUtils.INSTANCE.createEntry(this, file));
			}
		}
		return entries;
	}

	@Override
	public List<DataEntry> getDataEntries() throws RepositoryException {
		return entries();
	}

	@Override
	public List<Folder> getSubfolders() throws RepositoryException {
		List<Folder> folders = new ArrayList<>();
		for (Path dir : list()) {
			if (Files.isDirectory(dir)) {
				folders.add(new BasicFolder(getRepositoryAdapter(), this, dir));
			}
		}
		return folders;
	}

	@Override
	public void refresh() throws RepositoryException {
		getRepositoryAdapter().fireRefreshed(this);
	}

	@Override
	public boolean containsFolder(String folderName) throws RepositoryException {
		return Files.isDirectory(getPath().resolve(folderName));
	}

	@Override
	public boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) throws RepositoryException {
		return entries().stream().anyMatch(e -> e.getName().equals(dataName) && expectedDataType.isInstance(e));
	}

	private void checkWritable(String name) throws RepositoryException {
		if (isReadOnly()) {
			throw new RepositoryException("Repository " + getRepositoryAdapter().getName() + " is read-only");
		}
		if (!RepositoryLocation.isNameValid(name)) {
			throw new RepositoryException("Illegal entry name: " + name);
		}
	}

	@Override
	public Folder createFolder(String name) throws RepositoryException {
		checkWritable(name);
		try {
			BasicFolder folder = new BasicFolder(getRepositoryAdapter(), this, Files.createDirectories(getPath().resolve(name)));
			getRepositoryAdapter().fireEntryAdded(folder, this);
			return folder;
		} catch (IOException e) {
			throw new RepositoryException("Cannot create folder " + name + ": " + e.getMessage(), e);
		}
	}

	private Path write(String name, String suffix, byte[] content) throws RepositoryException {
		checkWritable(name);
		Path file = getPath().resolve(name + "." + suffix);
		try {
			return Files.write(file, content);
		} catch (IOException e) {
			throw new RepositoryException("Cannot store " + name + ": " + e.getMessage(), e);
		}
	}

	@Override
	public IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator,
			ProgressListener progressListener) throws RepositoryException {
		Path file = write(name, BasicIOObjectEntry.SUFFIX, new byte[0]);
		try (OutputStream out = Files.newOutputStream(file)) {
			IOObjectSerializer.getInstance().serialize(out, ioobject);
		} catch (IOException e) {
			throw new RepositoryException("Cannot store " + name + ": " + e.getMessage(), e);
		}
		return added(new BasicIOObjectEntry(this, file));
	}

	@Override
	public ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException {
		return added(new BasicProcessEntry(this, write(name, BasicProcessEntry.SUFFIX, processXML.getBytes(StandardCharsets.UTF_8))));
	}

	@Override
	public BlobEntry createBlobEntry(String name) throws RepositoryException {
		return added(new BasicBlobEntry(this, write(name, BasicBlobEntry.SUFFIX, new byte[0])));
	}

	/** Stores the connection; only the special connections folder takes connections. */
	@Override
	public ConnectionEntry createConnectionEntry(String name, ConnectionInformation connectionInformation) throws RepositoryException {
		if (!isSpecialConnectionsFolder()) {
			return Folder.super.createConnectionEntry(name, connectionInformation);
		}
		BasicConnectionEntry entry = new BasicConnectionEntry(this, write(name, BasicConnectionEntry.SUFFIX, new byte[0]));
		entry.storeConnectionInformation(connectionInformation);
		return added(entry);
	}

	private <T extends BasicDataEntry> T added(T entry) {
		getRepositoryAdapter().fireEntryAdded(entry, this);
		return entry;
	}

	@Override
	public String getName() {
		return parent == null ? getRepositoryAdapter().getName() : getPath().getFileName().toString();
	}

	@Override
	public String getOwner() {
		return null;
	}

	@Override
	public String getDescription() {
		return getPath().toString();
	}

	@Override
	public boolean isReadOnly() {
		return !getRepositoryAdapter().getGeneralRepository().isEditable();
	}

	@Override
	public boolean rename(String newName) throws RepositoryException {
		return move(parent, newName);
	}

	@Override
	public boolean move(Folder newParent) throws RepositoryException {
		return move(newParent, getName());
	}

	@Override
	public boolean move(Folder newParent, String newName) throws RepositoryException {
		if (parent == null || !(newParent instanceof BasicFolder)) {
			throw new RepositoryException("Cannot move " + getName());
		}
		checkWritable(newName);
		try {
			Path target = Files.move(getPath(), ((BasicFolder) newParent).getPath().resolve(newName));
			getRepositoryAdapter().fireEntryRemoved(this, parent, -1);
			parent = (BasicFolder) newParent;
			path = target;
			getRepositoryAdapter().fireEntryAdded(this, parent);
			return true;
		} catch (IOException e) {
			throw new RepositoryException("Cannot move " + getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public Folder getContainingFolder() {
		return parent;
	}

	@Override
	public boolean willBlock() {
		return false;
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			Path relative = getRepositoryAdapter().getRoot().relativize(getPath());
			return new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER)
					.buildFromAbsoluteLocation(RepositoryLocation.REPOSITORY_PREFIX + getRepositoryAdapter().getName() + "/"
							+ relative.toString().replace('\\', '/'));
		} catch (MalformedRepositoryLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void delete() throws RepositoryException {
		if (parent == null) {
			throw new RepositoryException("The root folder cannot be deleted");
		}
		FileUtils.deleteQuietly(getPath().toFile());
		getRepositoryAdapter().fireEntryRemoved(this, parent, -1);
	}

	@Override
	public Collection<Action> getCustomActions() {
		return Collections.emptyList();
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && getPath().equals(((BasicFolder) other).getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
