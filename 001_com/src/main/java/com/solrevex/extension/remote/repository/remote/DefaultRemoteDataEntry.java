package com.solrevex.extension.remote.repository.remote;

import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.internal.remote.RemoteDataEntry;
import com.solrevex.repository.internal.remote.model.EntryResponse;

/**
 * Default implementation for {@link RemoteDataEntry}.
 *
 */
public abstract class DefaultRemoteDataEntry extends DefaultRemoteEntry implements RemoteDataEntry {
	private int revision;
	private String type;
	private long size;
	private long date;

	/**
	 * Creates a new Entry with the provided data.
	 *
	 * @param response
	 * 		the entry response from the server
	 * @param container
	 * 		the container this entry is in
	 * @param repository
	 * 		the repository this entry is in
	 */
	DefaultRemoteDataEntry(EntryResponse response, DefaultRemoteFolder container, DefaultRemoteRepository repository) {
		super(response, container, repository);
		extractData(response);
	}

	@Override
	protected void extractData(EntryResponse response) {
		super.extractData(response);
		this.revision = response.getLatestRevision();
		this.type = response.getType();
		// Prefers the long size when the server sends it and falls back to the int size otherwise.
		// Unboxing a null getSizeLong would throw.
		this.size = response.getSizeLong() != null ? response.getSizeLong() : response.getSize();
		this.date = response.getDate();
	}

	@Override
	public int getRevision() {
		return this.revision;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			// A repository named "srv" and location "/home/a" give "//srv/home/a". The expected
			// entry type is the runtime subclass.
			return new RepositoryLocationBuilder().withExpectedDataEntryType(getClass())
					.buildFromAbsoluteLocation("//" + getRepository().getName() + location);
		} catch (MalformedRepositoryLocationException e) {
			// wrap as unchecked runtime exception
			throw new RuntimeException(e);
		}
	}


	@Override
	public void setDate(long nowDate)  {
		// Only the date changes locally. Revision and size keep their last extracted values.
		this.date = nowDate;
	}
}
