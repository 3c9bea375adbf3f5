/*
 * Stand-in for the team server: its repository, kept in a folder. A folder of the repository is a
 * folder on disk; an entry is a folder "<name>.entry" holding entry.properties (type, owner, date,
 * object class, content type, revisions, group rights), its content, its meta data and, for
 * processes, one file per revision.
 */
package com.solrevex.teamserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Maps repository locations onto the root folder: normalize makes every location start with '/',
 * folderPath resolves it below root, and entryPath adds the entry suffix to the last name. Every
 * public method is synchronized on the store, so calls run one at a time within this JVM, and most
 * begin with get, which fails with status -1 for a missing folder or entry. Rights are kept as
 * "rights.<group>" properties holding the letters r, w and x, and revisions count up from 1 in the
 * "revisions" property.
 */
public class ResourceStore {

	static final String ENTRY_SUFFIX = ".entry";
	static final String FOLDER = "folder";
	static final String PROCESS = "process";
	static final String DATA = "data";
	static final String BLOB = "blob";
	static final String CONNECTION = "connection";

	/** A failure the services answer with a status or HTTP code. */
	public static class StoreException extends Exception {

		private static final long serialVersionUID = 1L;
		private final int status;

		StoreException(int status, String message) {
			super(message);
			this.status = status;
		}

		/** The repository service's status: -1 for a missing entry, -2 for a conflict, -12 for no right. */
		public int getStatus() {
			return status;
		}
	}

	/** An entry or folder of the repository as the services describe it. */
	public static class Item {

		final String location;
		final String type;
		final Properties properties;

		Item(String location, String type, Properties properties) {
			this.location = location;
			this.type = type;
			this.properties = properties;
		}

		String get(String key) {
			return properties.getProperty(key);
		}

		int latestRevision() {
			return Integer.parseInt(properties.getProperty("revisions", "1"));
		}

		long date() {
			return Long.parseLong(properties.getProperty("date", "0"));
		}
	}

	private final Path root;

	public ResourceStore(Path root) throws IOException {
		this.root = Files.createDirectories(root);
	}

	/** The location without empty parts, starting with '/', e.g. "//a//b/" gives "/a/b". */
	static String normalize(String location) {
		return "/" + Arrays.stream(String.valueOf(location).split("/")).filter(s -> !s.isEmpty()).collect(Collectors.joining("/"));
	}

	private static String parent(String location) {
		int slash = location.lastIndexOf('/');
		return slash <= 0 ? "/" : location.substring(0, slash);
	}

	private static String child(String folder, String name) {
		return "/".equals(folder) ? "/" + name : folder + "/" + name;
	}

	private Path folderPath(String location) {
		return root.resolve(normalize(location).substring(1));
	}

	private Path entryPath(String location) {
		String normalized = normalize(location);
		return folderPath(parent(normalized)).resolve(normalized.substring(normalized.lastIndexOf('/') + 1) + ENTRY_SUFFIX);
	}

	private static void checkName(String name) throws StoreException {
		if (name == null || name.trim().isEmpty() || name.contains("/") || name.endsWith(ENTRY_SUFFIX)) {
			throw new StoreException(-2, "Illegal name: " + name);
		}
	}

