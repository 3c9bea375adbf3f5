/*
 * Stand-in for the absent host program: the repositories of the program, kept in memory for the
 * run. The sample repositories that extensions register are not kept.
 */
package com.solrevex.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import com.solrevex.io.process.ProcessOriginProcessXMLFilter.ProcessOriginState;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.AbstractObservable;
import com.solrevex.tools.ProgressListener;

public final class RepositoryManager extends AbstractObservable<Repository> {

	private static final RepositoryManager INSTANCE = new RepositoryManager();

	private final List<Repository> repositories = new CopyOnWriteArrayList<>();
	private final List<RepositoryManagerListener> listeners = new CopyOnWriteArrayList<>();

	private RepositoryManager() {}

	/** The manager; the stand-in grants every accessor the same repositories. */
	public static RepositoryManager getInstance(RepositoryAccessor accessor) {
		return INSTANCE;
	}

	/** Registers an extension's sample repository, a resource folder, under the name shown to the user. */
	public static void registerExtensionSamples(String resourceFolder, String displayName) {
		// nothing shows sample repositories in the stand-in
	}

	public List<Repository> getRepositories() {
		return new ArrayList<>(repositories);
	}

	public List<RemoteRepository> getRemoteRepositories() {
		return repositories.stream().filter(RemoteRepository.class::isInstance).map(RemoteRepository.class::cast)
				.collect(Collectors.toList());
	}

	/** The repository of that name; fails if there is none. */
	public Repository getRepository(String name) throws RepositoryException {
		for (Repository repository : repositories) {
			if (repository.getName().equals(name)) {
				return repository;
			}
		}
		throw new RepositoryException("Requested repository " + name + " does not exist.");
	}

	public void addRepository(Repository repository) {
		repositories.add(repository);
		repository.postInstall();
		for (RepositoryManagerListener listener : listeners) {
			listener.repositoryWasAdded(repository);
		}
		fireUpdate(repository);
	}

	/** Adds a special repository (such as the samples) before or after the one of the given name. */
	public void addSpecialRepository(Repository repository, String before, String after) {
		addRepository(repository);
	}

	/** Marks the processes that are opened from the special repository with their origin. */
	public void setSpecialRepositoryOrigin(Repository repository, ProcessOriginState origin) {
		// the stand-in does not mark opened processes
	}

	public void removeRepository(Repository repository) {
		repository.preRemove();
		if (repositories.remove(repository)) {
			for (RepositoryManagerListener listener : listeners) {
				listener.repositoryWasRemoved(repository);
			}
			fireUpdate();
		}
	}

	public void addRepositoryManagerListener(RepositoryManagerListener listener) {
		listeners.add(listener);
	}

	/** Copies the entry (a folder with all it holds) into the folder under its own name. */
	public void copy(RepositoryLocation source, Folder destination, ProgressListener listener) throws RepositoryException {
		copy(source, destination, null, false, listener);
	}

	/**
	 * Copies the entry (a folder with all it holds) into the folder under the new name, or its own
	 * if null. Data and processes of that name there are replaced only with overwrite.
	 */
	public void copy(RepositoryLocation source, Folder destination, String newName, boolean overwrite, ProgressListener listener)
			throws RepositoryException {
		copyEntry(source.locateEntry(), destination, newName == null ? source.getName() : newName, overwrite, listener);
	}

	private void copyEntry(Entry entry, Folder destination, String name, boolean overwrite, ProgressListener listener)
			throws RepositoryException {
		if (entry == null) {
			throw new RepositoryException("Nothing to copy at " + name);
		}
		if (entry instanceof Folder) {
			Folder target = destination.containsFolder(name) ? (Folder) locate(destination, name, false) : destination.createFolder(name);
			for (Folder folder : ((Folder) entry).getSubfolders()) {
				copyEntry(folder, target, folder.getName(), overwrite, listener);
			}
			for (DataEntry data : ((Folder) entry).getDataEntries()) {
				copyEntry(data, target, data.getName(), overwrite, listener);
			}
			return;
		}
		if (destination.containsData(name, DataEntry.class)) {
			if (!overwrite) {
				throw new RepositoryException("An entry " + name + " exists already");
			}
			locate(destination, name, false).delete();
		}
		if (entry instanceof IOObjectEntry) {
			destination.createIOObjectEntry(name, ((IOObjectEntry) entry).retrieveData(listener), null, listener);
		} else if (entry instanceof ProcessEntry) {
			destination.createProcessEntry(name, ((ProcessEntry) entry).retrieveXML());
		} else {
			throw new RepositoryException("Cannot copy " + entry.getName());
		}
	}

	public void removeRepositoryManagerListener(RepositoryManagerListener listener) {
		listeners.remove(listener);
	}

	/** Stores the object (see the form with a progress listener) and returns it. */
	public IOObject store(IOObject ioobject, RepositoryLocation location, Operator callingOperator) throws RepositoryException {
		store(ioobject, location, callingOperator, null);
		return ioobject;
	}

	/**
	 * Stores the object at the location: over the data entry there, or as a new entry in its folder,
	 * which is made where missing.
	 */
	public IOObjectEntry store(IOObject ioobject, RepositoryLocation location, Operator callingOperator, ProgressListener listener)
			throws RepositoryException {
		Entry entry = location.locateEntry();
		if (entry instanceof IOObjectEntry) {
			((IOObjectEntry) entry).storeData(ioobject, callingOperator, listener);
			return (IOObjectEntry) entry;
		} else if (entry != null) {
			throw new RepositoryException("Cannot store data at " + location + ": the entry there holds no data");
		}
		return location.parent().createFoldersRecursively().createIOObjectEntry(location.getName(), ioobject, callingOperator, listener);
	}

	/**
	 * The entry at the path (names separated by '/') below the folder, or null if there is none.
	 * If failIfBlocks, null is also returned where a folder's content would have to be loaded.
	 */
	public Entry locate(Folder folder, String path, boolean failIfBlocks) throws RepositoryException {
		Entry current = folder;
		for (String name : path.split("/")) {
			if (name.isEmpty() || ".".equals(name)) {
				continue;
			}
			if (!(current instanceof Folder)) {
				return null;
			}
			Folder parent = (Folder) current;
			if (failIfBlocks && parent.willBlock()) {
				return null;
			}
			current = null;
			for (Folder sub : parent.getSubfolders()) {
				if (sub.getName().equals(name)) {
					current = sub;
				}
			}
			if (current == null) {
				for (DataEntry data : parent.getDataEntries()) {
					if (data.getName().equals(name)) {
						current = data;
					}
				}
			}
			if (current == null) {
				return null;
			}
		}
		return current;
	}
}
