/*
 * Stand-in for the absent host program: a stored object of a file-based repository (an .ioo file
 * holding the serialized object).
 */
package com.solrevex.repository.versioned;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.solrevex.example.ExampleSet;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.ExampleSetMetaData;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.tools.IOObjectSerializer;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.ProgressListener;

public class BasicIOObjectEntry extends BasicDataEntry implements IOObjectEntry {

	public static final String SUFFIX = "ioo";

	public BasicIOObjectEntry(BasicFolder folder, Path file) {
		super(folder, file);
	}

	@Override
	public IOObject retrieveData(ProgressListener listener) throws RepositoryException {
		try (InputStream in = Files.newInputStream(getFile())) {
			return (IOObject) IOObjectSerializer.getInstance().deserialize(in);
		} catch (IOException | ClassCastException e) {
			throw new RepositoryException("Cannot read " + getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public MetaData retrieveMetaData() throws RepositoryException {
		IOObject data = retrieveData(null);
		return data instanceof ExampleSet ? new ExampleSetMetaData((ExampleSet) data) : MetaData.forIOObject(data);
	}

	@Override
	public void storeData(IOObject data, Operator callingOperator, ProgressListener listener) throws RepositoryException {
		try (OutputStream out = Files.newOutputStream(getFile())) {
			IOObjectSerializer.getInstance().serialize(out, data);
		} catch (IOException e) {
			throw new RepositoryException("Cannot store " + getName() + ": " + e.getMessage(), e);
		}
		getContainingFolder().getRepositoryAdapter().fireEntryChanged(this);
	}

	@Override
	public Class<? extends IOObject> getObjectClass() {
		try (InputStream in = new BufferedInputStream(Files.newInputStream(getFile()))) {
			return IOObjectClassDetector.findClassWithReset(in);
		} catch (IOException e) {
			return null;
		}
	}
}
