/*
 * Process entry that caches its XML after the first load. Storing sends the XML to the service and
 * clears the cache, so the next retrieveXML call reloads the text from the server.
 */
package com.solrevex.repository;

import com.solrevex.repository.entity.PropertyEntry;
import com.solrevex.repository.exception.CloudRepositoryException;

/**
 * A process entry that loads/stores processes from/to cloud repository.
 * 
 *
 */
public class CloudProcessEntry extends CloudDataEntry implements ProcessEntry {

	private String xml;
	
	private final Object lock = new Object();

	public CloudProcessEntry(PropertyEntry metaData, CloudFolder containingFolder, CloudRepository repository) {
		super(metaData, containingFolder, repository);
	}

	
	private void ensureLoaded() throws CloudRepositoryException {
		synchronized (lock) {
			// A null result from the service leaves the cache empty, so the next call asks again.
			if (xml == null) {
				xml = CloudRepositoryService.getInstance().getProcess(getRepository().getId(), getPath());
			}
		}
	}
	
	@Override
	public String retrieveXML() throws RepositoryException {
		synchronized (lock) {
			// The lock is reentrant, so the nested synchronized block in ensureLoaded does not
			// deadlock.
			ensureLoaded();
			return xml;
		}
	}

	@Override
	public void storeXML(String xml) throws CloudRepositoryException {
		CloudRepositoryService.getInstance().storeProcess(getRepository().getId(), getPath(), xml);
		synchronized (lock) {
			this.xml = null;
		}
	}

	@Override
	public boolean willBlock() {
		// True exactly when retrieveXML would have to fetch from the service.
		return xml == null;
	}

}
