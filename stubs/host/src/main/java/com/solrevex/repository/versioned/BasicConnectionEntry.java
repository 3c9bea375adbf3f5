/*
 * Stand-in for the absent host program: a connection of a file-based repository (a .conninfo file
 * holding the connection as ConnectionInformationSerializer writes it), kept in the repository's
 * special connections folder.
 */
package com.solrevex.repository.versioned;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.connection.ConnectionInformationSerializer;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.tools.ProgressListener;

public class BasicConnectionEntry extends BasicDataEntry implements ConnectionEntry {

	public static final String SUFFIX = "conninfo";

	public BasicConnectionEntry(BasicFolder folder, Path file) {
		super(folder, file);
	}

	private ConnectionInformation load() throws RepositoryException {
		try (InputStream in = Files.newInputStream(getFile())) {
			return ConnectionInformationSerializer.INSTANCE.loadConnection(in, getLocation(),
					getContainingFolder().getRepositoryAdapter().getEncryptionContext());
		} catch (IOException e) {
			throw new RepositoryException("Cannot read " + getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public IOObject retrieveData(ProgressListener listener) throws RepositoryException {
		return new ConnectionInformationContainerIOObject(load());
	}

	@Override
	public MetaData retrieveMetaData() throws RepositoryException {
		return MetaData.forIOObject(retrieveData(null));
	}

	@Override
	public void storeData(IOObject data, Operator callingOperator, ProgressListener listener) throws RepositoryException {
		if (!(data instanceof ConnectionInformationContainerIOObject)) {
			throw new RepositoryException("Only connections can be stored in " + getName());
		}
		storeConnectionInformation(((ConnectionInformationContainerIOObject) data).getConnectionInformation());
	}

	@Override
	public void storeConnectionInformation(ConnectionInformation connectionInformation) throws RepositoryException {
		try (OutputStream out = Files.newOutputStream(getFile())) {
			ConnectionInformationSerializer.INSTANCE.serialize(connectionInformation, out,
					getContainingFolder().getRepositoryAdapter().getEncryptionContext());
		} catch (IOException e) {
			throw new RepositoryException("Cannot store " + getName() + ": " + e.getMessage(), e);
		}
		getContainingFolder().getRepositoryAdapter().fireEntryChanged(this);
	}

	@Override
	public String getConnectionType() {
		try {
			return load().getConfiguration().getType();
		} catch (RepositoryException e) {
			return null;
		}
	}

	@Override
	public Class<? extends IOObject> getObjectClass() {
		return ConnectionInformationContainerIOObject.class;
	}
}
