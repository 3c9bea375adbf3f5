/*
 * Stand-in for the absent host program: the location of a process stored in a repository.
 */
package com.solrevex;

import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.XMLException;

import java.io.IOException;

public class RepositoryProcessLocation implements ProcessLocation {

	/** A flag kept as user data of an operator. */
	public static class SimpleBooleanUserData {

		private final boolean value;

		public SimpleBooleanUserData(boolean value) {
			this.value = value;
		}

		public boolean isSet() {
			return value;
		}
	}

	private final RepositoryLocation repositoryLocation;

	public RepositoryProcessLocation(RepositoryLocation repositoryLocation) {
		this.repositoryLocation = repositoryLocation;
	}

	public RepositoryLocation getRepositoryLocation() {
		return repositoryLocation;
	}

	/** The process XML stored at the location. */
	public String getRawXML() throws RepositoryException {
		ProcessEntry entry = (ProcessEntry) repositoryLocation.locateData();
		if (entry == null) {
			throw new RepositoryException("No process at " + repositoryLocation);
		}
		return entry.retrieveXML();
	}

	/** Reads the process stored at the location; it is given this location. */
	@Override
	public Process load(ProgressListener listener) throws IOException, XMLException {
		try {
			Process process = new Process(getRawXML(), repositoryLocation.getRepository().getEncryptionContext());
			process.setProcessLocation(this);
			return process;
		} catch (RepositoryException e) {
			throw new IOException("Cannot load the process at " + repositoryLocation + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getShortName() {
		return repositoryLocation.getName();
	}

	@Override
	public String toString() {
		return repositoryLocation.toString();
	}
}