	private static Properties read(Path entry) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(entry.resolve("entry.properties"))) {
			properties.load(in);
		}
		return properties;
	}

	private static void write(Path entry, Properties properties) throws IOException {
		try (OutputStream out = Files.newOutputStream(entry.resolve("entry.properties"))) {
			properties.store(out, null);
		}
	}

	/** The folder or entry at the location. */
	public synchronized Item get(String location) throws StoreException, IOException {
		String normalized = normalize(location);
		// A location names a folder only when a plain directory exists and no entry directory of
		// the same name does, so when both "a" and "a.entry" exist, the entry wins.
		if ("/".equals(normalized) || Files.isDirectory(folderPath(normalized)) && !Files.isDirectory(entryPath(normalized))) {
			if (!Files.isDirectory(folderPath(normalized))) {
				throw new StoreException(-1, "No folder " + normalized);
			}
			Properties properties = new Properties();
			properties.setProperty("date", String.valueOf(Files.getLastModifiedTime(folderPath(normalized)).toMillis()));
			return new Item(normalized, FOLDER, properties);
		}
		Path entry = entryPath(normalized);
		if (!Files.isDirectory(entry)) {
			throw new StoreException(-1, "No entry " + normalized);
		}
		Properties properties = read(entry);
		return new Item(normalized, properties.getProperty("type"), properties);
	}

	/** The folders and entries of the folder, folders first, each by name. */
	public synchronized List<Item> list(String folder) throws StoreException, IOException {
		Item item = get(folder);
		if (!FOLDER.equals(item.type)) {
			throw new StoreException(-1, "Not a folder: " + item.location);
		}
		List<Item> items = new ArrayList<>();
		try (Stream<Path> children = Files.list(folderPath(item.location))) {
			for (Path path : children.sorted(Comparator.comparing(p -> p.getFileName().toString())).collect(Collectors.toList())) {
				String name = path.getFileName().toString();
				String location = child(item.location, name.endsWith(ENTRY_SUFFIX) ? name.substring(0, name.length() - ENTRY_SUFFIX.length()) : name);
				items.add(get(location));
			}
		}
		// The stable sort keeps name order and moves folders ahead, since false orders before
		// true; e.g. entry "a.entry" and folders "b" and "c" give b, c, a.
		items.sort(Comparator.comparing((Item i) -> !FOLDER.equals(i.type)));
		return items;
	}

	/** Whether the group may read or write the entry ('r' or 'w'); folders are open to all. */
	public synchronized boolean hasRight(Item item, List<String> groups, char right) {
		if (FOLDER.equals(item.type)) {
			return true;
		}
		return groups.stream().anyMatch(group -> item.get("rights." + group) != null && item.get("rights." + group).indexOf(right) >= 0);
	}

	/** The rights of the entry by group, e.g. "rwx". */
	public synchronized Map<String, String> getRights(String location) throws StoreException, IOException {
		Item item = get(location);
		Map<String, String> rights = new LinkedHashMap<>();
		item.properties.stringPropertyNames().stream().filter(k -> k.startsWith("rights.")).sorted()
				.forEach(k -> rights.put(k.substring("rights.".length()), item.get(k)));
		return rights;
	}

	public synchronized void setRights(String location, Map<String, String> rights) throws StoreException, IOException {
		Item item = get(location);
		Path entry = entryPath(item.location);
		Properties properties = read(entry);
		properties.stringPropertyNames().stream().filter(k -> k.startsWith("rights.")).forEach(properties::remove);
		rights.forEach((group, value) -> properties.setProperty("rights." + group, value));
		write(entry, properties);
	}

	public synchronized Item makeFolder(String parentLocation, String name) throws StoreException, IOException {
		checkName(name);
		Item parent = get(parentLocation);
		String location = child(parent.location, name);
		if (Files.isDirectory(entryPath(location))) {
			throw new StoreException(-2, "An entry " + location + " exists");
		}
		Files.createDirectories(folderPath(location));
		return get(location);
	}

	/**
	 * Creates the entry of the type if it does not exist; the creator's groups may read, write and
	 * execute it.
	 */
	public synchronized Item create(String location, String type, String owner, List<String> groups) throws StoreException, IOException {
		String normalized = normalize(location);
		checkName(normalized.substring(normalized.lastIndexOf('/') + 1));
		if (!FOLDER.equals(get(parent(normalized)).type)) {
			throw new StoreException(-1, "No folder " + parent(normalized));
		}
		if (Files.isDirectory(folderPath(normalized)) && !Files.isDirectory(entryPath(normalized))) {
			throw new StoreException(-2, "A folder " + normalized + " exists");
		}
		Path entry = entryPath(normalized);
		if (!Files.isDirectory(entry)) {
			Files.createDirectories(entry);
			Properties properties = new Properties();
			properties.setProperty("type", type);
			properties.setProperty("owner", owner);
			properties.setProperty("date", String.valueOf(System.currentTimeMillis()));
			properties.setProperty("revisions", "1");
			for (String group : groups) {
				properties.setProperty("rights." + group, "rwx");
			}
			write(entry, properties);
		}
		return get(normalized);
	}

	/** Replaces the content (for processes: of the latest revision) and notes the user and date. */
	public synchronized void writeContent(String location, byte[] content, String contentType, String objectClass, String user)
			throws StoreException, IOException {
		Item item = get(location);
		Path entry = entryPath(item.location);
		Properties properties = read(entry);
		long now = System.currentTimeMillis();
		if (PROCESS.equals(item.type)) {
			int revision = item.latestRevision();
			Files.write(entry.resolve("rev-" + revision), content);
			properties.setProperty("rev." + revision + ".author", user);
			properties.setProperty("rev." + revision + ".date", String.valueOf(now));
		} else {
			Files.write(entry.resolve("content"), content);
		}
		if (contentType != null) {
			properties.setProperty("contentType", contentType);
		}
		if (objectClass != null) {
			properties.setProperty("objectClass", objectClass);
		}
		properties.setProperty("date", String.valueOf(now));
		write(entry, properties);
	}

	/** Starts a new revision of the process, a copy of the latest. */
	public synchronized void startNewRevision(String location, String user) throws StoreException, IOException {
		Item item = get(location);
		if (!PROCESS.equals(item.type)) {
			throw new StoreException(-2, "Not a process: " + item.location);
		}
		Path entry = entryPath(item.location);
		Properties properties = read(entry);
		int latest = item.latestRevision();
		// Without content in the latest revision nothing changes, so a process that was never
		// written stays at revision 1.
		if (Files.exists(entry.resolve("rev-" + latest))) {
			Files.copy(entry.resolve("rev-" + latest), entry.resolve("rev-" + (latest + 1)));
			properties.setProperty("revisions", String.valueOf(latest + 1));
			properties.setProperty("rev." + (latest + 1) + ".author", user);
			properties.setProperty("rev." + (latest + 1) + ".date", String.valueOf(System.currentTimeMillis()));
			write(entry, properties);
		}
	}

	/** The content; of a process the revision's (0 or less: the latest). */
	public synchronized byte[] readContent(String location, int revision) throws StoreException, IOException {
		Item item = get(location);
		Path entry = entryPath(item.location);
		Path file = PROCESS.equals(item.type) ? entry.resolve("rev-" + (revision > 0 ? revision : item.latestRevision())) : entry.resolve("content");
		if (FOLDER.equals(item.type) || !Files.exists(file)) {
			throw new StoreException(-1, "No content at " + item.location + (revision > 0 ? " in revision " + revision : ""));
		}
		return Files.readAllBytes(file);
	}

	/** The size of the content (of a process: of its latest revision), 0 if it has none. */
	public synchronized long readContentSize(String location) throws StoreException, IOException {
		Item item = get(location);
		Path entry = entryPath(item.location);
		Path file = PROCESS.equals(item.type) ? entry.resolve("rev-" + item.latestRevision()) : entry.resolve("content");
		return Files.exists(file) ? Files.size(file) : 0;
	}

	public synchronized void writeMetaData(String location, byte[] metaData) throws StoreException, IOException {
		Files.write(entryPath(get(location).location).resolve("metadata"), metaData);
	}

	public synchronized byte[] readMetaData(String location) throws StoreException, IOException {
		Path file = entryPath(get(location).location).resolve("metadata");
		if (!Files.exists(file)) {
			throw new StoreException(-1, "No meta data at " + normalize(location));
		}
		return Files.readAllBytes(file);
	}

	/** The revisions of the process as {revision, date, author}, latest first. */
	public synchronized List<String[]> history(String location) throws StoreException, IOException {
		Item item = get(location);
		List<String[]> revisions = new ArrayList<>();
		for (int revision = item.latestRevision(); revision >= 1 && PROCESS.equals(item.type); revision--) {
			revisions.add(new String[] {String.valueOf(revision), item.get("rev." + revision + ".date"), item.get("rev." + revision + ".author")});
		}
		return revisions;
	}

	public synchronized void delete(String location) throws StoreException, IOException {
		Item item = get(location);
		if ("/".equals(item.location)) {
			throw new StoreException(-2, "The root folder cannot be deleted");
		}
		Path path = FOLDER.equals(item.type) ? folderPath(item.location) : entryPath(item.location);
		try (Stream<Path> files = Files.walk(path)) {
			// Reverse path order puts children before their folder, so each directory is already
			// empty when it is deleted; an IOException leaves the lambda as an
			// UncheckedIOException.
			files.sorted(Comparator.reverseOrder()).forEach(p -> {
				try {
					Files.delete(p);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
	}

	/** Moves the folder or entry into the folder under the name. */
	public synchronized Item move(String location, String newParent, String newName) throws StoreException, IOException {
		checkName(newName);
		Item item = get(location);
		String target = child(get(newParent).location, newName);
		boolean folder = FOLDER.equals(item.type);
		Path targetPath = folder ? folderPath(target) : entryPath(target);
		// The move fails when the target exists or an item of the other kind has the same name,
		// the same pairing get uses to tell folders from entries.
		if (Files.exists(targetPath) || Files.isDirectory(folder ? entryPath(target) : folderPath(target))) {
			throw new StoreException(-2, target + " exists");
		}
		Files.move(folder ? folderPath(item.location) : entryPath(item.location), targetPath);
		return get(target);
	}

	/** The text of the bytes in UTF-8. */
	static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static String nameOf(String location) {
		return location.substring(location.lastIndexOf('/') + 1);
	}

	static String parentOf(String location) {
		return parent(location);
	}
}
