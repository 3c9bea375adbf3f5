/*
 * Represents one folder of a remote repository whose child folders and data entries are fetched
 * lazily from the repository's content manager and cached in two lists that stay null until the
 * first refresh. Readers go through safeRead, which takes a fair read lock and, if nothing is
 * loaded yet, triggers refresh and then waits on the loadingInProgress monitor that refresh holds
 * while it loads. Create methods serialize on a per-name lock object, reject names already taken,
 * ask the server to create or store the entry, then insert the new child via addChild, which fires
 * repository events. Moves, renames and deletes are refused for the special connections folder,
 * and a folder that was already loaded reloads its listing after a move or rename.
 */
package com.solrevex.extension.remote.repository.remote;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.DataEntry;
import com.solrevex.repository.EntryCreator;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryConnectionCancelledException;
import com.solrevex.repository.RepositoryConnectionsFolderDuplicateException;
import com.solrevex.repository.RepositoryConnectionsFolderImmutableException;
import com.solrevex.repository.RepositoryEntryWrongTypeException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryNotConnectionsFolderException;
import com.solrevex.repository.RepositoryStoreOtherInConnectionsFolderException;
import com.solrevex.repository.RepositoryTools;
import com.solrevex.repository.internal.remote.RemoteBlobEntry;
import com.solrevex.repository.internal.remote.RemoteEntry;
import com.solrevex.repository.internal.remote.RemoteFolder;
import com.solrevex.repository.internal.remote.model.EntryResponse;
import com.solrevex.repository.internal.remote.model.FolderContentsResponse;
import com.solrevex.repository.internal.remote.model.Response;
import com.solrevex.tools.ConsumerWithThrowable;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PasswordInputCanceledException;
import com.solrevex.tools.ProgressListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;

public class DefaultRemoteFolder extends DefaultRemoteEntry implements RemoteFolder {


	protected static final String REPOSITORY_CANNOT_BE_REACHED = "repository.cannot_be_reached";

	private static final String ERROR_FOLDER_BLOCKED_BY_ENTRY = "repository.error.folder_creation.data_entry_exists";
	private static final String ERROR_ENTRY_BLOCKED_BY_FOLDER = "repository.error.entry_creation.folder_exists";
	private static final String ERROR_ENTRY_BLOCKED_BY_ENTRY = "repository.error.entry_creation.data_entry_exists";

	/**
	 * Maps the server's entry type string to the constructor for that data entry class; refresh
	 * looks creators up by type, while the create methods pass their constructor directly to
	 * createEntry. Folders are not in this map and are built separately.
	 */
	private static final Map<String, EntryCreator<EntryResponse, ? extends DefaultRemoteDataEntry, DefaultRemoteFolder, DefaultRemoteRepository>> CREATOR_MAP;
	static {
		Map<String, EntryCreator<EntryResponse, ? extends DefaultRemoteDataEntry, DefaultRemoteFolder, DefaultRemoteRepository>> entryCreators = new HashMap<>();
		entryCreators.put("process", DefaultRemoteProcessEntry::new);
		entryCreators.put("blob", DefaultRemoteBlobEntry::new);
		entryCreators.put("data", DefaultRemoteIOObjectEntry::new);
		entryCreators.put("connection", DefaultRemoteConnectionEntry::new);
		CREATOR_MAP = Collections.unmodifiableMap(entryCreators);
	}

	/**
	 * Fair mode hands the lock to waiting threads roughly in arrival order, so a refresh waiting
	 * for the write lock is not starved by a stream of readers.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	/**
	 * Serves both as the "refresh running" flag set by compareAndSet and as the monitor that
	 * refresh holds while loading, which safeRead briefly enters to wait for a load to finish.
	 */
	private final AtomicBoolean loadingInProgress = new AtomicBoolean(false);
	/**
	 * One lock object per prospective child name, so two creations of the same name run one after
	 * the other while different names proceed in parallel. Weak keys let an entry vanish once its
	 * key string is no longer strongly referenced, after which a fresh lock object is made.
	 */
	private final Map<String, Object> creationLocks = Collections.synchronizedMap(new WeakHashMap<>());
	/**
	 * Both lists are null until the first refresh completes; isLoaded treats the pair being
	 * non-null as "loaded".
	 */
	volatile List<Folder> folders;
	volatile List<DataEntry> entries;
	/**
	 * Both flags are set together by refresh from the server's answer; forbidden also stops
	 * willBlock and ensureLoaded from triggering further loads.
	 */
	private volatile boolean readOnly = false;
	private volatile boolean forbidden = false;

