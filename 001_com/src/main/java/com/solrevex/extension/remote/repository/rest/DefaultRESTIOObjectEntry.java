/*
 * Represents a read-only remote data entry whose object and metadata are downloaded lazily and
 * held through static reference caches. retrieveData reads the full content stream, detects the
 * object class, deserializes the object and caches both it and metadata derived from it.
 * retrieveMetaData fetches the separate "binmeta" content only when no metadata is cached.
 * getObjectClass answers from the cached class and starts a background metadata fetch, so it may
 * return null until that fetch finishes. update clears all three cached fields so the next read
 * goes to the server again.
 */
package com.solrevex.extension.remote.repository.rest;

import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.ports.metadata.MetaData;
import com.solrevex.operator.tools.IOObjectSerializer;
import com.solrevex.operator.tools.RMObjectInputStream;
import com.solrevex.operator.tools.SerializationType;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.versioned.IOObjectClassDetector;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.ReferenceCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * An IOObject entry in the remote repository
 * 
 */
public class DefaultRESTIOObjectEntry extends DefaultRESTDataEntry implements IOObjectEntry {

	/**
	 * Static, so every entry of this type shares these caches; each entry keeps only its own
	 * Reference handles below.
	 */
	private static final ReferenceCache<MetaData> META_DATA_CACHE = new ReferenceCache<>(10);
	private static final ReferenceCache<IOObject> OBJECT_CACHE = new ReferenceCache<>(10);

	/**
	 * Null until first load and reset by update or on failure; a non-null reference whose weakGet
	 * returns null is treated as gone and reloaded.
	 */
	private ReferenceCache.Reference cachedObject;
	private ReferenceCache.Reference cachedMD;
	private Class<? extends IOObject> cachedObjectClass;

	/**
	 * Lets at most one background metadata fetch per entry be started at a time; the thread resets
	 * it in its finally block.
	 */
	private AtomicBoolean isFetchingMetaData = new AtomicBoolean();

	/**
	 * Creates an instance
	 * 
	 * @param restRepository
	 *            owning rest repository
	 * @param parentFolder
	 *            parent folder
	 * @param name
	 *            name of this entry
	 */
	public DefaultRESTIOObjectEntry(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
		super(restRepository, parentFolder, name);
	}

	@Override
	public IOObject retrieveData(ProgressListener l) throws RepositoryException {
		if (l != null) {
			l.setTotal(100);
		}

		// Reloads when nothing was ever loaded or the cached object is no longer held.
		if (cachedObject == null || cachedObject.weakGet() == null) {
			try (InputStream inputStream = new BufferedInputStream(getContent(null).getInputStream())) {
				// Set before deserializing, so a class is known even if the next step throws; on
				// success it is overwritten with the actual object's class.
				cachedObjectClass = IOObjectClassDetector.findClassWithReset(inputStream);

				// read data, if not possible: throw Exception
				Object result = deserializeIOObject(inputStream);
				if (result instanceof IOObject) {
					IOObject object = (IOObject) result;
					cachedObject = OBJECT_CACHE.newReference(object);
					// Metadata is derived from the loaded object rather than fetched, so a later
					// retrieveMetaData needs no extra request while this reference still holds it.
					cachedMD = META_DATA_CACHE.newReference(MetaData.forIOObject(object));
					cachedObjectClass = object.getClass();
				} else {
					if (l != null) {
						// The listener is completed here because the completion at the end of the
						// method is skipped on this throwing path.
						l.complete();
					}
					throw new RepositoryException("The server did not send I/O-Object, but instance of " + result.getClass());
				}
			} catch (IOException e) {
				// Clearing all three on I/O failure makes the next call retry instead of returning
				// stale state.
				cachedObject = null;
				cachedMD = null;
				cachedObjectClass = null;
				throw new RepositoryException("Cannot retrieve data: " + e, e);
			}
		}

		if (l != null) {
			l.complete();
		}
		return (IOObject) cachedObject.get();
	}

	/**
	 * Deserialize an Object from an InputStream.
	 */
	protected Object deserializeIOObject(InputStream inputStream) throws IOException {
		return IOObjectSerializer.getInstance().deserialize(inputStream);
	}

