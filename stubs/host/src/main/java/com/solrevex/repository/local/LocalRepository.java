/*
 * Stand-in for the absent host program: a repository kept in a folder of this machine. Its folders
 * are folders there, and each data object a file (see SimpleIOObjectEntry). It tells no listener of
 * changes and has no settings to configure.
 */
package com.solrevex.repository.local;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryListener;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.gui.RepositoryConfigurationPanel;

public class LocalRepository extends SimpleFolder implements Repository {

	private final File root;

	/** The repository of that name in the folder, which is made if missing. */
	public LocalRepository(String name, File root) {
		super(name, null);
		this.root = root;
		root.mkdirs();
	}

	@Override
	File getFile() {
		return root;
	}

	@Override
	public RepositoryLocation getLocation() {
		return Repository.super.getLocation();
	}

	@Override
	public void addRepositoryListener(RepositoryListener listener) {
		// changes are not told
	}

	@Override
	public void removeRepositoryListener(RepositoryListener listener) {
		// changes are not told
	}

	@Override
	public String getState() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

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
		// nothing to set up
	}

	@Override
	public void preRemove() {
		// nothing to tear down
	}

	@Override
	public boolean isConfigurable() {
		return false;
	}

	@Override
	public RepositoryConfigurationPanel makeConfigurationPanel() {
		return null;
	}
}
