/*
 * Stand-in for the absent host program: the location of a process stored in a repository.
 */
package com.solrevex;

import com.solrevex.io.process.OperatorXML;
import com.solrevex.repository.DataEntry;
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

	/** Stores the process's XML at the location, in a new process entry if there is none yet. */
	@Override
	public void store(Process process, ProgressListener listener) throws IOException {
		try {
			String xml = OperatorXML.toProcessXML(process.getRootOperator());
			DataEntry entry = repositoryLocation.locateData();
			if (entry instanceof ProcessEntry) {
				((ProcessEntry) entry).storeXML(xml);
			} else if (entry == null) {
				repositoryLocation.parent().createFoldersRecursively().createProcessEntry(repositoryLocation.getName(), xml);
			} else {
				throw new IOException("No process at " + repositoryLocation);
			}
		} catch (RepositoryException | XMLException e) {
			throw new IOException("Cannot store the process at " + repositoryLocation + ": " + e.getMessage(), e);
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
