/*
 * Stand-in for the absent host program: a location in a repository, written "//repository/folder/name".
 */
package com.solrevex.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepositoryLocation {

	public static final String REPOSITORY_PREFIX = "//";
	public static final char SEPARATOR = '/';

	/** Characters that no entry name may hold. */
	private static final String ILLEGAL_CHARACTERS = "/\\:*?\"<>|";

	private final String repositoryName;
	private final String[] path;
	private RepositoryLocationType locationType = RepositoryLocationType.UNKNOWN;
	private Class<? extends DataEntry> expectedDataEntryType;
	private boolean failIfDuplicateIOObjectExists;

	/** Reads an absolute location "//repository/path". */
	public RepositoryLocation(String absoluteLocation) throws MalformedRepositoryLocationException {
		if (absoluteLocation == null || !absoluteLocation.startsWith(REPOSITORY_PREFIX)) {
			throw new MalformedRepositoryLocationException("Not an absolute repository location: " + absoluteLocation);
		}
		String rest = absoluteLocation.substring(REPOSITORY_PREFIX.length());
		int slash = rest.indexOf(SEPARATOR);
		repositoryName = slash < 0 ? rest : rest.substring(0, slash);
		if (repositoryName.isEmpty()) {
			throw new MalformedRepositoryLocationException("No repository in location: " + absoluteLocation);
		}
		path = split(slash < 0 ? "" : rest.substring(slash + 1));
	}

	/** The location of the child (a name or a relative path) below the parent location. */
	public RepositoryLocation(RepositoryLocation parent, String child) throws MalformedRepositoryLocationException {
		if (child.startsWith(REPOSITORY_PREFIX)) {
			RepositoryLocation absolute = new RepositoryLocation(child);
			repositoryName = absolute.repositoryName;
			path = absolute.path;
			return;
		}
		repositoryName = parent.repositoryName;
		List<String> components = new ArrayList<>(Arrays.asList(child.startsWith("/") ? new String[0] : parent.path));
		for (String component : split(child)) {
			if ("..".equals(component)) {
				if (components.isEmpty()) {
					throw new MalformedRepositoryLocationException("Location leaves its repository: " + child);
				}
				components.remove(components.size() - 1);
			} else if (!".".equals(component)) {
				components.add(component);
			}
		}
		path = components.toArray(new String[0]);
	}

	private static String[] split(String path) {
		return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	/** The path within the repository, starting with '/', e.g. "/home/data". */
	public String getPath() {
		return SEPARATOR + String.join(String.valueOf(SEPARATOR), path);
	}

	/** The last name of the path, or the repository's name for its root. */
	public String getName() {
		return path.length == 0 ? repositoryName : path[path.length - 1];
	}

	public String getAbsoluteLocation() {
		return REPOSITORY_PREFIX + repositoryName + getPath();
	}

	/** The location of the containing folder, or null for a repository's root. */
	public RepositoryLocation parent() {
		if (path.length == 0) {
			return null;
		}
		try {
			RepositoryLocation parent = new RepositoryLocation(REPOSITORY_PREFIX + repositoryName + SEPARATOR
					+ String.join(String.valueOf(SEPARATOR), Arrays.copyOf(path, path.length - 1)));
			parent.locationType = RepositoryLocationType.FOLDER;
			return parent;
		} catch (MalformedRepositoryLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** This location relative to the folder location, e.g. "../data/x". */
	public String makeRelative(RepositoryLocation folder) {
		if (folder == null || !repositoryName.equals(folder.repositoryName)) {
			return getAbsoluteLocation();
		}
		int common = 0;
		while (common < path.length && common < folder.path.length && path[common].equals(folder.path[common])) {
			common++;
		}
		List<String> components = new ArrayList<>();
		for (int i = common; i < folder.path.length; i++) {
			components.add("..");
		}
		components.addAll(Arrays.asList(path).subList(common, path.length));
		return String.join(String.valueOf(SEPARATOR), components);
	}

	public Repository getRepository() throws RepositoryException {
		return RepositoryManager.getInstance(null).getRepository(repositoryName);
	}

	/** The entry at this location, or null. */
	public Entry locateEntry() throws RepositoryException {
		return RepositoryManager.getInstance(null).locate(getRepository(), getPath(), false);
	}

	/** The folder at this location, or null. */
	public Folder locateFolder() throws RepositoryException {
		Entry entry = locateEntry();
		return entry instanceof Folder ? (Folder) entry : null;
	}

	/** The data entry of the expected type at this location, or null. */
	@SuppressWarnings("unchecked")
	public <T extends DataEntry> T locateData() throws RepositoryException {
		Class<? extends DataEntry> type = expectedDataEntryType != null ? expectedDataEntryType : DataEntry.class;
		Entry entry = locateEntry();
		return type.isInstance(entry) ? (T) entry : null;
	}

	/**
	 * The location a parameter of the operator names: absolute ("//repository/path"), or relative to
	 * the folder of the operator's process; it expects a data entry of the type.
	 */
	public static RepositoryLocation getRepositoryLocationData(String location, com.solrevex.operator.Operator operator,
			Class<? extends DataEntry> expectedDataEntryType) throws com.solrevex.operator.UserError {
		RepositoryLocation result = resolve(location, operator);
		result.setExpectedDataEntryType(expectedDataEntryType);
		return result;
	}

	/** As getRepositoryLocationData, for a folder. */
	public static RepositoryLocation getRepositoryLocationFolder(String location, com.solrevex.operator.Operator operator)
			throws com.solrevex.operator.UserError {
		RepositoryLocation result = resolve(location, operator);
		result.setLocationType(RepositoryLocationType.FOLDER);
		return result;
	}

	private static RepositoryLocation resolve(String location, com.solrevex.operator.Operator operator)
			throws com.solrevex.operator.UserError {
		try {
			if (location != null && location.startsWith(REPOSITORY_PREFIX)) {
				return new RepositoryLocation(location);
			}
			RepositoryLocation processLocation = operator.getProcess() == null ? null : operator.getProcess().getRepositoryLocation();
			if (processLocation == null || location == null) {
				throw new MalformedRepositoryLocationException("The relative location " + location
						+ " needs a process stored in a repository");
			}
			return new RepositoryLocation(processLocation.parent(), location);
		} catch (MalformedRepositoryLocationException e) {
			throw new com.solrevex.operator.UserError(operator, e, "malformed_repository_location", location);
		}
	}

	/** The folder at this location, made with its missing parents where needed. */
	public Folder createFoldersRecursively() throws RepositoryException {
		Folder folder = getRepository();
		for (String component : path) {
			Folder next = null;
			for (Folder sub : folder.getSubfolders()) {
				if (sub.getName().equals(component)) {
					next = sub;
				}
			}
			folder = next != null ? next : folder.createFolder(component);
		}
		return folder;
	}

	public RepositoryLocationType getLocationType() {
		return locationType;
	}

	void setLocationType(RepositoryLocationType locationType) {
		this.locationType = locationType;
	}

	public Class<? extends DataEntry> getExpectedDataEntryType() {
		return expectedDataEntryType;
	}

	void setExpectedDataEntryType(Class<? extends DataEntry> expectedDataEntryType) {
		this.expectedDataEntryType = expectedDataEntryType;
	}

	public boolean isFailIfDuplicateIOObjectExists() {
		return failIfDuplicateIOObjectExists;
	}

	void setFailIfDuplicateIOObjectExists(boolean failIfDuplicateIOObjectExists) {
		this.failIfDuplicateIOObjectExists = failIfDuplicateIOObjectExists;
	}

	/** Whether the name may name an entry: not empty and without illegal characters. */
	public static boolean isNameValid(String name) {
		return name != null && !name.trim().isEmpty() && getIllegalCharacterInName(name) == null;
	}

	/** The first character of the name that no entry name may hold, or null. */
	public static String getIllegalCharacterInName(String name) {
		if (name != null) {
			for (char c : name.toCharArray()) {
				if (ILLEGAL_CHARACTERS.indexOf(c) >= 0) {
					return String.valueOf(c);
				}
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RepositoryLocation
				&& getAbsoluteLocation().equals(((RepositoryLocation) other).getAbsoluteLocation());
	}

	@Override
	public int hashCode() {
		return getAbsoluteLocation().hashCode();
	}

	@Override
	public String toString() {
		return getAbsoluteLocation();
	}
}
