/*
 * Stand-in for the absent host program: a repository whose entries are the files of a folder
 * (processes .rmp, stored objects .ioo, blobs .blob, any other file as it is), optionally versioned
 * with git. The repository is its own root folder.
 */
package com.solrevex.repository.versioned;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.solrevex.repository.Entry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryListener;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;
import com.solrevex.versioning.repository.FileSystemRepository;
import com.solrevex.versioning.repository.GeneralRepository;
import com.solrevex.versioning.repository.RepositoryFolder;

public class FilesystemRepositoryAdapter extends BasicFolder implements Repository {

	private static final Set<String> INTERNAL_SUFFIXES = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(BasicProcessEntry.SUFFIX, BasicIOObjectEntry.SUFFIX, BasicBlobEntry.SUFFIX, BasicConnectionEntry.SUFFIX)));

	protected final String encryptionContext;
	private final List<RepositoryListener> listeners = new CopyOnWriteArrayList<>();
	private FileSystemRepository repository;
	private boolean isTransient;

	/** A repository whose file system repository is set later (see setRepository). */
	public FilesystemRepositoryAdapter(String encryptionContext) {
		super(null, null, null);
		this.encryptionContext = encryptionContext;
	}

	/** A repository of the existing folder, without versioning. */
	public FilesystemRepositoryAdapter(String alias, String path, boolean editable, String encryptionContext)
			throws FileNotFoundException {
		this(encryptionContext);
		setRepository(new FileSystemRepository(alias, Paths.get(path), editable));
	}

	/** The suffixes (without the dot) of the files this repository names without their suffix. */
	public static Set<String> getInternalSuffixes() {
		return INTERNAL_SUFFIXES;
	}

	protected void setRepository(FileSystemRepository repository) {
		this.repository = repository;
	}

	protected GeneralRepository<FileInputStream, FileOutputStream, RepositoryFolder> getGeneralRepository() {
		return repository;
	}

	/** The folder the repository's files lie in. */
	public Path getRoot() {
		return repository.getRoot();
	}

	public BasicFolder getRootFolder() {
		return this;
	}

	@Override
	public String getName() {
		return repository.getAlias();
	}

	@Override
	public void addRepositoryListener(RepositoryListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeRepositoryListener(RepositoryListener listener) {
		listeners.remove(listener);
	}

	public void fireEntryAdded(Entry entry, Folder parent) {
		listeners.forEach(l -> l.entryAdded(entry, parent));
	}

	public void fireEntryChanged(Entry entry) {
		listeners.forEach(l -> l.entryChanged(entry));
	}

	public void fireEntryRemoved(Entry entry, Folder parent, int index) {
		listeners.forEach(l -> l.entryRemoved(entry, parent, index));
	}

	public void fireRefreshed(Folder folder) {
		listeners.forEach(l -> l.folderRefreshed(folder));
	}

	@Override
	public void refresh() {
		fireRefreshed(this);
	}

	@Override
	public String getState() {
		return null;
	}

	@Override
	public String getIconName() {
		return "repository.png";
	}

	/** The stand-in keeps its repositories for the run only. */
	@Override
	public Element createXML(Document doc) {
		return null;
	}

	@Override
	public boolean shouldSave() {
		return false;
	}

	@Override
	public void postInstall() {
		// nothing to prepare
	}

	@Override
	public void preRemove() {
		// nothing to release
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public RepositoryConfigurationPanel makeConfigurationPanel() {
		return null;
	}

	@Override
	public String getEncryptionContext() {
		return encryptionContext;
	}

	@Override
	public boolean isTransient() {
		return isTransient;
	}

	void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	/** Removes the repository; its files stay. */
	@Override
	public void delete() {
		com.solrevex.repository.RepositoryManager.getInstance(null).removeRepository(this);
	}

	/** None in the stand-in; subclasses add theirs to the list. */
	@Override
	public java.util.Collection<Action> getCustomActions() {
		return new java.util.ArrayList<>();
	}

	@Override
	public boolean equals(Object other) {
		return this == other;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
