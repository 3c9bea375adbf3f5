/*
 * Keeps the listed content of one cloud repository folder, its subfolders and its data entries, as
 * lists loaded lazily from CloudRepositoryService under a private lock. The getters, the contains
 * checks and the create methods all go through ensureLoaded, so the first of them asks the
 * repository to load its cloud repositories and then fetches the folder. refresh, rename and move
 * drop the lists, so the next access fetches them again. The create methods check the name and
 * write to the server first, and only then append the new entry to the cached lists and tell the
 * repository's listeners; removeChild does the same for removals.
 */
package com.solrevex.repository;

import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.repository.entity.FolderResponse;
import com.solrevex.repository.entity.PropertyEntry;
import com.solrevex.repository.exception.CloudRepositoryException;
import com.solrevex.tools.I18N;
import com.solrevex.tools.ProgressListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a cloud repository. Its content is listed through the {@link CloudRepositoryService}
 * when it is first asked for (which logs in to the cloud if needed) and again on {@link #refresh()}.
 * The changes are told to the listeners of the repository.
 */
public class CloudFolder extends CloudEntry implements Folder {

	/**
	 * MIME type sent when an empty blob is created.
	 */
	private static final String BLOB_MIME_TYPE = "application/octet-stream";

	/**
	 * null means the content has not been listed yet; ensureLoaded, willBlock and removeChild rely
	 * on this.
	 */
	private List<Folder> subfolders;
	private List<DataEntry> dataEntries;

	/**
	 * Guards both lists; ensureLoaded holds it across the whole server request, so concurrent
	 * first readers wait for a single fetch.
	 */
	private final Object lock = new Object();

	public CloudFolder(String path) {
		super(path);
	}

	public CloudFolder(String name, CloudFolder containingFolder, CloudRepository repository) {
		super(name, containingFolder, repository);
	}

	public CloudFolder(PropertyEntry metaData, CloudFolder containingFolder, CloudRepository repository) {
		super(metaData, containingFolder, repository);
	}

	@Override
	public List<Folder> getSubfolders() throws CloudRepositoryException {
		synchronized (lock) {
			ensureLoaded();
			// Returns the list the folder holds, not a copy; createFolder appends to it directly.
			return subfolders;
		}
	}

	@Override
	public List<DataEntry> getDataEntries() throws CloudRepositoryException {
		synchronized (lock) {
			ensureLoaded();
			return dataEntries;
		}
	}

	@Override
	public boolean willBlock() {
		// True until the first listing has finished, because only then is subfolders set.
		return subfolders == null;
	}

	@Override
	public void refresh() throws CloudRepositoryException {
		synchronized (lock) {
			// Both lists are dropped and fetched again while the lock is held, so no reader sees
			// the emptied state in between.
			forgetContent();
			ensureLoaded();
		}
		// The listeners are told only after the lock has been released.
		fireRefreshed(this);
	}

	private void ensureLoaded() throws CloudRepositoryException {
		synchronized (lock) {
			// Loaded content is kept; only forgetContent makes the next call go to the server
			// again.
			if (subfolders != null) {
				return;
			}
			// Fails with the no-credentials message when the repository reports that it could not
			// load its cloud repositories.
			if (!getRepository().loadCloudRepositories()) {
				throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "cloud.error.no_credentials"));
			}
			List<Folder> folders = new ArrayList<>();
			List<DataEntry> data = new ArrayList<>();
			FolderResponse content = CloudRepositoryService.getInstance().getFolderContent(getRepository().getId(), getPath());
			// A response may carry no list of children at all; both lists then stay empty.
			if (content.getChildren() != null) {
				for (PropertyEntry child : content.getChildren()) {
					// Children whose type names a folder become CloudFolders under this folder;
					// every other child becomes a data entry.
					if (Folder.TYPE_NAME.equals(child.getType())) {
						folders.add(new CloudFolder(child, this, getRepository()));
					} else {
						data.add(createDataEntry(child));
					}
				}
			}
			// dataEntries is set before subfolders, because a non-null subfolders is what marks
			// the content as loaded.
			dataEntries = data;
			subfolders = folders;
		}
	}

	/** The entry of the kind that the properties name: a process, an IO object or else a blob. */
	private DataEntry createDataEntry(PropertyEntry properties) {
		if (ProcessEntry.TYPE_NAME.equals(properties.getType())) {
			return new CloudProcessEntry(properties, this, getRepository());
		} else if (IOObjectEntry.TYPE_NAME.equals(properties.getType())) {
			return new CloudIOObjectEntry(properties, this, getRepository());
		}
		// Any other type, including an unknown or missing one, falls back to a blob entry.
		return new CloudBlobEntry(properties, this, getRepository());
	}

	@Override
	public boolean containsFolder(String folderName) throws RepositoryException {
		// Goes through getSubfolders, so the check loads the content first and can throw when the
		// listing fails.
		for (Folder folder : getSubfolders()) {
			if (folder.getName().equals(folderName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) throws RepositoryException {
		for (DataEntry entry : getDataEntries()) {
			// Both the name and the type must match; DataEntry.class matches any data entry.
			if (entry.getName().equals(dataName) && expectedDataType.isInstance(entry)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Folder createFolder(String name) throws RepositoryException {
		// checkNewName lists the folder if needed, so the cached list exists before the add below.
		checkNewName(name);
		CloudFolder folder = new CloudFolder(name, this, getRepository());
		// The folder is made on the server before it is added locally, so a failing call leaves
		// the cached list unchanged.
		CloudRepositoryService.getInstance().makeFolder(getRepository().getId(), folder.getPath());
		getSubfolders().add(folder);
		fireEntryAdded(folder, this);
		return folder;
	}

	@Override
	public ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException {
		checkNewName(name);
		// The server returns the properties of the stored process, and the new entry is built from
		// them.
		PropertyEntry properties = CloudRepositoryService.getInstance().storeProcess(getRepository().getId(), getLocationString(this, name),
				processXML);
		return (ProcessEntry) add(new CloudProcessEntry(properties, this, getRepository()));
	}

	@Override
	public IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator, ProgressListener progressListener)
			throws RepositoryException {
		checkNewName(name);
		String path = getLocationString(this, name);
		CloudRepositoryService service = CloudRepositoryService.getInstance();
		// The data is uploaded first; storing the meta data then returns the properties the entry
		// is built from.
		service.storeIOObject(getRepository().getId(), path, ioobject, progressListener);
		PropertyEntry properties = service.storeMetaData(getRepository().getId(), path, ioobject);
		return (IOObjectEntry) add(new CloudIOObjectEntry(properties, this, getRepository()));
	}

	@Override
	public BlobEntry createBlobEntry(String name) throws RepositoryException {
		checkNewName(name);
		String path = getLocationString(this, name);
		CloudRepositoryService service = CloudRepositoryService.getInstance();
		// Opening and closing the stream with nothing written creates the blob on the server; its
		// properties are fetched afterwards.
		try (OutputStream out = service.openOutputStream(getRepository().getId(), path, null, BLOB_MIME_TYPE)) {
			// an empty blob, written later through its output stream
		} catch (IOException e) {
			throw new CloudRepositoryException("Could not create blob " + name, e);
		}
		return (BlobEntry) add(new CloudBlobEntry(service.getProperty(getRepository().getId(), path), this, getRepository()));
	}

	/**
	 * Appends to the cached data entries, which getDataEntries has loaded, and tells the listeners
	 * about the new entry.
	 */
	private DataEntry add(DataEntry entry) throws RepositoryException {
		getDataEntries().add(entry);
		fireEntryAdded(entry, this);
		return entry;
	}

	private void checkNewName(String name) throws RepositoryException {
		// A name that RepositoryLocation rejects fails first, with this folder's location in the
		// message.
		if (!RepositoryLocation.isNameValid(name)) {
			throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.illegal_entry_name", name, getLocation()));
		}
		// A name is taken if any subfolder or any data entry, of whatever type, already has it.
		if (containsFolder(name) || containsData(name, DataEntry.class)) {
			throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(),
					"repository.repository_entry_with_same_name_already_exists", name));
		}
	}

	/** After a rename or move, the listed content is listed anew under the new path. */
	@Override
	public boolean rename(String newName) throws RepositoryException {
		super.rename(newName);
		forgetContent();
		return true;
	}

	@Override
	protected void moveEntry(Folder newParent, String newName) throws RepositoryException {
		super.moveEntry(newParent, newName);
		forgetContent();
	}

	private void forgetContent() {
		synchronized (lock) {
			subfolders = null;
			dataEntries = null;
		}
	}

	/** Removes the entry from this folder's content, e.g. after it was deleted or moved away. */
	public void removeChild(Entry entry) {
		synchronized (lock) {
			int index;
			// A folder is looked for among the subfolders only when they are loaded; entry
			// equality decides the match.
			if (entry instanceof Folder && subfolders != null && (index = subfolders.indexOf(entry)) >= 0) {
				subfolders.remove(index);
			} else if (dataEntries != null && (index = dataEntries.indexOf(entry)) >= 0) {
				dataEntries.remove(index);
				// Listeners get the position in a listing with folders first: with 2 subfolders,
				// data entry 1 is reported at index 3.
				index += subfolders.size();
			} else {
				// An entry the folder does not hold, or content that is not loaded, changes
				// nothing and tells no listener.
				return;
			}
			fireEntryRemoved(entry, this, index);
		}
	}

	protected void fireRefreshed(Folder folder) {
		// These forwarders hand every event to the containing repository, which holds the
		// listeners.
		getRepository().fireRefreshed(folder);
	}

	protected void fireEntryAdded(Entry newEntry, Folder parent) {
		getRepository().fireEntryAdded(newEntry, parent);
	}

	protected void fireEntryChanged(Entry entry) {
		getRepository().fireEntryChanged(entry);
	}

	protected void fireEntryRemoved(Entry removedEntry, Folder parent, int index) {
		getRepository().fireEntryRemoved(removedEntry, parent, index);
	}
}
