/*
 * Stand-in for the absent host program: builds repository locations with what they are expected to
 * point at.
 */
package com.solrevex.repository;

public class RepositoryLocationBuilder {

	private RepositoryLocationType locationType = RepositoryLocationType.UNKNOWN;
	private Class<? extends DataEntry> expectedDataEntryType;
	private boolean failIfDuplicateIOObjectExists;

	public RepositoryLocationBuilder withLocationType(RepositoryLocationType locationType) {
		this.locationType = locationType;
		return this;
	}

	public RepositoryLocationBuilder withExpectedDataEntryType(Class<? extends DataEntry> expectedDataEntryType) {
		this.expectedDataEntryType = expectedDataEntryType;
		this.locationType = RepositoryLocationType.DATA_ENTRY;
		return this;
	}

	public RepositoryLocationBuilder withFailIfDuplicateIOObjectExists(boolean failIfDuplicateIOObjectExists) {
		this.failIfDuplicateIOObjectExists = failIfDuplicateIOObjectExists;
		return this;
	}

	public RepositoryLocation buildFromAbsoluteLocation(String absoluteLocation) throws MalformedRepositoryLocationException {
		return configure(new RepositoryLocation(absoluteLocation));
	}

	public RepositoryLocation buildFromParentLocation(RepositoryLocation parent, String child)
			throws MalformedRepositoryLocationException {
		return configure(new RepositoryLocation(parent, child));
	}

	private RepositoryLocation configure(RepositoryLocation location) {
		location.setLocationType(locationType);
		location.setExpectedDataEntryType(expectedDataEntryType);
		location.setFailIfDuplicateIOObjectExists(failIfDuplicateIOObjectExists);
		return location;
	}
}
