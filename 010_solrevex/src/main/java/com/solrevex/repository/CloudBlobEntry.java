/*
 * Represents a blob file in a cloud repository. The mime type comes from the property metadata at
 * construction and is replaced whenever an output stream is opened. Reading and writing go through
 * CloudRepositoryService, addressed by the repository id and this entry's path.
 */
package com.solrevex.repository;

import com.solrevex.repository.entity.PropertyEntry;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A blob entry that is backed by a cloud repository.
 * 
 *
 */
public class CloudBlobEntry extends CloudDataEntry implements BlobEntry {

	private String mimeType;

	public CloudBlobEntry(PropertyEntry metaData, CloudFolder containingFolder, CloudRepository repository) {
		super(metaData, containingFolder, repository);
		this.mimeType = metaData.getMimeType();
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public InputStream openInputStream() throws RepositoryException {
		return CloudRepositoryService.getInstance().openInputStream(getRepository().getId(), getPath(), null);
	}

	@Override
	public OutputStream openOutputStream(String mimeType) throws RepositoryException {
		// The new mime type is stored before the service call, so it is kept even if opening the
		// stream throws.
		this.mimeType = mimeType;
		return CloudRepositoryService.getInstance().openOutputStream(getRepository().getId(), getPath(), null,
				mimeType);
	}

	@Override
	public boolean willBlock() {
		// Nothing is cached locally, so the entry never reports that access would block.
		return false;
	}
}
