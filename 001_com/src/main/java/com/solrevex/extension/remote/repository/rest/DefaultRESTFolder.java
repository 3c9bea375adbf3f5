package com.solrevex.extension.remote.repository.rest;

import com.solrevex.connection.ConnectionInformation;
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
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.repository.RepositoryTools;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ProgressListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A RESTFolder. The content of this folder might be loaded asynchronously.
 *
 */
public class DefaultRESTFolder extends DefaultRESTEntry implements Folder {

	private final AtomicBoolean loadingInProgress = new AtomicBoolean(false);

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	private List<DataEntry> dataEntries;
	private List<Folder> subFolders;

	private static final Map<String, RESTEntryCreator<?>> CREATOR_MAP;

	private interface RESTEntryCreator<R extends DefaultRESTEntry>
			extends EntryCreator<String, R, DefaultRESTFolder, DefaultRESTRepository> {
		@Override
		R create(String name, DefaultRESTFolder parentFolder, DefaultRESTRepository restRepository);
	}
	static {
		Map<String, RESTEntryCreator<?>> creatorMap = new HashMap<>(5);
		creatorMap.put("folder", (RESTEntryCreator<DefaultRESTEntry>) (l, f, r) -> new DefaultRESTFolder(r, f, l));
		creatorMap.put("data", (RESTEntryCreator<DefaultRESTEntry>) (l, f, r) -> new DefaultRESTIOObjectEntry(r, f, l));
		creatorMap.put("process", (RESTEntryCreator<DefaultRESTEntry>) (l, f, r) -> new DefaultRESTProcessEntry(r, f, l));
		creatorMap.put("blob", (RESTEntryCreator<DefaultRESTEntry>) (l, f, r) -> new DefaultRESTBlobEntry(r, f, l));
		creatorMap.put("connection", (RESTEntryCreator<DefaultRESTEntry>) (l, f, r) ->
				f.isSpecialConnectionsFolder() ? new DefaultRESTConnectionEntry(r, f, l) : null);

		CREATOR_MAP = Collections.unmodifiableMap(creatorMap);
	}

	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY;
	static {
		DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		try {
			DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
			DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DOCUMENT_BUILDER_FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// features not supported by this parser, keep its defaults
		}
		DOCUMENT_BUILDER_FACTORY.setXIncludeAware(false);
		DOCUMENT_BUILDER_FACTORY.setExpandEntityReferences(false);
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try {
			URL xsdResource = DefaultRESTFolder.class.getClassLoader().getResource("xml/RemoteFolderContent.xsd");
			if (xsdResource != null) {
				DOCUMENT_BUILDER_FACTORY.setSchema(schemaFactory.newSchema(xsdResource));
			}
		} catch (SAXException e) {
			// just ignore validation
		}
	}

	/**
	 * Creates an instance
	 * 
	 * @param restRepository
	 *            owning rest repository
	 * @param parentFolder
	 *            parent folder, {@code null} for root
	 * @param name
	 *            name of this entry, or {@code null} for root
	 */
	public DefaultRESTFolder(DefaultRESTRepository restRepository, DefaultRESTFolder parentFolder, String name) {
		super(restRepository, parentFolder, name);
	}

	@Override
	public List<DataEntry> getDataEntries() throws RepositoryException {
		return safeRead(() -> dataEntries);
	}

	@Override
	public List<Folder> getSubfolders() throws RepositoryException {
		return safeRead(() -> subFolders);
	}

	@Override
	public RepositoryLocation getLocation() {
		try {
			String location = "//" + getRepository().getName() + '/' + getPath();
			return new RepositoryLocationBuilder().withLocationType(RepositoryLocationType.FOLDER).buildFromAbsoluteLocation(location);
		} catch (MalformedRepositoryLocationException e) {
			// this should not happen
			throw new RuntimeException(e);
		}
	}