	/**
	 * Creates a folder only with the path
	 *
	 * @param location
	 * 		the path to the folder
	 */
	DefaultRemoteFolder(String location) {
		super(location);
	}

	/**
	 * Creates a child folder below the parent folder.
	 *
	 * @param response
	 * 		the entry response
	 * @param container
	 * 		the parent folder
	 */
	DefaultRemoteFolder(EntryResponse response, DefaultRemoteFolder container, DefaultRemoteRepository repository) {
		super(response, container, repository);

	}

	@Override
	public List<DataEntry> getDataEntries() throws RepositoryException {
		try {
			return safeRead(() -> Collections.unmodifiableList(new ArrayList<>(entries)));
		} catch (NullPointerException npe) {
			if (getRepository().isPasswordInputCanceled()) {
				throw new RepositoryConnectionCancelledException();
			} else {
				throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), REPOSITORY_CANNOT_BE_REACHED, getRepository().getName()),
						npe);
			}
		}
	}

	@Override
	public List<Folder> getSubfolders() throws RepositoryException {
		try {
			return safeRead(() -> Collections.unmodifiableList(new ArrayList<>(folders)));
		} catch (NullPointerException npe) {
			if (getRepository().isPasswordInputCanceled()) {
				throw new RepositoryConnectionCancelledException();
			} else {
				throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), REPOSITORY_CANNOT_BE_REACHED, getRepository().getName()),
						npe);
			}
		}
	}

	@Override
	public boolean willBlock() {
		// Returns true while a refresh is running, or when nothing is loaded yet and the folder is
		// not forbidden, since the next read would then have to load from the server.
		return loadingInProgress.get() || (!isLoaded() && !forbidden);
	}

	@Override
	public void refresh() throws RepositoryException {
		// Only one refresh runs at a time; a concurrent caller returns immediately without waiting
		// for the running one.
		if (!loadingInProgress.compareAndSet(false, true)) {
			return;  // already refreshing
		}
		// connection entries are only listed in the special connections folder
		boolean isSpecial = isSpecialConnectionsFolder();

		try {
			// clean up
			if (isLoaded()) {
				// An already loaded folder is emptied to non-null lists first, so it still counts
				// as loaded and readers see an empty listing instead of triggering another load;
				// the refreshed event tells listeners about the emptied state.
				acquireWriteLock();
				try {
					this.readOnly = false;
					this.forbidden = false;
					this.entries = new ArrayList<>(0);
					this.folders = new ArrayList<>(0);
				} finally {
					releaseWriteLock();
				}
				getRepository().fireRefreshed(this);
			}
			// hold the monitor while loading so that readers can wait for completion
			synchronized (loadingInProgress) {

				// Results are collected in local lists and only published at the end under the
				// write lock, so readers never see a half-filled listing while the server call
				// runs.
				boolean isReadOnly = false;
				boolean isForbidden = false;

				// can do the refresh
				List<DataEntry> newEntries = new LinkedList<>();
				List<Folder> newFolders = new LinkedList<>();

				try {
					DefaultRemoteRepository repository = getRepository();
					FolderContentsResponse response = repository.getContentManager().getFolderContents(getPath());
					// Status 0 means the listing succeeded; each response entry is turned into a
					// child object according to its type string.
					if (response.getStatus() == 0) {
						for (EntryResponse entry : response.getEntries()) {
							String type = String.valueOf(entry.getType());
							switch (type) {
								case "process":
								case "data":
								case "blob":
									// The switch only reaches this lookup for types present in
									// CREATOR_MAP, so the lookup always finds a creator.
									newEntries.add(CREATOR_MAP.get(type).create(entry, this, repository));
									break;
								case "connection":
									// skip connection entries outside the connections folder
									if (isSpecial) {
										newEntries.add(CREATOR_MAP.get(type).create(entry, this, repository));
									}
									break;
								case "folder":
									newFolders.add(new DefaultRemoteFolder(entry, this, repository));
									break;
								default:
									// Entries of unknown types are logged and left out of the
									// listing rather than failing the refresh.
									LogService.getRoot().log(Level.WARNING, () -> "Unknown entry type: " + type);
							}
						}
					} else if (response.getStatus() == -12) {
						// access to the folder is forbidden
						isReadOnly = true;
						isForbidden = true;
					} else {
						// Any other status leaves the folder loaded with empty lists and neither
						// read-only nor forbidden, so it is not retried until the next explicit
						// refresh.
						LogService.getRoot().log(Level.WARNING, () -> "Cannot get folder: " + response.getErrorMessage());
					}
				} catch (PasswordInputCanceledException e) {
					throw new RepositoryConnectionCancelledException(
							I18N.getMessage(I18N.getErrorBundle(), "repository.login_canceled", getRepository().getName()), e);
				} finally {
					// Publishing happens in finally, so even when the server call fails or login
					// is cancelled the lists become non-null and the folder counts as loaded,
					// holding whatever was collected before the failure.
					acquireWriteLock();
					try {
						this.readOnly = isReadOnly;
						this.forbidden = isForbidden;
						this.entries = newEntries;
						this.folders = newFolders;
						this.loadingInProgress.set(false);
					} finally {
						releaseWriteLock();
					}
				}
			}
		} finally {
			// Clears the flag again on paths that never reached the inner block, and always fires
			// the refreshed event after the new listing is in place.
			loadingInProgress.set(false);
			getRepository().fireRefreshed(this);
		}
	}

	@Override
	public boolean containsFolder(String folderName) throws RepositoryException {
		// The check runs under the read lock and loads the folder first if needed.
		return safeRead(() -> containsFolderNotThreadSafe(folderName));
	}

	@Override
	public boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) throws RepositoryException {
		return safeRead(() -> containsDataNotThreadSafe(dataName, expectedDataType));
	}

	@Deprecated
	@Override
	public boolean containsEntry(String name) throws RepositoryException {
		// Checks data entries of any type first, then folders; either match counts.
		return containsData(name, DataEntry.class) || containsFolder(name);
	}

	@Override
	public Folder createFolder(String name) throws RepositoryException {
		// prevent storing normal folder in Connections folder
		if (RepositoryTools.isInSpecialConnectionsFolder(this)) {
			throw new RepositoryStoreOtherInConnectionsFolderException(MESSAGE_CONNECTION_FOLDER);
		}

		RemoteFolder newFolder;
		// lock creation of folder name
		synchronized (verifyAndGetCreationLockFor(name)) {

			// A data entry with the same name blocks the folder, because one name cannot be both a
			// folder and an entry.
			if (containsData(name, DataEntry.class)) {
				throw new RepositoryEntryWrongTypeException(I18N.getErrorMessage(ERROR_FOLDER_BLOCKED_BY_ENTRY, name));
			}

			try {
				// The server creates the folder; a non-zero status aborts with the server's error
				// message before any local state changes.
				EntryResponse response = getRepository().getContentManager().makeFolder(getPath(), name);
				if (response.getStatus() != 0) {
					throw new RepositoryException(response.getErrorMessage());
				}
				newFolder = new DefaultRemoteFolder(response, this, getRepository());
				// Only inserted locally if this folder's listing is loaded; otherwise the next
				// load picks the new folder up from the server.
				addChild((RemoteEntry) newFolder);
			} catch (PasswordInputCanceledException e) {
				throw new RepositoryConnectionCancelledException(e);
			}
		}

		return (Folder) newFolder;
	}

	@Override
	public IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator, ProgressListener listener) throws RepositoryException {
		// This redirect must come before the connections-folder rejection below, so connection
		// objects go through createConnectionEntry, which instead requires the special connections
		// folder.
		if(ioobject instanceof ConnectionInformationContainerIOObject) {
			return createConnectionEntry(name, ((ConnectionInformationContainerIOObject)ioobject).getConnectionInformation());
		}
		// prevent storing normal entries in Connections folder
		if (RepositoryTools.isInSpecialConnectionsFolder(this)) {
			throw new RepositoryStoreOtherInConnectionsFolderException(MESSAGE_CONNECTION_FOLDER);
		}
		// The stored data is written to the server first, then createEntry fetches its metadata to
		// build the IOObjectEntry.
		return createEntry(name, DefaultRemoteIOObjectEntry::new,
				loc -> DefaultRemoteIOObjectEntry.storeData(ioobject, loc.getPath(), getRepository(), listener), IOObjectEntry.class);
	}


	@Override
	public ConnectionEntry createConnectionEntry(String name, ConnectionInformation connectionInformation) throws RepositoryException {
		// check connections folder constraints
		// - only default connection folder allowed
		// - only connection entries
		if (!isSpecialConnectionsFolder()) {
			throw new RepositoryNotConnectionsFolderException(MESSAGE_CONNECTION_CREATION);
		}

		// store connection info and create entry
		return createEntry(name, DefaultRemoteConnectionEntry::new,
				loc -> DefaultRemoteIOObjectEntry.storeData(new ConnectionInformationContainerIOObject(connectionInformation), loc.getPath(),
						getRepository(), null), ConnectionEntry.class);
	}

	@Override
	public ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException {
		// prevent storing normal entries in Connections folder
		if (RepositoryTools.isInSpecialConnectionsFolder(this)) {
			throw new RepositoryStoreOtherInConnectionsFolderException(MESSAGE_CONNECTION_FOLDER);
		}
		// Uploads the process XML to the child's path; a non-zero status becomes a
		// RepositoryException so createEntry adds no local entry.
		ConsumerWithThrowable<RepositoryLocation, Exception> storeAction = loc -> {
			Response response = getRepository().getContentManager().storeProcess(loc.getPath(), processXML, null);
			if (response.getStatus() != 0) {
				throw new RepositoryException(response.getErrorMessage());
			}
		};

		return createEntry(name, DefaultRemoteProcessEntry::new, storeAction, ProcessEntry.class);
	}

	@Override
	public BlobEntry createBlobEntry(String name) throws RepositoryException {
		// prevent storing normal entries in Connections folder
		if (RepositoryTools.isInSpecialConnectionsFolder(this)) {
			throw new RepositoryStoreOtherInConnectionsFolderException(MESSAGE_CONNECTION_FOLDER);
		}

		RemoteBlobEntry newBlob;
		// Blobs do not go through createEntry because the server's createBlob call returns the new
		// entry's metadata directly, with no content to upload first.
		synchronized (verifyAndGetCreationLockFor(name)) {
			// check whether entry in folder listing blocks creation
			if (containsFolder(name)) {
				throw new RepositoryEntryWrongTypeException(I18N.getErrorMessage(ERROR_ENTRY_BLOCKED_BY_FOLDER, name));
			}
			if (containsData(name, DataEntry.class)) {
				throw new RepositoryEntryWrongTypeException(I18N.getErrorMessage(ERROR_ENTRY_BLOCKED_BY_ENTRY, name));
			}


			try {
				EntryResponse response = getRepository().getContentManager().createBlob(getPath(), name);
				if (response.getStatus() != 0) {
					throw new RepositoryException(response.getErrorMessage());
				}
				newBlob = new DefaultRemoteBlobEntry(response, this, getRepository());
				addChild((RemoteEntry) newBlob);
			} catch (PasswordInputCanceledException e) {
				throw new RepositoryConnectionCancelledException(e.getLocalizedMessage(), e);
			}
		}

		return (BlobEntry) newBlob;
	}

	/**
	 * Shared creation path for data entries that have content: under the name lock it rejects
	 * names taken by a folder or any data entry, builds the child location, runs storeAction to
	 * write the content, then reads the entry back from the server to construct the local object.
	 */
	private <R extends RemoteEntry> R createEntry(String name, EntryCreator<EntryResponse, R, DefaultRemoteFolder, DefaultRemoteRepository> creator, ConsumerWithThrowable<RepositoryLocation, Exception> storeAction, Class<? extends DataEntry> dataType) throws RepositoryException {
		R newEntry;
		synchronized (verifyAndGetCreationLockFor(name)) {
			// check whether entry in folder listing blocks creation
			if (containsFolder(name)) {
				throw new RepositoryEntryWrongTypeException(I18N.getErrorMessage(ERROR_ENTRY_BLOCKED_BY_FOLDER, name));
			}
			if (containsData(name, DataEntry.class)) {
				throw new RepositoryEntryWrongTypeException(I18N.getErrorMessage(ERROR_ENTRY_BLOCKED_BY_ENTRY, name));
			}

			RepositoryLocation loc;
			try {
				// The expected data type is attached to the location so it describes the kind of
				// entry being created.
				loc = new RepositoryLocationBuilder().withExpectedDataEntryType(dataType).buildFromParentLocation(getLocation(), name);
			} catch (MalformedRepositoryLocationException e) {
				throw new RepositoryException(e);
			}

			try {
				// The store action returns no entry description, so a separate getEntry call
				// fetches the metadata the creator needs.
				storeAction.acceptWithException(loc);
				EntryResponse entryResponse = getRepository().getContentManager().getEntry(loc.getPath());
				if(entryResponse.getStatus() != 0) {
					throw new RepositoryException(entryResponse.getErrorMessage());
				}
				newEntry = creator.create(entryResponse, this, getRepository());
				addChild(newEntry);
			} catch (RepositoryException | RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RepositoryException(e.getLocalizedMessage(), e);
			}
		}

		return newEntry;
	}

	void addChild(RemoteEntry child) throws RepositoryException {
		// A child is added only to a list that is already loaded; if the list is null, nothing is
		// added and no event fires, since the first load will fetch it from the server.
		boolean added = false;
		acquireWriteLock();
		try {
			if(child instanceof Folder && folders != null) {
				added = folders.add((Folder) child);
			} else if(child instanceof DataEntry && entries != null) {
				added = entries.add((DataEntry) child);
			}
		} finally {
			releaseWriteLock();
		}
		// The event is fired after the write lock is released, so listeners that read this folder
		// do not run while the lock is held.
		if(added) {
			getRepository().fireEntryAdded(child, this);
		}
	}

	void removeChild(RemoteEntry remoteEntry) throws RepositoryException {
		boolean removed = false;
		int index = -1;

		acquireWriteLock();
		try {
			if(remoteEntry instanceof Folder && folders != null) {
				Folder folder = (Folder) remoteEntry;
				index = folders.indexOf(folder);
				removed = folders.remove(folder);
			} else if(remoteEntry instanceof DataEntry && entries != null){
				// The event index counts folders first, then data entries: with 3 folders, the
				// data entry at list position 1 is reported at index 4.
				DataEntry dataEntry = (DataEntry) remoteEntry;
				// data entries are listed after the folders
				index = entries.indexOf(dataEntry) + folders.size();
				removed = entries.remove(dataEntry);
			}
		} finally {
			releaseWriteLock();
		}

		// No event is fired when the child was not found or the folder was not loaded.
		if(removed) {
			getRepository().fireEntryRemoved(remoteEntry, this, index);
		}
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public boolean move(Folder newParent) throws RepositoryException {
		if (isSpecialConnectionsFolder()) {
			throw new RepositoryConnectionsFolderImmutableException(MESSAGE_CONNECTION_FOLDER_CHANGE);
		}
		// Loaded state is captured before the move so the listing is reloaded from the server at
		// the new location only if it had been loaded; an unloaded folder will load on its first
		// read anyway.
		boolean wasLoaded = isLoaded();
		boolean success = super.move(newParent);
		if (wasLoaded) {
			refresh();
		}
		return success;
	}

	@Override
	public boolean move(Folder newParent, String newName) throws RepositoryException {
		if (isSpecialConnectionsFolder()) {
			throw new RepositoryConnectionsFolderImmutableException(MESSAGE_CONNECTION_FOLDER_CHANGE);
		}
		boolean wasLoaded = isLoaded();
		boolean success = super.move(newParent, newName);
		if (wasLoaded) {
			refresh();
		}
		return success;
	}

	@Override
	public boolean rename(String newName) throws RepositoryException {
		if (isSpecialConnectionsFolder()) {
			throw new RepositoryConnectionsFolderImmutableException(MESSAGE_CONNECTION_FOLDER_CHANGE);
		}
		// disallow a second connections folder at repository root
		if (getContainingFolder() instanceof Repository && Folder.isConnectionsFolderName(newName, true)) {
			throw new RepositoryConnectionsFolderDuplicateException(MESSAGE_CONNECTION_FOLDER_DUPLICATE);
		}
		boolean wasLoaded = isLoaded();
		boolean success = super.rename(newName);
		if (wasLoaded) {
			refresh();
		}
		return success;
	}

	@Override
	public void delete() throws RepositoryException {
		if (isSpecialConnectionsFolder()) {
			throw new RepositoryConnectionsFolderImmutableException(MESSAGE_CONNECTION_FOLDER_CHANGE);
		}
		super.delete();
	}

	@Override
	public boolean canRefreshChildFolder(String folderName) throws RepositoryException {
		try {
			// Asks the server about the child path, e.g. folder path "/home/a" and name "x" give
			// "/home/a/x"; true only for an existing entry of type "folder".
			EntryResponse entryResponse = getRepository().getContentManager().getEntry(this.getPath() + '/' + folderName);
			return entryResponse.getStatus() == 0 && "folder".equals(entryResponse.getType());
		} catch (PasswordInputCanceledException e) {
			throw new RepositoryConnectionCancelledException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public boolean canRefreshChildData(String dataName) throws RepositoryException {
		try {
			EntryResponse entryResponse = getRepository().getContentManager().getEntry(this.getPath() + '/' + dataName);
			// Same lookup as canRefreshChildFolder, but true only for an existing entry that is
			// not a folder.
			return entryResponse.getStatus() == 0 && !"folder".equals(entryResponse.getType());
		} catch (PasswordInputCanceledException e) {
			throw new RepositoryConnectionCancelledException(e.getLocalizedMessage(), e);
		}
	}

	@Deprecated
	@Override
	public boolean canRefreshChild(String childName) throws RepositoryException {
		// True if the child exists on the server as either a data entry or a folder.
		return canRefreshChildData(childName) || canRefreshChildFolder(childName);
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			// Prefixes the repository name to the stored path, e.g. repository "Server" and
			// location "/home/a" give "//Server/home/a", built as a folder location.
			return new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromAbsoluteLocation(
					"//" + getRepository().getName() + this.location);
		} catch (MalformedRepositoryLocationException e) {
			throw new RuntimeException(e);  // should never happen
		}
	}

	/**
	 * @return whether the delayed refresh has completed.
	 */
	private boolean isLoaded() {
		// Both lists are assigned together under the write lock, so they are either both null or
		// both set once a refresh has published.
		return entries != null && folders != null;
	}

	/**
	 * Ensures we at least have some content, but don't wait around for refresh
	 */
	private void ensureLoaded() throws RepositoryException {
		// Loads only when nothing has been loaded and access was not already found forbidden.
		if (!isLoaded() && !forbidden) {
			refresh();
		}
	}

	/**
	 * Search the sub-folders, not thread-safe!!
	 */
	private boolean containsFolderNotThreadSafe(String name) {
		// A null folder list is treated as empty; callers hold the read lock via safeRead.
		return Optional.ofNullable(folders).orElse(Collections.emptyList()).stream()
				.anyMatch(f -> RepositoryTools.NAME_FILTER.test(f, name));
	}

	/**
	 * Search the items inside this folder, not thread-safe!!
	 *
	 */
	private boolean containsDataNotThreadSafe(String name, Class<? extends DataEntry> expectedDataType) {
		if (entries != null) {
			// The expected type is narrowed to one entry predicate, checked in this order; a broad
			// type such as DataEntry matches none of these and falls through to accepting every
			// entry.
			if (ProcessEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(name, RepositoryTools.ONLY_PROCESS_ENTRIES);
			}
			if (ConnectionEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(name, RepositoryTools.ONLY_CONNECTION_ENTRIES);
			}
			if (BlobEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(name, RepositoryTools.ONLY_BLOB_ENTRIES);
			}
			if (IOObjectEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(name, RepositoryTools.ONLY_IOOBJECT_ENTRIES);
			}
			return containsData(name, e -> true);
		}
		return false;
	}

	private boolean containsData(String name, Predicate<DataEntry> instanceCheck) {
		// Keeps only entries passing the type predicate, then tests each name; a null list yields
		// false.
		return Optional.ofNullable(entries).orElse(Collections.emptyList()).stream()
				.filter(instanceCheck)
				.anyMatch(d -> RepositoryTools.NAME_FILTER.test(d, name));
	}

	/**
	 * Verifies the name and gets or creates the lock object for that name.
	 *
	 * @param name
	 * 		the prospective entry name, cannot be {@code null}
	 * @return a lock corresponding to the name
	 * @throws RepositoryException
	 * 		if the name is not valid
	 */
	private Object verifyAndGetCreationLockFor(String name) throws RepositoryException {
		if (!RepositoryLocation.isNameValid(name)) {
			throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.illegal_entry_name", name, getLocation()));
		}

		// Validation happens before any lock object is handed out, so an invalid name throws
		// without registering a lock for it.
		return creationLocks.computeIfAbsent(name, key -> new Object());
	}



	private <T> T safeRead(Supplier<T> unsafeFunction) throws RepositoryException {
		// Fast path: if already loaded, the supplier runs under the read lock and returns at once.
		acquireReadLock();
		try {
			if (isLoaded()) {
				return unsafeFunction.get();
			}
			// else needs refresh, so continue
		} finally {
			// The read lock is released before loading because refresh needs the write lock, and a
			// read lock cannot be upgraded to a write lock.
			releaseReadLock();
		}

		// make sure makes sense
		ensureLoaded();

		// we might be forbidden, so just better double-check
		if (loadingInProgress.get()) {
			// wait for refresh
			synchronized (loadingInProgress) {
			}
		}
		// else forbidden or something else
		acquireReadLock();
		try {
			// Runs the supplier again after the load attempt; the lists may still be null, which
			// the contains methods treat as empty and the list getters report as an error.
			return unsafeFunction.get();
		} finally {
			releaseReadLock();
		}
	}

	private void acquireReadLock() throws RepositoryException {
		try {
			// Lock failures, such as unlocking a lock the thread does not hold, surface as
			// RepositoryException instead of unchecked exceptions.
			readLock.lock();
		} catch (RuntimeException e) {
			throw new RepositoryException("Could not get read lock", e);
		}
	}

	private void releaseReadLock() throws RepositoryException {
		try {
			readLock.unlock();
		} catch (RuntimeException e) {
			throw new RepositoryException("Could not release read lock", e);
		}
	}

	private void acquireWriteLock() throws RepositoryException {
		try {
			writeLock.lock();
		} catch (RuntimeException e) {
			throw new RepositoryException("Could not get write lock", e);
		}
	}

	private void releaseWriteLock() throws RepositoryException {
		try {
			writeLock.unlock();
		} catch (RuntimeException e) {
			throw new RepositoryException("Could not release write lock", e);
		}
	}

}