	@Override
	public MetaData retrieveMetaData() throws RepositoryException {
		if (cachedMD == null || cachedMD.weakGet() == null) {
			try (InputStream inputStream = getContent("binmeta").getInputStream()) {
				// read bin metadata, if not possible: throw Exception
				Object result = deserializeMetaData(inputStream);
				if (result instanceof MetaData) {
					MetaData metaData = ((MetaData) result);
					// shrinkValues is applied only to metadata sent by the server, not to metadata
					// derived in retrieveData.
					MetaData.shrinkValues(metaData);
					cachedMD = META_DATA_CACHE.newReference(metaData);
					cachedObjectClass = metaData.getObjectClass();
				} else {
					cachedMD =  null;
					cachedObjectClass = null;
					// A null result leaves the metadata unset and the method returns null without
					// error; only a non-null object of another type is reported.
					if (result != null) {
						throw new RepositoryException("The server did not send MetaData, but instance of " + result.getClass());
					}
				}
			} catch (IOException e) {
				// I/O failure is swallowed here, so callers get null instead of an exception,
				// unlike retrieveData.
				cachedMD = null;
				cachedObjectClass = null;
			}
		}
		return cachedMD == null ? null : (MetaData) cachedMD.get();
	}

	Object deserializeMetaData(InputStream inputStream) throws IOException {
		// The header selects the format: Java binary content is read through RMObjectInputStream,
		// any other type through its own body serializer.
		SerializationType type = IOObjectSerializer.getInstance().deserializeHeader(inputStream);
		if (type == SerializationType.JAVA_BINARY) {
			try (ObjectInputStream objectIn = new RMObjectInputStream(inputStream)) {
				return objectIn.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException("Deserialized unknown class: " + e, e);
			}
		} else {
			return type.getBodySerializer().deserialize(inputStream);
		}
	}

	@Override
	public Class<? extends IOObject> getObjectClass() {
		// Never waits for the server: it may start a background fetch and returns whatever class
		// is cached right now, possibly null.
		fetchMetaDataAsynchronous();
		return cachedObjectClass;
	}

	@Override
	public void storeData(IOObject data, Operator callingOperator, ProgressListener l) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	public boolean willBlock() {
		// Also reports blocking while no metadata is held, since reading it would require a server
		// request.
		return super.willBlock() || cachedMD == null || cachedMD.get() == null;
	}

	@Override
	protected boolean update() {
		cachedObject = null;
		cachedMD = null;
		cachedObjectClass = null;
		return super.update();
	}

	@Override
	protected void initialize() {
		// preload metadata
		try {
			// DefaultRESTFolder.refresh calls this for each new or updated data entry, so metadata
			// is preloaded during folder loading; failures are ignored and left to later lazy
			// fetches.
			retrieveMetaData();
		} catch (RepositoryException e) {
			// ignore this
		}
	}

	/**
	 * Retrieves the meta data asynchronously if it is not cached.
	 *
	 * @return the meta data if cached otherwise {@code null}
	 */
	protected MetaData fetchMetaDataAsynchronous() {
		MetaData metaData = cachedMD == null ? null : (MetaData) cachedMD.get();
		// compareAndSet ensures only the caller that flips the flag starts a thread; others just
		// get the current null.
		if (metaData == null && isFetchingMetaData.compareAndSet(false, true)) {
			ProgressThread progressThread = new ProgressThread("rest.fetch_meta_data", false, getLocation().getName()) {

				@Override
				public void run() {
					try {
						retrieveMetaData();
					} catch (RepositoryException e) {
						LogService.log(LogService.getRoot(), Level.WARNING, e, "Error retrieving meta data for {0}: {1}",
								getLocation(), e);
					} finally {
						isFetchingMetaData.set(false);
					}
				}
			};
			// depend only on other threads with the same id
			progressThread.addDependency(progressThread.getID());
			progressThread.setDependencyPopups(false);
			progressThread.start();
		}

		return metaData;
	}
}
