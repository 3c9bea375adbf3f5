package com.solrevex.repository;

import com.solrevex.repository.entity.PropertyEntry;
import com.solrevex.repository.entity.UserInfo;
import com.solrevex.repository.exception.CloudRepositoryException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;

/**
 * Basic implementation of the {@link Entry} interface for cloud repository entries.
 * 
 *
 */
public abstract class CloudEntry implements Entry {
	private static final Logger LOGGER = LogService.getRoot();

	/** name of entry */
	private String name;

	/** location of entry relative to cloud repository root */
	private String location;

	private String owner;

	private CloudFolder containingFolder;

	/** repository which this entry belongs to */
	private CloudRepository repository;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
	 */
	protected static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {

		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		}
	};

	/**
	 * Initialize the entry with location information from the web service without reloading the entity through an
	 * additional rest service.
	 *
	 * @param path
	 *            the relative path to the entity, relative to the repository root
	 */
	public CloudEntry(String path) {
		extractLocation(path);
	}

	/**
	 * Initialize the entry by creating an entity on the cloud service over the rest interface.
	 * 
	 * @param name
	 *            name of the entry to be created
	 * @param containingFolder
	 *            containing folder; null if entity is top-level (in repository root)
	 * @param repository
	 *            repository which this entry shall be created in (will be inherited from containing folder)
	 */
	public CloudEntry(String name, CloudFolder containingFolder, CloudRepository repository) {
		// The name is taken from the last segment of the built location, not from the argument
		// directly.
		extractLocation(getLocationString(containingFolder, name));
		this.containingFolder = containingFolder;
		this.repository = repository;
	}

	/**
	 * Initialize the entry from the POJO metadata delivered by the rest interface.
	 * 
	 * @param metaData
	 *            POJO containing data of this entity
	 * @param containingFolder
	 *            containing folder; null if entity is top-level (in repository root)
	 * @param repository
	 *            repository which this entry shall be created in (will be inherited from containing folder)
	 */
	public CloudEntry(PropertyEntry metaData, CloudFolder containingFolder, CloudRepository repository) {
		// This must run before the location is built, because getLocationString uses the name read
		// from the metadata. Subclass overrides also run here, before their own constructors.
		extractInformation(metaData);
		extractLocation(getLocationString(containingFolder, name));
		this.containingFolder = containingFolder;
		this.repository = repository;
	}

	protected void extractInformation(PropertyEntry metaData) {
		this.name = metaData.getName();
		this.owner = metaData.getAuthor();
	}

	private void extractLocation(String location) {
		this.location = location;
		// For example, "/a/b/c" gives the name "c". A location without a slash gives -1 + 1 = 0,
		// so the whole string becomes the name.
		this.name = location.substring(location.lastIndexOf('/') + 1);

	}

	/**
	 * Retrieve repository which this entry belongs to.
	 * 
	 * @return repository
	 */
	protected CloudRepository getRepository() {
		return repository;
	}

	/**
	 * Set this entry's repository.
	 * 
	 * @param repository
	 *            the new repository
	 */
	protected void setRepository(CloudRepository repository) {
		this.repository = repository;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOwner() {
		// Falls back to the current user's display name. If no user info is available, owner stays
		// null and the lookup is retried on the next call.
		if (owner == null) {
			UserInfo user = CloudClient.INSTANCE.getUserInfo();
			if (user != null && user.getDisplayName() != null) {
				owner = user.getDisplayName();
			}
		}
		return owner;
	}

	@Override
	public String getDescription() {
		return I18N.getGUILabel("cloud_repository.description.entry", location);
	}

	@Override
	public boolean isReadOnly() {
		// may need to change this to be more helpful information than just a
		// boolean
		return false;
	}

	@Override
	public boolean rename(String newName) throws RepositoryException {
		
		checkRename(getContainingFolder(), newName);
		
		String fromLocation = getPath();
		// Replaces the trailing name, so "/a/old" renamed to "new" becomes "/a/new". This relies
		// on the path always ending in the current name.
		String toLocation = getPath().substring(0, getPath().length() - getName().length()) + newName;
		// The server move happens before any local change, so a failed move leaves the local state
		// untouched.
		CloudRepositoryService.getInstance().moveResource(getRepository().getId(), fromLocation, toLocation);

		// change internal containing folder name and fire entry changed event
		extractLocation(toLocation);
		// Only the local location and name change. The containing folder stays the same.
		getRepository().fireEntryChanged(this);

		return true;
	}

	private void checkRename(Folder newParent, String newName) throws RepositoryException {
		// Duplicate checks run only for entries that have a containing folder. A clash counts only
		// when a child of newParent has newParent as its parent and carries newName.
		if (!RepositoryLocation.isNameValid(newName)) {
			throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.illegal_entry_name",
					newName, getLocation()));
		} else if (containingFolder != null) {
			List<DataEntry> dataEntries = newParent.getDataEntries();
			for (Entry entry : dataEntries) {
				if (entry.getContainingFolder().equals(newParent) && entry.getName().equals(newName)) {
					throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(),
							"repository.repository_entry_with_same_name_already_exists", newName));
				}
			}
			List<Folder> subfolders = newParent.getSubfolders();
			for (Folder folder : subfolders) {
				if (folder.getContainingFolder().equals(newParent) && folder.getName().equals(newName)) {
					throw new CloudRepositoryException(I18N.getMessage(I18N.getErrorBundle(),
							"repository.repository_entry_with_same_name_already_exists", newName));
				}
			}
		}
	}
	
	@Override
	public boolean move(Folder newParent) throws RepositoryException {
		moveEntry(newParent, getName());
		return true;
	}

	@Override
	public boolean move(Folder newParent, String newName) throws RepositoryException {
		moveEntry(newParent, newName);
		return true;
	}

	protected void moveEntry(Folder newParent, String newName) throws RepositoryException {
		
		checkRename(newParent, newName);
		
		String fromLocation = getPath();
		// newParent must be a CloudFolder, otherwise this cast throws ClassCastException.
		String toLocation = getLocationString((CloudFolder) newParent, newName);

		CloudRepositoryService.getInstance().moveResource(getRepository().getId(), fromLocation, toLocation);		

		// update own location
		extractLocation(toLocation);

		// replace entry in containing folder
		if (containingFolder != null) {
			// The entry is removed from its old folder before being added under the new parent.
			// Top-level entries have no old folder to remove from.
			containingFolder.removeChild(this);
		}
		if (this instanceof Folder) {
			((CloudFolder) newParent).getSubfolders().add((Folder) this);
		} else {
			((CloudFolder) newParent).getDataEntries().add((DataEntry) this);
		}
		containingFolder = (CloudFolder) newParent;

		getRepository().fireEntryAdded(this, newParent);
		
	}

	@Override
	public Folder getContainingFolder() {
		return containingFolder;
	}

	public final String getPath() {
		return location;
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			// For location "/a/b" in repository "r", this gives "//r/a/b". A malformed location is
			// rethrown unchecked.
			return new RepositoryLocation("//" + getRepository().getName() + location);
		} catch (MalformedRepositoryLocationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void delete() throws CloudRepositoryException {
		// The resource is removed on the server first, then from the containing folder's children.
		CloudRepositoryService.getInstance().removeResource(getRepository().getId(), getPath());
		if (getContainingFolder() != null) {
			((CloudFolder) getContainingFolder()).removeChild(this);
		}
	}

	@Override
	public Collection<Action> getCustomActions() {
		// Returns null rather than an empty collection, so callers must handle null.
		return null;
	}

	protected static Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Create location String out of containing {@link CloudFolder} and the given name.
	 *
	 * @param containingFolder
	 *            the folder in which this entry will be placed
	 * @param name
	 *            the name of the entry
	 * @return the (slash separated) path to the entry
	 */
	protected String getLocationString(CloudFolder containingFolder, String name) {
		if (containingFolder != null) {
			String root = containingFolder.getPath();
			// Avoids a double slash under the root. Root "/" with "x" gives "/x", while "/a" with
			// "x" gives "/a/x".
			if(root.equals("/")){
				return root + name;
			}
			return root + '/' + name;
		} else {
			return "/" + name;
		}
	}
}
