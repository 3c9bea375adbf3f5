/*
 * Stand-in for the absent host program: a data object in a local repository, kept as the file
 * NAME.ioo, the object serialized.
 */
package com.solrevex.repository.local;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.ProgressListener;

public class SimpleIOObjectEntry extends SimpleEntry implements IOObjectEntry {

	static final String SUFFIX = ".ioo";

	SimpleIOObjectEntry(String name, SimpleFolder containingFolder) {
		super(name, containingFolder);
	}

	@Override
	String getFileName(String entryName) {
		return entryName + SUFFIX;
	}

	@Override
	public IOObject retrieveData(ProgressListener listener) throws RepositoryException {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(getFile())))) {
			return (IOObject) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RepositoryException("Cannot read " + getLocation(), e);
		}
	}

	@Override
	public MetaData retrieveMetaData() throws RepositoryException {
		IOObject data = retrieveData(null);
		return data instanceof ExampleSet ? new ExampleSetMetaData((ExampleSet) data) : MetaData.forIOObject(data);
	}

	@Override
	public void storeData(IOObject data, Operator callingOperator, ProgressListener listener) throws RepositoryException {
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(getFile())))) {
			out.writeObject(data);
		} catch (IOException e) {
			throw new RepositoryException("Cannot write " + getLocation(), e);
		}
	}

	/** The class of the stored object; null if it cannot be read. */
	@Override
	public Class<? extends IOObject> getObjectClass() {
		try {
			return retrieveData(null).getClass();
		} catch (RepositoryException e) {
			return null;
		}
	}

	@Override
	public long getSize() {
		return getFile().length();
	}

	@Override
	public long getDate() {
		return getFile().lastModified();
	}
}