	@Override
	public void refresh() throws RepositoryException {
		if (!loadingInProgress.compareAndSet(false, true)) {
			// someone else has triggered refresh
			return;
		}

		List<Folder> oldFolders = subFolders;
		List<DataEntry> oldEntries = dataEntries;

		if (isLoaded()) {
			acquireWriteLock();
			try {
				subFolders = Collections.emptyList();
				dataEntries = Collections.emptyList();
			} finally {
				releaseWriteLock();
			}

			getRepository().fireRefreshed(this);
		}

		try {
			synchronized (loadingInProgress) {
				List<Folder> newFolders = new ArrayList<>();
				List<DataEntry> newEntries = new ArrayList<>();
				try {
					DefaultRESTRepository repository = getRepository();
					// load folder content
					HttpURLConnection httpConnection = repository.getResourceHTTPConnection(getPath(), null);
					int responseCode = httpConnection.getResponseCode();
					if (responseCode != 200) {
						if (responseCode == 401 || responseCode == 403) {
							throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.login_canceled", getRepository().getName()));
						} else {
							LogService.getRoot().log(Level.WARNING, () -> "Cannot get folder, returned code " + responseCode);
							throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.entry_unreachable",
									getLocation(), responseCode));
						}
					}

					Map<String, DefaultRESTEntry> oldEntryMap = oldFolders == null && oldEntries == null ?
							Collections.emptyMap() : new HashMap<>();
					if (oldFolders != null) {
						oldFolders.forEach(f -> oldEntryMap.put(f.getName(), (DefaultRESTEntry) f));
					}
					if (oldEntries != null) {
						oldEntries.forEach(e -> oldEntryMap.put(e.getName(), (DefaultRESTEntry) e));
					}
					parseContent(httpConnection).forEach((name, type) -> {
								DefaultRESTEntry oldEntry = oldEntryMap.get(name);
								DefaultRESTEntry entry = oldEntry != null && oldEntry.getType().equals(type) ?
										oldEntry : CREATOR_MAP.getOrDefault(type, (n, f, r) -> null).create(name, this, repository);
								if (entry == null) {
									if (!"connection".equals(type)) {
										LogService.getRoot().log(Level.WARNING, () -> "Unknown entry type: " + type);
									}
								} else {
									// the existing entry must be updated when and only when
									// the new entry is not a clean instance to be initialized
									if (entry != oldEntry || entry.update()) {
										if (entry instanceof Folder) {
											newFolders.add((Folder) entry);
										} else {
											entry.initialize();
											newEntries.add((DataEntry) entry);
										}
									}
								}
							});
					oldEntryMap.clear();

				} catch (Exception e) {
					throw new RepositoryException(
							I18N.getMessage(I18N.getErrorBundle(), "repository.cannot_be_reached", getRepository().getName()), e);
				} finally {
					acquireWriteLock();
					try {
						subFolders = newFolders.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(newFolders);
						dataEntries = newEntries.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(newEntries);
						loadingInProgress.set(false);
					} finally {
						releaseWriteLock();
					}
				}
			}
		} finally {
			loadingInProgress.set(false);
			getRepository().fireRefreshed(this);
		}
	}

	@Override
	public boolean containsFolder(String folderName) throws RepositoryException {
		return safeRead(() -> {
			try {
				return getSubfolders().stream().anyMatch(f -> RepositoryTools.NAME_FILTER.test(f, folderName));
			} catch (RepositoryException e) {
				return false;
			}
		});
	}

	@Override
	public boolean containsData(String dataName, Class<? extends DataEntry> expectedDataType) throws RepositoryException {
		return safeRead(() -> {
			if (ProcessEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(dataName, RepositoryTools.ONLY_PROCESS_ENTRIES);
			}
			if (ConnectionEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(dataName, RepositoryTools.ONLY_CONNECTION_ENTRIES);
			}
			if (BlobEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(dataName, RepositoryTools.ONLY_BLOB_ENTRIES);
			}
			if (IOObjectEntry.class.isAssignableFrom(expectedDataType)) {
				return containsData(dataName, RepositoryTools.ONLY_IOOBJECT_ENTRIES);
			}
			return containsData(dataName, e -> true);
		});
	}

	/**
	 * Checks if the folder contains an entry with the given name.
	 *
	 * @param name
	 *            the entry name
	 * @return {@code true} if the entry with {@code name} exists; {@code false} otherwise
	 * @throws RepositoryException
	 *             if checking for {@code name} fails
	 * @deprecated use {@link #containsData(String, Class)} or {@link #containsFolder(String)}
	 *             instead
	 */
	@Deprecated
	public boolean containsEntry(String name) throws RepositoryException {
		return containsData(name, DataEntry.class) || containsFolder(name);
	}

	/**
	 * Checks if the given child folder of this folder can be refreshed, i.e. exists. This is
	 * actively checked against the server without caching the result.
	 *
	 * @param folderName
	 * @return {@code true} if the folder exists; {@code false} otherwise or if the server could
	 *         not be queried
	 * @throws RepositoryException
	 *             if the cached content of this folder cannot be read
	 */
	public boolean canRefreshChildFolder(String folderName) throws RepositoryException {
		if (containsFolder(folderName)) {
			return true;
		}

		HttpURLConnection httpConnection = null;
		try {
			httpConnection = getRepository().getResourceHTTPConnection(getPath(), null);
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == 401) {
				throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.login_canceled", getRepository().getName()));
			}
			Map<String, String> contentMap = parseContent(httpConnection);
			return responseCode == 200 && contentMap.containsKey(folderName) && "folder".equals(contentMap.get(folderName));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks if the given child data of this folder can be refreshed, i.e. exists. This is
	 * actively checked against the server without caching the result.
	 *
	 * @param dataName
	 * @return {@code true} if the data exists; {@code false} otherwise or if the server could
	 *         not be queried
	 * @throws RepositoryException
	 *             if the cached content of this folder cannot be read
	 */
	public boolean canRefreshChildData(String dataName) throws RepositoryException{
		if (containsData(dataName, DataEntry.class)) {
			return true;
		}

		HttpURLConnection httpConnection = null;
		try {
			httpConnection = getRepository().getResourceHTTPConnection(getPath(), null);
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == 401) {
				throw new RepositoryException(I18N.getMessage(I18N.getErrorBundle(), "repository.login_canceled", getRepository().getName()));
			}
			Map<String, String> contentMap = parseContent(httpConnection);
			return responseCode == 200 && contentMap.containsKey(dataName) && !"folder".equals(contentMap.get(dataName));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks if the child can be refreshed.
	 *
	 * @param childName
	 * @return {@code true} if the child exists as data or as folder; {@code false} otherwise
	 * @throws RepositoryException
	 *             if the cached content of this folder cannot be read
	 * @deprecated use {@link #canRefreshChildData(String)} or {@link #canRefreshChildFolder(String)}
	 *             instead
	 */
	@Deprecated
	public boolean canRefreshChild(String childName) throws RepositoryException{
		return canRefreshChildData(childName) || canRefreshChildFolder(childName);
	}

	@Override
	public boolean willBlock() {
		return loadingInProgress.get() || !isLoaded();
	}

	@Override
	public Folder createFolder(String name) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	public IOObjectEntry createIOObjectEntry(String name, IOObject ioobject, Operator callingOperator,
			ProgressListener progressListener) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	public ProcessEntry createProcessEntry(String name, String processXML) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	public ConnectionEntry createConnectionEntry(String name, ConnectionInformation connectionInformation) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	public BlobEntry createBlobEntry(String name) throws RepositoryException {
		throw new RepositoryException(REPOSITORY_IS_READ_ONLY);
	}

	@Override
	protected boolean update() {
		subFolders = null;
		dataEntries = null;
		return true;
	}

	protected boolean isLoaded() {
		return dataEntries != null && subFolders != null;
	}

	@Override
	protected void initialize() {
		// nothing to do in particular here
	}

	/**
	 * Parses the given xml code of a folder. The returned Map contains the mapping of child names
	 * to their types in document order.
	 *
	 * @param httpConnection
	 * @return the parsed content
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private Map<String, String> parseContent(HttpURLConnection httpConnection)
			throws IOException, SAXException, ParserConfigurationException {
		Document document = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder().parse(httpConnection.getInputStream());
		NodeList entries = document.getElementsByTagName("entry");
		if (entries.getLength() == 0) {
			return Collections.emptyMap();
		}
		Map<String, String> contentMap = new LinkedHashMap<>();
		for (int i = 0; i < entries.getLength(); i++) {
			Node entry = entries.item(i);
			contentMap.put(entry.getTextContent(), entry.getAttributes().getNamedItem("type").getNodeValue());
		}
		return contentMap;
	}

	/**
	 * If the folder has not been loaded yet, it will be refreshed. If this was not successful, a
	 * {@link RepositoryException} will be thrown.
	 *
	 * @throws RepositoryException
	 *             if this is not yet loaded, but could not be refreshed.
	 */
	private void ensureLoaded() throws RepositoryException {
		if (!isLoaded()) {
			refresh();
		}
	}

	/**
	 * Checks if the folder contains an entry with the given name.
	 *
	 * @param dataName
	 *            the data name
	 * @param instanceCheck
	 *            a predicate to only compare {@link DataEntry}s of a specific sub-type. Must not be {@code null}
	 * @return {@code true} if the entry with {@code name} exists; {@code false} otherwise or if
	 *         checking fails
	 */
	private boolean containsData(String dataName, Predicate<DataEntry> instanceCheck) {
		try {
			return getDataEntries().stream().filter(instanceCheck).anyMatch(d -> RepositoryTools.NAME_FILTER.test(d, dataName));
		} catch (RepositoryException e) {
			return false;
		}
	}

	/**
	 * Safely reads from a given supplier. If the folder has not been loaded (yet), a refresh will
	 * be triggered
	 *
	 * @param unsafeFunction
	 *            to be executed while a read lock is set
	 * @param <T>
	 *            return type of the unsafe function
	 * @return the result of the unsafeFunction call
	 * @throws RepositoryException
	 *             if a read lock could not be set or if this is not yet loaded, but could not be
	 *             refreshed
	 */
	private <T> T safeRead(Supplier<T> unsafeFunction) throws RepositoryException {
		acquireReadLock();
		try {
			if (isLoaded()) {
				return unsafeFunction.get();
			}
		} finally {
			releaseReadLock();
		}

		ensureLoaded();
		if (loadingInProgress.get()) {
			synchronized (loadingInProgress) {
				// just wait that someone else finished loading
			}
		}
		acquireReadLock();
		try {
			return unsafeFunction.get();
		} finally {
			releaseReadLock();
		}
	}

	private void acquireReadLock() throws RepositoryException {
		try {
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
