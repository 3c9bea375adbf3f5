/*
 * Stand-in for the absent host program: a repository, the root folder of a tree of entries that the
 * repository browser shows.
 */
package com.solrevex.repository;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.solrevex.repository.gui.RepositoryConfigurationPanel;

public interface Repository extends Folder {

	void addRepositoryListener(RepositoryListener listener);

	void removeRepositoryListener(RepositoryListener listener);

	/** The entry at the path, relative to this repository's root, or null. */
	default Entry locate(String path) throws RepositoryException {
		return RepositoryManager.getInstance(null).locate(this, path, false);
	}

	/** The folder at the path, or null if there is none. */
	default Folder locateFolder(String path) throws RepositoryException {
		Entry entry = locate(path);
		return entry instanceof Folder ? (Folder) entry : null;
	}

	/** The data entry of the expected type at the path, or null if there is none. */
	default <T extends DataEntry> T locateData(String path, Class<T> expectedDataType,
			boolean failIfDuplicateIOObjectExists) throws RepositoryException {
		Entry entry = locate(path);
		return expectedDataType.isInstance(entry) ? expectedDataType.cast(entry) : null;
	}

	/** A short text that tells the state, e.g. "connected". */
	String getState();

	String getIconName();

	/** The XML that the repository configuration saves for this repository, or null. */
	Element createXML(Document doc);

	boolean shouldSave();

	/** Called after the repository was added to the repository manager. */
	void postInstall();

	/** Called before the repository is removed from the repository manager. */
	void preRemove();

	boolean isConfigurable();

	RepositoryConfigurationPanel makeConfigurationPanel();

	/** The context the repository's connections are encrypted with, or null for none. */
	default String getEncryptionContext() {
		return null;
	}

	/** Whether the repository is not saved to the configuration (it lives for this run only). */
	default boolean isTransient() {
		return false;
	}

	@Override
	default RepositoryLocation getLocation() {
		try {
			return new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER)
					.buildFromAbsoluteLocation(RepositoryLocation.REPOSITORY_PREFIX + getName() + RepositoryLocation.SEPARATOR);
		} catch (MalformedRepositoryLocationException e) {
			throw new IllegalStateException(e);
		}
	}
}
