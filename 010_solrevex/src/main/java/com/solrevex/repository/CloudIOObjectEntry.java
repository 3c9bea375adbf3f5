/*
 * Entry for a stored IOObject. The object itself is fetched from the service on every retrieveData
 * call. Its metadata is loaded lazily and cached behind a soft reference guarded by metaDatalLock.
 * Storing writes the object and then its metadata, and drops the cache so the next
 * retrieveMetaData call fetches again.
 */
package com.solrevex.repository;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.repository.entity.PropertyEntry;
import com.solrevex.repository.exception.CloudRepositoryException;
import com.solrevex.tools.ProgressListener;

import java.lang.ref.SoftReference;

/**
 * An entry containing an {@link IOObject} which is contained in a cloud repository.
 * 
 *
 */
public class CloudIOObjectEntry extends CloudDataEntry implements IOObjectEntry {

	/**
	 * Soft reference, so the garbage collector may clear the cached metadata under memory
	 * pressure. It is null before the first load and after each store.
	 */
	private SoftReference<MetaData> metaData;

	private String ioObjectClassName;

	private final Object metaDatalLock = new Object();

	public CloudIOObjectEntry(PropertyEntry metaData, CloudFolder containingFolder, CloudRepository repository) {
		super(metaData, containingFolder, repository);

		this.ioObjectClassName = metaData.getClassName();
	}

	@Override
	public IOObject retrieveData(ProgressListener l) throws CloudRepositoryException {
		return CloudRepositoryService.getInstance().getIOObject(getRepository().getId(), getPath(), l);
	}

	@Override
	public MetaData retrieveMetaData() throws CloudRepositoryException {
		synchronized (metaDatalLock) {
			MetaData storedData;
			// The service is queried again when the cache was never filled, was reset by
			// storeData, or was cleared by the garbage collector.
			if (this.metaData != null) {
				storedData = this.metaData.get();
				if (storedData != null) {
					return storedData;
				}
			}
			MetaData metaData = CloudRepositoryService.getInstance().getMetaData(getRepository().getId(), getPath());
			this.metaData = new SoftReference<>(metaData);
			return metaData;
		}
	}

	@Override
	public void storeData(IOObject ioobject, Operator callingOperator, ProgressListener l)
			throws CloudRepositoryException {
		CloudRepositoryService service = CloudRepositoryService.getInstance();
		service.storeIOObject(getRepository().getId(), getPath(), ioobject, l);
		// If storeIOObject throws, neither the metadata store nor the cache reset happens.
		service.storeMetaData(getRepository().getId(), getPath(), ioobject);
		synchronized (metaDatalLock) {
			this.metaData = null;
		}
	}

	@Override
	public boolean willBlock() {
		// True whenever retrieveMetaData would have to contact the service. It reads the field
		// without taking the lock.
		return metaData == null || metaData.get() == null;
	}

	@Override
	public Class<? extends IOObject> getObjectClass() {
		try {
			// The cast is unchecked. An unknown or null class name raises an exception, which is
			// caught and turned into null.
			return (Class<? extends IOObject>) Class.forName(ioObjectClassName);
		} catch (Exception e) {
			return null;
		}
	}

}
