/*
 * Stand-in for the absent host program: a folder of a local repository, read from the disk on every
 * call. It keeps folders and data objects; processes and blobs are not kept.
 */
package com.solrevex.repository.local;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.ProgressListener;

public class SimpleFolder extends SimpleEntry implements Folder {

	SimpleFolder(String name, SimpleFolder containingFolder) {
		super(name, containingFolder);
	}

	@Override
	String getFileName(String entryName) {
		return entryName;
	}

	private File[] listFiles() {
		File[] files = getFile().listFiles();
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	@Override
	public List<DataEntry> getDataEntries() throws RepositoryException {
		List<DataEntry> entries = new ArrayList<>();
		for (File file : listFiles()) {
			if (file.isFile() && file.getName().endsWith(SimpleIOObjectEntry.SUFFIX)) {
				entries.add(new SimpleIOObjectEntry(file.getName().substring(0, file.getName().length() - SimpleIOObjectEntry.SUFFIX.length()), this));
			}
		}
		return entries;
	}

	@Override
	public List<Folder> getSubfolders() throws RepositoryException {
		List<Folder> folders = new ArrayList<>();
		for (File file : listFiles()) {
			if (file.isDirectory()) {
				folders.add(new SimpleFolder(file.getName(), this));
			}
		}
		return folders;
	}

	@Override
	public void refresh() {
		// the folder is read from the disk on every call
	}

	@Override
	public boolean containsFolder(String folderName) {
		return new File(getFile(), folderName).isDirectory();
	}

	@Override
	public boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) {
		return expectedDataType.isAssignableFrom(SimpleIOObjectEntry.class)
				&& new File(getFile(), dataName + SimpleIOObjectEntry.SUFFIX).isFile();
	}

	@Override
	public Folder createFolder(String name) throws RepositoryException {
		if (!RepositoryLocation.isNameValid(name) || !new File(getFile(), name).mkdirs()) {
			throw new RepositoryException("Cannot create folder " + name + " in " + getLocation());
		}
		return new SimpleFolder(name, this);
	}

	@Override
	public IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator, ProgressListener progressListener)
			throws RepositoryException {
		if (!RepositoryLocation.isNameValid(name)) {
			throw new RepositoryException("Invalid name: " + name);
		}
		SimpleIOObjectEntry entry = new SimpleIOObjectEntry(name, this);
		entry.storeData(ioobject, callingOperator, progressListener);
		return entry;
	}

	@Override
	public ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException {
		throw new RepositoryException("The local repository of the stand-in keeps no processes");
	}

	@Override
	public BlobEntry createBlobEntry(String name) throws RepositoryException {
		throw new RepositoryException("The local repository of the stand-in keeps no blobs");
	}
}
