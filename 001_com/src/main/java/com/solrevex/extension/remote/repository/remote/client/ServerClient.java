package com.solrevex.extension.remote.repository.remote.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solrevex.core.license.ProductConstraintManager;
import com.solrevex.extension.jdbc.tools.jdbc.connection.DatabaseConnectionService;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteIOObjectEntry;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.remote.RemoteStoringException;
import com.solrevex.extension.remote.saml.Token;
import com.solrevex.extension.remote.saml.TokenStore;
import com.solrevex.gui.license.LicenseTools;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.io.process.XMLTools;
import com.solrevex.operator.IOObject;
import com.solrevex.repository.RepositoryConnectionFailedException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.internal.remote.BaseServerClient;
import com.solrevex.repository.internal.remote.JobScheduleInformation;
import com.solrevex.repository.internal.remote.RemoteCreateVaultInformation;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.RemoteVaultEntry;
import com.solrevex.repository.internal.remote.ResponseContainer;
import com.solrevex.repository.internal.remote.ServerQueueInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryInformation;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.repository.internal.remote.exception.NotYetSupportedServiceException;
import com.solrevex.repository.internal.remote.exception.QuietException;
import com.solrevex.repository.internal.remote.model.InstanceData;
import com.solrevex.tools.I18N;
import com.solrevex.tools.LogService;
import com.solrevex.tools.TempFileTools;
import com.solrevex.tools.WebServiceTools;
import com.solrevex.tools.XMLException;
import com.solrevex.tools.cipher.CipherException;
import com.solrevex.tools.config.ConfigurationException;
import com.solrevex.tools.config.jwt.JwtClaim;
import com.solrevex.tools.usagestats.ActionStatisticsCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.xml.bind.DatatypeConverter;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Base class for all AI Hub clients. This class concentrates all the AI Hub client requests and implements
 * them mainly ignoring their results. The client will throw a {@link NotYetSupportedServiceException}
 * for functionality it does not support. Concrete implementations of this
 * class are responsible for overwriting methods and implementing their own version that react to the API
 * responses.
 */
public class ServerClient implements BaseServerClient {

	protected static final String CHUNKED_QUERY_PARAM = "chunked";

	protected static final String GET = "GET";
	protected static final String POST = "POST";
	protected static final String HEAD = "HEAD";
	protected static final String OPTIONS = "OPTIONS";
	protected static final String PUT = "PUT";
	protected static final String DELETE = "DELETE";
	protected static final String TRACE = "TRACE";


	/**
	 * Name of the system property holding the JWT. The value may be given with or without the
	 * "Bearer " prefix.
	 */
	protected static final String JWT_AUTH_TOKEN = "com.solrevex.auth.jwt.token";
	protected static final String AUTH = "Authorization";
	protected static final String BEARER = "Bearer ";
	/**
	 * This is compared against the whole header value, "Bearer " prefix included.
	 */
	protected static final int JWT_MIN_LENGTH = 60;

	protected static final ObjectMapper MAPPER = new ObjectMapper();

	private static final String SERVER_VERSION_TOO_OLD = "repository.error.server_version_too_old";
	private static final String ERR_MSG_REPOSITORY_CANNOT_STORE_OBJECT = "repository.cannot_store_object";
	protected static final String CONFIGURATION_TAG = "configuration";
	private static final String SYSTEM_PROPERTY_SERVER_EXECUTION_BACKEND_EXECUTIONS_PATH = "server.execution_backend.executions_path";

	/** The relative path to the Execution Backend on AI Hub instance */
	public static final String EXECUTION_BACKEND_PATH = getExecutionBackendPath();
	/**
	 * loadInstanceData uses this endpoint when authenticating and the public one otherwise.
	 */
	public static final String API_REST_INSTANCE = "api/rest/instance?connectionTest";
	public static final String API_REST_PUBLIC_INSTANCE = "api/rest/public/instance?connectionTest";
	protected static final String API_REST_JDBC_CONNECTIONS = "api/rest/jdbc-connections";
	protected static final String API_SOAP_REPOSITORY = "api/soap/RepositoryService?wsdl";
	protected static final String API_SOAP_RAINFO = "api/soap/RAInfoService?wsdl";
	protected static final String WEBINTERFACE_URI = "/faces/restricted/index.xhtml";
	protected static final String API_REST_RESOURCES = "api/rest/resources";
	protected static final String RM_SERVER_CONFIGURATION_URL_PREFIX = "/api/rest/configuration/";

	/**
	 * The minimum required version of the remote solrevex server.
	 */
	private static final VersionNumber MIN_SERVER_VERSION = new VersionNumber( 9, 0, 0 );

	/**
	 * This version contains the new authentication models. Any AI Hub on a version earlier than this is using the
	 * old server instance wide authentication model (SAML xor DB). On newer servers the authentication depends on
	 * the user and so does the available authentication types per user (DB and SAML possible).
	 */
	protected static final VersionNumber MIN_AUTH_DIFF_VERSION = new VersionNumber( 9, 8, 0, "SNAPSHOT" );


	/**
	 * The short form of MIN_SERVER_VERSION, as shown in "too old" messages.
	 */
	public static final String MIN_VERSION_CONNECT = MIN_SERVER_VERSION.getShortVersion();
	protected static final String BASIC = "Basic ";
	protected static final String CONTENT_TYPE = "Content-Type";
	protected static final String IOOBJECT_CLASS = "IOObject-Class";
	/**
	 * Jackson ObjectReaders are immutable and can be shared across threads.
	 */
	protected static final ObjectReader OBJECT_NODE_READER = MAPPER.reader(ObjectNode.class);
	protected static final ObjectReader INSTANCE_DATA_READER = MAPPER.reader(InstanceData.class);

	/**
	 * The predefined JWT auth test, filters out which endpoints should be called with JWT. In our case that means
	 * all paths starting with "/api/", and then except everything that starts with "/api/rest/service" because that is
	 * a proxy based service endpoint, where JWT should not be used.
	 */
	private static final Predicate<URL> DEFAULT_JWT_AUTH =
			s -> s.getPath().startsWith("/api/") && !s.getPath().startsWith("/api/rest/service/");

	protected SolreVexServerConfiguration configuration;

	protected InstanceData instanceData;

	/**
	 * Create a basic ServerClient with the configuration given.
	 *
	 * @param configuration
	 * 		configuration present for the client
	 */
	ServerClient(SolreVexServerConfiguration configuration) {
		// Failing here lets every method use configuration without a null check.
		if (configuration == null) {
			throw new IllegalArgumentException("configuration may not be null");
		}
		this.configuration = configuration;
	}

	/**
	 * Loads the instance data information
	 *
	 * @return instance data
	 */
	public InstanceData loadInstanceData() throws IOException, RepositoryException {
		return loadInstanceData(configuration);
	}

	/**
	 * Set the InstanceData for the ServerClient
	 *
	 * @param instanceData
	 * 		the instance data
	 */
	@Override
	public void setInstanceData(InstanceData instanceData) {
		this.instanceData = instanceData;
	}

	/**
	 * Fetches the cached instance data. If the instance data was not set or loaded before, the
	 * result will be null.
	 */
	@Override
	public InstanceData getInstanceData() {
		return instanceData;
	}

	public void createVaultEntry(String location, List<RemoteCreateVaultInformation> replicaInfos) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Create Vault Entry");
	}


	/**
	 * Returns the server version number
	 *
	 * @return the server version
	 */
	@Override
	public VersionNumber getServerVersion() throws IOException, RepositoryException {
		// The loaded result is cached even when it holds only an error code from a 401 or 404.
		// Later calls do not query again until setInstanceData replaces it.
		if (instanceData == null) {
			instanceData = loadInstanceData();
		}
		return instanceData.getServerVersion();
	}

	@Override
	public List<String> checkProcessCompatibility(String location) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Check Process Compatibility");
	}

	/**
	 * Check whether a process in a project is compatible
	 *
	 * @param fullRepoPath
	 * 		the full path of the project repository
	 * @param relativePath
	 * 		the path of the process within the project
	 * @param branch
	 * 		the branch of the project
	 * @return the incompatibility report, in case the process is incompatible or an empty list, if everything is
	 * fine
	 */
	@Override
	public List<String> checkProcessCompatibilityInProject(String fullRepoPath, String relativePath, String branch) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Check Process Compatibility In Project");
	}

	/**
	 * Returns a list of all available Execution Backend Queues on the AI Hub
	 *
	 * @return a list of all available queues on AI Hub
	 * @throws RepositoryException
	 * 		if loading the list fails
	 * @throws IOException
	 * 		if loading the list fails
	 */
	@Override
	public List<ServerQueueInformation> getAvailableQueues() throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Get available queues");
	}

	/**
	 * Schedules a job on SolreVex AI Hub to be executed at a later date than the current point in time.
	 *
	 * @param path
	 * 		the path of the file to execute (required: .rmp or .rmpx)
	 * @param queue
	 * 		the queue to schedule the process on, null for default
	 * @param schedule
	 * 		a cron expression specifying when the process needs to be executed
	 * @param jobMacros
	 * 		the macros for this job
	 * @param simpleWorkflowInputLocations
	 * 		the remote location of the input locations
	 * @param simpleWorkflowOutputLocations
	 * 		the remote location of the output locations
	 * @param timeToExecuteMillis
	 * 		earliest point in time the job should be executed
	 * @param startBy
	 * 		latest point in time the job should have completed
	 * @param maxTTL
	 * 		Time To Live - the maximum amount of time the job can exist after completion
	 * @return the job schedule information or null on failure
	 */
	@Override
	public JobScheduleInformation scheduleJob(String path, String queue, String schedule, Map<String, String> jobMacros, List<String> simpleWorkflowInputLocations, List<String> simpleWorkflowOutputLocations, Long timeToExecuteMillis, Long startBy, Long maxTTL) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Schedule job");
	}

	public VersionedRepositoryInformation createVersionedRepository(String name, String description, String lfsLocationName, VersionedRepositoryRequest.RepositorySecret secret, List<VersionedRepositoryRequest.RepositoryPermission> permissions, boolean containsBigFiles) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Create versioned repository with optional lfs");
	}

	/**
	 * Fetches the repository info.
	 *
	 * @param name
	 * 		the name of the repository (last part of path)
	 * @return the repository info object, may be null
	 */
	@Override
	public VersionedRepositoryInformation getVersionedRepository(String name) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Get versioned repository");
	}

	/**
	 * Fetches the file extension blacklist from the server. If a file extension is contained, it will not make sense
	 * to
	 * create a folder named that way.
	 *
	 * @param extension
	 * 		the file extension to check
	 * @return {@code true} if the extension is not to be used; {@code false otherwise}
	 */
	public boolean isFileExtensionBlacklisted(String extension) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("File extension blacklist");
	}

	/**
	 * Return an entry point to the web interface for this client
	 *
	 * @return the web interface URI
	 */
	public URI getWebInterfaceURI() {

		try {
			return configuration.getBaseUrl().toURI().resolve(WEBINTERFACE_URI);
		} catch (URISyntaxException e) {
			throw new QuietException(e);
		}
	}

	/**
	 * Return a URI to the web interface which shows the entry at the given location.
	 *
	 * @param location
	 * 		the location
	 * @return the uri to the entry
	 */
	public URI getURIForResource(String location) {
		try {
			return configuration.getBaseUrl().toURI().resolve("/faces/restricted/browse.xhtml?location=" + URLEncoder.encode(location, StandardCharsets.UTF_8.name()));
		} catch (UnsupportedEncodingException | URISyntaxException e) {
			throw new QuietException(e);
		}
	}

	/**
	 * Return a URI to the process log of the process synced with the given id.
	 *
	 * @param syncId
	 * 		the SyncId
	 * @return the uri to the process log.
	 */
	public URI getProcessLogURI(int syncId) {
		try {
			return configuration.getBaseUrl().toURI().resolve("/api/rest/process-log?id=" + syncId);
		} catch (URISyntaxException e) {
			throw new QuietException(e);
		}
	}

	/**
	 * Loads the database connection entries from the server.
	 *
	 * @return the parsed entries
	 * @throws XMLException
	 * 		if the XML response from the server was malformed
	 * @throws IOException
	 * 		if the response from the server could not be received or read
	 * @throws RepositoryException
	 * 		if the authentication at the server fails
	 */
	public Collection fetchJDBCEntries() throws XMLException, CipherException, SAXException, IOException, RepositoryException {
		URLConnection urlConnection = doAccess(API_REST_JDBC_CONNECTIONS);
		Document document = ClientUtil.readDocument(urlConnection);
		return DatabaseConnectionService.parseEntries(document.getDocumentElement());
	}

	protected URLConnection doAccess(String servicePath) throws IOException, RepositoryException {
		return accessUrl(configuration, servicePath, true);
	}

	/**
	 * Static approach to open an HTTP connection.
	 *
	 * @param configuration
	 * 		the server configuration to open a connection to
	 * @param servicePath
	 * 		the endpoint as relative URL
	 * @param authenticate
	 * 		whether to add authentication to the connection
	 * @return a non-null HTTPURLConnection
	 * @throws IOException
	 * 		on connection failures
	 * @throws RepositoryException
	 * 		on connection failures
	 */
	static HttpURLConnection accessUrl(SolreVexServerConfiguration configuration, String servicePath, boolean authenticate) throws IOException, RepositoryException {
		URL xmlURL = new URL(configuration.getBaseUrl(), servicePath);
		URLConnection urlConnection = xmlURL.openConnection();
		WebServiceTools.setURLConnectionDefaults(urlConnection);
		WebServiceTools.declareAsAPIRequest(urlConnection);
		if (urlConnection instanceof HttpURLConnection) {
			HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
			if (authenticate) {
				setAuthentication(httpUrlConnection, configuration);
			}
			return httpUrlConnection;
		} else {
			// Non-HTTP schemes are refused because callers read HTTP response codes from the
			// result.
			throw new RepositoryConnectionFailedException("Connection to " + configuration.getBaseUrl() + " could not be established");
		}
	}

	public ResponseContainer getGlobalSearchItemDetails(String query) throws RepositoryException, IOException {
		throw new NotYetSupportedServiceException("Global Search Item Details");
	}

	public ResponseContainer getGlobalSearchItemSummary(String path) throws RepositoryException, IOException {
		throw new NotYetSupportedServiceException("Global Search Item Summary");
	}

	@Override
	public JwtClaim getJwtClaim() throws RepositoryException, IOException {
		throw new NotYetSupportedServiceException("JWT Claim");
	}

	@Override
	public String getJwtToken() throws RepositoryException, IOException {
		throw new NotYetSupportedServiceException("JWT Token");
	}

	/**
	 * Accesses the soap service of the remote server. If necessary credentials are provided and the call is only
	 * performed once!
	 */
	public void checkPasswordOnce() throws IOException, RepositoryException {
		checkPasswordOnce(configuration);
	}

	/**
	 * Returns the URL of the RAInfo service
	 */
	public URL getRAInfoServiceWSDLUrl() {
		return getServiceURL(configuration.getBaseUrl(), API_SOAP_RAINFO);
	}

	/**
	 * Returns the URL of the RepositoryService
	 */
	public URL getRepositoryServiceWSDLUrl() {
		return getServiceURL(configuration.getBaseUrl(), API_SOAP_REPOSITORY);
	}

	/**
	 * Loads the vault information
	 *
	 * @param location
	 * 		the location to load
	 * @return the remote vault entries
	 */
	@Override
	public RemoteVaultEntry[] loadVaultInfo(String location) throws RepositoryException {
		throw new NotYetSupportedServiceException("Load Vault Information");
	}

	/**
	 * Loads the resource at the given location from the server. This will make a call to the configured AI Hub,
	 * identifying the object at the given location and returning an input stream to this object (ie. the entry).
	 * The resource is always requested as BLOB. The query parameter controls if the
	 * resource should be chunked or not.
	 * <p>
	 * For bad responses an exception will be thrown including details on the error.
	 * </p>
	 *
	 * @param location
	 * 		the location to the resource
	 * @param type
	 * 		the type of stream to open
	 * @param readChunked
	 * 		whether the resource should be read chunked
	 * @return the ResponseContainer to the resource
	 * @throws RepositoryException
	 * 		if the request fails due to a known error
	 * @throws IOException
	 * 		if the request fails due to a known error
	 */
	public ResponseContainer loadRepositoryEntry(String location, RemoteRepository.EntryStreamType type, boolean readChunked)
			throws RepositoryException, IOException {
		Map<String, String> queryParams = null;
		if (readChunked) {
			queryParams = Collections.singletonMap(CHUNKED_QUERY_PARAM, Boolean.TRUE.toString());
		}
		// The type argument is not passed on. BLOB is always requested, so no "format=binmeta" is
		// added even for metadata types.
		HttpURLConnection conn = getResourceHTTPConnection(location, RemoteRepository.EntryStreamType.BLOB, true, queryParams);
		try {
			return new ResponseContainer(conn, readChunked);
		} catch (IOException e) {
			// -1 marks a status that could not be read.
			int responseCode = -1;
			String responseMessage = "no message available";
			try {
				responseCode = conn.getResponseCode();
				responseMessage = conn.getResponseMessage();
			} catch (IOException iioe) {
				LogService.getRoot().log(Level.WARNING, "Failure in AI Hub connection", iioe);
			}
			WebServiceTools.logDetails(conn);
			throw new RepositoryException("Cannot download object: " + responseCode + ": " + responseMessage, e);
		}
	}

	/**
	 * Loads the resource at the given location from the server and downloads the history information. This will make a
	 * call to the configured AI Hub,
	 * identifying the object at the given location and returning an input stream to this object (ie. the entry).
	 * The response
	 * will be automatically be checked for known errors (like the AI Hub not responding with success).
	 * <p>
	 * For bad responses an exception will be thrown including details on the error.
	 * </p>
	 *
	 * @param location
	 * 		the location to the resource
	 * @return the ResponseContainer to the resource
	 * @throws RepositoryException
	 * 		if the request fails due to a known error
	 * @throws IOException
	 * 		if the request fails due to a known error
	 */
	@Override
	public ResponseContainer loadRepositoryEntryHistory(String location) throws RepositoryException, IOException {
		// The query carries its own "?" because getHTTPConnection appends it verbatim.
		HttpURLConnection connection = getHTTPConnection(API_REST_RESOURCES + location, "?format=history", true);
		try {
			return containerizeAndClose(connection);
		} catch (IOException e) {
			int responseCode = -1;
			String responseMessage = "none";
			try {
				responseCode = connection.getResponseCode();
				responseMessage = connection.getResponseMessage();
			} catch (Exception e1) {
				throw new RepositoryException("Cannot read connection", e1);
			}
			WebServiceTools.logDetails(connection);
			throw new RepositoryException("Cannot download object: " + responseCode + ": " + responseMessage, e);
		}
	}


	/**
	 * Opens the resource endpoint with the given location on the server as a {@link ResponseContainer} for writing.
	 * This will make a call to the configured AI Hub,
	 * identifying the object at the given location and returning an outputstream to this object (ie. the entry).
	 * <p>
	 * Additionally the resource can be requested as BLOB or META-DATA.
	 * </p>
	 *
	 * @param location
	 * 		the location to the resource
	 * @param type
	 * 		the type of stream to open
	 * @param mimeType
	 * 		the mime type to set
	 * @param chunked
	 * 		whether the resource should be written chunked
	 * @return the ResponseContainer to the resource
	 * @throws RepositoryException
	 * 		if the request fails due to a known error
	 * @throws IOException
	 * 		if the request fails due to a known error
	 */
	public ResponseContainer openEntryOutputstream(String location, RemoteRepository.EntryStreamType type, final String mimeType, boolean chunked)
			throws IOException, RepositoryException {
		HttpURLConnection conn = getResourceHTTPConnection(location, type, true, null);
		// Defaults are applied a second time with the chunked flag, overriding the ones set in
		// getHTTPConnection.
		WebServiceTools.setURLConnectionDefaults(conn, chunked);
		WebServiceTools.declareAsAPIRequest(conn);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestProperty(CONTENT_TYPE, mimeType);
		return new ResponseContainer(conn, false);
	}

	/**
	 * Check if a connection is valid for retrieving a data entry for configuring the connection from InfoObjects.
	 *
	 * @param connection
	 * 		the name of the connection
	 * @throws IOException
	 * 		if the access fails
	 * @throws RepositoryException
	 * 		if the connection is not valid
	 */
	public void checkConnectionAvailable(String connection) throws IOException, RepositoryException {
		throw new NotYetSupportedServiceException("Check Connection Available");
	}

	/**
	 * Returns true if the user has a user origin of DB or the RM_SERVER does not support differentiated
	 * authentication yet. If this returns {@code true} either {@link #canDifferentiateAuthentication()} was false
	 * (old server) or the user was really origin DB.
	 */
	public boolean supportsBasicAuthentication() {
		// The null checks come first because a switch on a null String throws
		// NullPointerException. Unrecognized origins fall to default and give false, so basic
		// authentication is assumed only for the listed origins or when nothing is known.
		if (instanceData == null) {
			// no instance data known, assume basic authentication
			return true;
		}
		String userOrigin = instanceData.getUserOrigin();
		if (userOrigin == null) {
			// no user origin known, assume basic authentication
			return true;
		}
		switch (userOrigin) {
			case "DB":
			case "DB_AND_SAML":
			case "UNKNOWN":
				return true;
			case "SAML":
			case "KC":
			default:
				return false;
		}
	}

	/**
	 * Returns true if the user can do single sign on. This might be through SAML or KC. Returns {@code false} if
	 * the instance data or the user origin is not known, or the user origin is DB.
	 */
	@Override
	public boolean supportsSSOAuthentication() {
		// DB_AND_SAML is true both here and in supportsBasicAuthentication. Unknown values give
		// false.
		if (instanceData == null) {
			return false;
		}
		String userOrigin = instanceData.getUserOrigin();
		if (userOrigin == null) {
			return false;
		}
		switch (userOrigin) {
			case "DB_AND_SAML":
			case "SAML":
			case "KC":
				return true;
			case "DB":
			case "UNKNOWN":
			default:
				return false;
		}
	}

	/**
	 * Returns true if the getUserOrigin information from the RM_SERVER is usable, meaning it is available on this
	 * server version. If false the authentication information of the server instance needs to be check through
	 * #loadInstanceData()
	 *
	 * @return whether {@link #getInstanceData()} has usable results for the user origin
	 */
	@Override
	public boolean canDifferentiateAuthentication() {
		// The null check short-circuits before getServerVersion, so this never loads instance data
		// from the server.
		try {
			// after this version we have individual user authentications types
			return instanceData != null && getServerVersion().isAtLeast(MIN_AUTH_DIFF_VERSION);
		} catch (IOException | RepositoryException e) {
			// on exception, better assume not
			return false;
		}
	}

	/**
	 * Fetches a list of configuration type names available on the server.
	 *
	 * @return the types available on the server; an empty list if the server does not support configurations
	 * @throws IOException
	 * 		in case the connection cannot be established
	 * @throws RepositoryException
	 * 		in case the SolreVex AI Hub returns an error
	 * @throws SAXException
	 * 		in case the response is not parse-able
	 * @throws ConfigurationException
	 * 		if the root tag does not match the expected one
	 */
	public List<String> loadConfigurationTypes() throws IOException, RepositoryException, SAXException, ConfigurationException {

		HttpURLConnection connection = getHTTPConnection(RM_SERVER_CONFIGURATION_URL_PREFIX, true);
		// Only 404 counts as "not supported". Other error codes make getInputStream below throw an
		// IOException.
		if (connection.getResponseCode() == 404) {
			// old server version which does not support configurations
			LogService.getRoot().log(Level.WARNING, "com.solrevex.tools.config.ConfigurationManager" +
					".loading_configuration_types_error", configuration.getAlias());
			return Collections.emptyList();
		}
		Document doc = XMLTools.parse(connection.getInputStream());
		Element root = doc.getDocumentElement();
		if (!CONFIGURATION_TAG.equals(root.getTagName())) {
			throw new ConfigurationException("XML root tag must be <configuration>");
		}
		List<String> typeIds = new LinkedList<>();
		for (Element elem : XMLTools.getChildElements(root)) {
			if (!"typeIds".equals(elem.getTagName())) {
				continue;
			}
			for (Element value : XMLTools.getChildElements(elem)) {
				typeIds.add(value.getTextContent());
			}
			// Only the first typeIds element is read and later ones are ignored. The list keeps
			// the document order.
			break;
		}
		return typeIds;
	}

	/**
	 * Fetches the configuration for the given {@code typeId} from the server and returns the InputStream with the
	 * data.
	 *
	 * @param typeId
	 * 		the configuration type identifier
	 * @return a {@link ResponseContainer}
	 * @throws IOException
	 * 		if the InputStream cannot be retrieved
	 * @throws RepositoryException
	 * 		in case the SolreVex AI Hub returns an error
	 */
	public ResponseContainer loadConfigurationType(String typeId) throws IOException, RepositoryException {
		HttpURLConnection connection = getHTTPConnection(RM_SERVER_CONFIGURATION_URL_PREFIX + typeId, true);
		return containerizeAndClose(connection);
	}

	/**
	 * Stores the given {@link Document} for the configuration type. The configuration can be fetched with
	 * {@link #loadConfigurationType(String)}
	 *
	 * @param typeId
	 * 		the type of the configuration
	 * @param configurationDoc
	 * 		the XML configuration document
	 * @return a {@link ResponseContainer}
	 * @throws IOException
	 * 		if the InputStream cannot be retrieved
	 * @throws RepositoryException
	 * 		on errors with the AI Hub
	 * @throws XMLException
	 * 		if the XML cannot be written
	 */
	public ResponseContainer storeConfigurationType(String typeId, Document configurationDoc) throws IOException, RepositoryException, XMLException {
		HttpURLConnection conn = getHTTPConnection(RM_SERVER_CONFIGURATION_URL_PREFIX + typeId, true);
		// Method and output flags must be set before getOutputStream below, which commits the
		// request headers.
		conn.setRequestMethod(POST);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setAllowUserInteraction(false);
		conn.setRequestProperty(CONTENT_TYPE, "application/xml");
		XMLTools.stream(configurationDoc, conn.getOutputStream(), StandardCharsets.UTF_8);
		return containerizeAndClose(conn);
	}


	/**
	 * Fetches the metadata of the entry requested by the given {@code location}
	 *
	 * @param location
	 * 		the location of the entry to fetch metadata from
	 * @param mdEntryStreamType
	 *      the meta data stream type
	 * @return a container with the metadata response of the location
	 * @throws IOException
	 * 		in case the connection cannot be established, or the content be retrieved
	 * @throws RepositoryException
	 * 		if the metadata stream cannot be retrieved
	 */
	public ResponseContainer loadMetaData(String location, RemoteRepository.EntryStreamType mdEntryStreamType) throws RepositoryException, IOException {
		HttpURLConnection connection = getResourceHTTPConnection(location, mdEntryStreamType, true, null);
		// The method can still change because getResourceHTTPConnection only sets headers and has
		// not connected.
		connection.setRequestMethod(GET);
		return containerizeAndClose(connection);
	}

	/**
	 * Loads the resource with the given location. This will make a call to the configured AI Hub,
	 * identifying the object at the given location and returning an input stream to this object (ie. the entry).
	 * <p>
	 * Additionally the resource entry type can be specified to use.
	 *
	 * @param location
	 * 		the location to the resource
	 * @return the ResponseContainer to the resource
	 * @throws RepositoryException
	 * 		if the connection cannot be established, or the IOObject be retrieved
	 * @throws IOException
	 * 		if the connection cannot be established, or the content be retrieved
	 */
	public ResponseContainer loadIOObject(String location, RemoteRepository.EntryStreamType entryStreamType) throws IOException, RepositoryException {
		HttpURLConnection connection = getResourceHTTPConnection(location, entryStreamType, true, null);
		WebServiceTools.setURLConnectionDefaults(connection);
		WebServiceTools.declareAsAPIRequest(connection);
		connection.setDoInput(true);
		connection.setDoOutput(false);
		connection.setRequestMethod(GET);
		return new ResponseContainer(connection, true);
	}

	/**
	 * True if the version supports connections.
	 *
	 * @return whether connections are implemented
	 */
	public boolean supportsConnections() {
		return false;
	}

	/**
	 * Stores the meta data of the given object to the given location.
	 *
	 * @param objectTransferInformation
	 * 		the information about the objects content and a writer, bound to this objects content
	 * @param ioobject
	 * 		the object to write
	 * @param location
	 * 		the location to the resource
	 * @throws RepositoryException
	 * 		if the request fails for unexpected reasons
	 */
	public void storeMetaData(DefaultRemoteIOObjectEntry.ObjectTransferInformation objectTransferInformation, IOObject ioobject, String location) throws RepositoryException {
		throw new NotYetSupportedServiceException("Store Meta Data");
	}

	/**
	 * Downloads the content of the url with authentication into a temporary file and returns the url of that file.
	 * If no valid authentication token exists or the download fails, the original url is returned.
	 *
	 * @param url
	 * 		the url to download
	 */
	public URL jwtAuth(URL url) throws RepositoryException {
		// getAuthToken returns either a JWT that already passed isTokenValid or a "Basic " value,
		// which always passes. In practice only a null url returns early here.
		if (url == null || !isTokenValid(getAuthToken(configuration, url))) {
			return url;
		}
		//using jwt auth here:
		URLConnection con;
		try {
			con = url.openConnection();
			WebServiceTools.setURLConnectionDefaults(con);
			WebServiceTools.declareAsAPIRequest(con);
			// The cast requires an http or https url.
			authenticate((HttpURLConnection) con);
			try (InputStream inputStream = con.getInputStream();
				 ReadableByteChannel channel = Channels.newChannel(inputStream)) {
				File temp = TempFileTools.createTempFile("wsdl", "xml").toFile();
				try (FileOutputStream fileOutput = new FileOutputStream(temp)) {
					// Long.MAX_VALUE as the count makes the copy run until the response stream
					// ends.
					fileOutput.getChannel().transferFrom(channel, 0, Long.MAX_VALUE);
				}
				// The url is replaced only after the whole body is on disk, so any IOException
				// leaves the caller's url untouched. The temporary file is not deleted here.
				url = temp.toURI().toURL();
			}
		} catch (IOException io) {
			// do not change url!
		}
		return url;
	}

	/**
	 * Sets the jwt token for the {@link BindingProvider} if a token exists.
	 *
	 * @param bindingProvider
	 * 		to be authenticated with a jwt token
	 */
	public void setupBindingProvider(BindingProvider bindingProvider) throws RepositoryException {
		boolean isJwtAuthenticated = setJWTAuth(bindingProvider);
		if (!isJwtAuthenticated) {// fallback if no jwt token exists yet or the token is not valid
			WebServiceTools.setCredentials(bindingProvider, configuration.getUsername(), configuration.getPassword());
		}
		WebServiceTools.setTimeout(bindingProvider);
	}

	private boolean setJWTAuth(BindingProvider bindingProvider) throws RepositoryException {
		// The header map is installed only when a valid token exists at this moment. Otherwise the
		// caller falls back to basic credentials, and nothing here switches to JWT later.
		if (bindingProvider != null && isTokenValid(getJwtTokenString())) {
			// Overriding get and entrySet makes the SOAP stack see the token that is current when
			// it reads the headers, not the one from setup. A token that changes after setup is
			// therefore picked up without calling setup again. If fetching the token fails at that
			// moment, the header value becomes null.
			Map<String, List<String>> requestHeaders = new HashMap<String, List<String>>() {
				@Override
				public List<String> get(Object key) {
					if (AUTH.equals(key)) {
						try {
							return Collections.singletonList(getJwtTokenString());
						} catch (RepositoryException e) {
							return null;
						}
					}
					return super.get(key);
				}

				@Override
				public Set<Map.Entry<String, List<String>>> entrySet() {
					Set<Map.Entry<String, List<String>>> entries = super.entrySet();
					for (Map.Entry<String, List<String>> entry : entries) {
						if (!AUTH.equals(entry.getKey())) {
							continue;
						}
						try {
							// setValue on a HashMap entry writes through to the map, so later
							// plain lookups return the refreshed value as well.
							entry.setValue(Collections.singletonList(getJwtTokenString()));
						} catch (RepositoryException e) {
							entry.setValue(null);
						}
						break;
					}
					return entries;
				}
			};
			// Plain put is not overridden. This entry is what lets entrySet find the Authorization
			// key to refresh.
			requestHeaders.put(AUTH, Collections.singletonList(getJwtTokenString()));

			bindingProvider.getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, requestHeaders);
			return true;
		}
		return false;
	}

	/**
	 * Opens a connection to the location of the entry in the repository or raises an exception.
	 *
	 * @param location
	 * 		the absolute location in the repository
	 * @param type
	 * 		the type of stream requested
	 * @param preAuthHeader
	 * 		If the authentication header should be set. This must be set to
	 * 		true if {@link #checkPasswordOnce()} was called
	 * @param queryParams
	 * 		Any extra GET query arguments that should be appended
	 * @return the opened connection
	 * @throws IOException
	 * 		from the encoding functions and the servers about file content
	 * @throws RepositoryException
	 * 		if the location is malformed, or the connection does not exist
	 */
	@Deprecated
	public HttpURLConnection unofficialDeprecatedResourceHTTPConnection(String location, final RemoteRepository.EntryStreamType type, boolean preAuthHeader, Map<String, String> queryParams) throws IOException, RepositoryException {
		return getResourceHTTPConnection(location, type, preAuthHeader, queryParams);
	}

	/**
	 * Opens a connection to the location of the entry in the repository or raises an exception.
	 *
	 * @param pathInfo
	 * 		the relative to the AI Hubs base url and not containing a
	 * 		leading "/"
	 * @param query
	 * 		Additional query or null for no amendment
	 * @param preAuthHeader
	 * 		If the authentication header should be set. This must be set to
	 * 		true if {@link #checkPasswordOnce()} was called
	 * @return the opened connection
	 * @throws IOException
	 * 		from the encoding functions and the servers about file content
	 * @throws RepositoryException
	 * 		if the location is malformed, or the connection does not exist
	 */
	@Deprecated
	public HttpURLConnection unofficialDeprecatedHTTPConnection(String pathInfo, String query, boolean preAuthHeader) throws IOException, RepositoryException {
		return getHTTPConnection(pathInfo, query, preAuthHeader);
	}

	/**
	 * Opens a connection to the location provided or raises an exception.
	 *
	 * @param location
	 * 		the location relative to the AI Hubs base url and not containing a
	 * 		leading "/"
	 * @param preAuthHeader
	 * 		If the authentication header should be set. This must be set to
	 * 		true if {@link #checkPasswordOnce()} was called
	 * @return the opened connection
	 * @throws IOException
	 * 		from the encoding functions and the servers about file content
	 * @throws RepositoryException
	 * 		if the location is malformed, or the connection does not exist
	 */
	protected HttpURLConnection getHTTPConnection(String location, boolean preAuthHeader) throws IOException, RepositoryException {
		return getHTTPConnection(location, null, preAuthHeader);
	}

	/**
	 * Opens a connection to the location provided with additional query or raises an exception.
	 *
	 * @param location
	 * 		the location relative to the AI Hubs base url and not containing a
	 * 		leading "/"
	 * @param query
	 * 		Additional query or null for no amendment
	 * @param preAuthHeader
	 * 		If the authentication header should be set. This must be set to
	 * 		true if {@link #checkPasswordOnce()} was called
	 * @return the opened connection
	 * @throws IOException
	 * 		from the encoding functions and the servers about file content
	 * @throws RepositoryException
	 * 		if the location is malformed, or the connection does not exist
	 */
	protected HttpURLConnection getHTTPConnection(String location, String query, boolean preAuthHeader) throws IOException, RepositoryException {
		// The URI constructor rejects a relative path when a host is given, so a leading slash is
		// ensured first.
		if (!location.startsWith("/")) {
			location = '/' + location;
		}
		URI uri;
		try {
			uri = new URI(configuration.getBaseUrl().getProtocol(),
					null,
					configuration.getBaseUrl().getHost(),
					configuration.getBaseUrl().getPort(),
					location,
					null,
					null);
		} catch (URISyntaxException e) {
			throw new IOException("Cannot connect to " + configuration.getBaseUrl() + '/' + location + ". Location is malformed!", e);
		}
		// The query is appended verbatim after encoding, so it must start with "?" and already be
		// encoded. Null adds nothing.
		URL url = new URL(uri.toASCIIString() + Objects.toString(query, ""));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		WebServiceTools.setURLConnectionDefaults(conn);
		WebServiceTools.declareAsAPIRequest(conn);
		conn.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
		if (preAuthHeader) {
			authenticate(conn);
		}
		return conn;
	}

	/**
	 * Opens a connection to the location of the entry in the repository or raises an exception.
	 *
	 * @param location
	 * 		the absolute location in the repository
	 * @param type
	 * 		the type of stream requested
	 * @param preAuthHeader
	 * 		If the authentication header should be set. This must be set to
	 * 		true if {@link #checkPasswordOnce()} was called
	 * @param queryParams
	 * 		Any extra GET query arguments that should be appended
	 * @return the opened connection
	 * @throws IOException
	 * 		from the encoding functions and the servers about file content
	 * @throws RepositoryException
	 * 		if the location is malformed, or the connection does not exist
	 */
	protected HttpURLConnection getResourceHTTPConnection(String location, RemoteRepository.EntryStreamType type, boolean preAuthHeader, Map<String, String> queryParams) throws IOException, RepositoryException {
		// Empty segments are dropped, so "/a//b/" becomes "api/rest/resources/a/b". Segments are
		// not percent-encoded here; the multi-argument URI constructor in getHTTPConnection quotes
		// characters that are illegal in a path.
		String[] split = location.split(String.valueOf('/'));
		StringBuilder encoded = new StringBuilder();
		encoded.append(API_REST_RESOURCES);
		for (String fraction : split) {
			if (fraction.isEmpty()) {
				continue;
			}
			encoded.append('/');
			encoded.append(fraction);
		}
		Map<String, String> finalQueryParams = new HashMap<>();
		if (queryParams != null) {
			finalQueryParams.putAll(queryParams);
		}
		if (type == RemoteRepository.EntryStreamType.METADATA || type == RemoteRepository.EntryStreamType.CONNECTION_METADATA) {
			// This is put after the caller's map is copied, so it replaces any "format" the caller
			// passed.
			finalQueryParams.put("format", "binmeta");
		}
		StringBuilder query = null;
		// HashMap order is unspecified, so with several parameters the query may read
		// "?chunked=true&format=binmeta" or the reverse. Keys are appended as given; only values
		// are URL-encoded, with a space becoming "+".
		for (Map.Entry<String, String> queryParam : finalQueryParams.entrySet()) {
			if (query == null) {
				query = new StringBuilder("?");
			} else {
				query.append("&");
			}
			query.append(queryParam.getKey())
					.append("=")
					.append(URLEncoder.encode(queryParam.getValue(), StandardCharsets.UTF_8.name()));
		}
		// A null query means no "?" is appended at all.
		return getHTTPConnection(encoded.toString(), query == null ? null : query.toString(), preAuthHeader);
	}

	/**
	 * Adds an authentication header (JWT or basic authentication) to the connection.
	 *
	 * @param connection
	 * 		The connection to add the header
	 */
	protected void authenticate(HttpURLConnection connection) throws RepositoryException {
		// This uses the overridable getJwtAuthCheck, whereas the static setAuthentication always
		// uses the default rule.
		connection.setRequestProperty(AUTH, getAuthToken(configuration, connection.getURL(), getJwtAuthCheck()));
	}

	/**
	 * Provides otherwise the default check for JWT auth, but can be overwritten to provide a non default test.
	 *
	 * @return a Test for JWT auth for request URLs
	 */
	protected Predicate<URL> getJwtAuthCheck() {
		return DEFAULT_JWT_AUTH;
	}

	protected String getJwtTokenString() throws RepositoryException {
		return getJwtToken(configuration);
	}

	/**
	 * Similar to {@link #setAuthentication(HttpURLConnection, SolreVexServerConfiguration)} but does not connect any
	 * further. Instead of setting the property it returns a string token (from basic auth or jwt). Only works together
	 * with {@link #isTokenValid(String)}.
	 *
	 * @param configuration
	 * 		the server config for authentication info
	 * @param finalUrl
	 * 		the final url this authentication is used for
	 * @return string containing the requested authentication
	 */
	protected static String getAuthToken(SolreVexServerConfiguration configuration, URL finalUrl) throws RepositoryException {
		// This fails with NullPointerException before any SAML lookup or username update takes
		// place.
		Objects.requireNonNull(finalUrl);
		return getAuthToken(configuration, finalUrl, DEFAULT_JWT_AUTH);
	}

	/**
	 * Adds an authentication header (JWT or basic authentication) to the connection.
	 *
	 * @param connection
	 * 		The connection to add the header
	 * @param configuration
	 * 		the server config for authentication info
	 */
	protected static void setAuthentication(HttpURLConnection connection, SolreVexServerConfiguration configuration) throws RepositoryException {
		connection.setRequestProperty(AUTH, getAuthToken(configuration, connection.getURL()));
	}

	/**
	 * Computes the value of the auth header for the <code>finalUrl</code>.
	 *
	 * @param configuration
	 * 		the server config for authentication info
	 * @param finalUrl
	 * 		the final url this authentication is used for
	 * @param jwtAuthTest
	 * 		a test to decide if the JWT authentication should be used for this request
	 * @return string used for authentication of the final url
	 */
	protected static String getAuthToken(SolreVexServerConfiguration configuration, URL finalUrl, Predicate<URL> jwtAuthTest) throws RepositoryException {
		// A null predicate, or one that rejects the url, always yields basic authentication. A JWT
		// that fails isTokenValid also falls back to basic.
		if (jwtAuthTest != null && jwtAuthTest.test(finalUrl)) {
			String jwtToken = getJwtToken(configuration);
			if (isTokenValid(jwtToken)) {
				return jwtToken;
			}
		}
		// no jwt token exists yet
		String password = configuration.getPassword() != null ? new String(configuration.getPassword()) : "";
		String userpass = configuration.getUsername() + ':' + password;
		return BASIC + DatatypeConverter.printBase64Binary(userpass.getBytes());
	}

	/**
	 * Reads the authToken and adds an authentication header to the given {@code connection}.
	 *
	 * @param connection
	 * 		The connection to add the header
	 * @param configuration
	 * 		the server config for authentication info
	 * @return {@code true} if the jwt token could be set as auth header; {@code false} otherwise
	 */
	protected static boolean setJWTAuth(URLConnection connection, SolreVexServerConfiguration configuration) throws RepositoryException {
		// The token is fetched before the null check on connection, so for SAML the username is
		// updated even when no header gets set.
		String jwtToken = getJwtToken(configuration);
		if (!isTokenValid(jwtToken) || connection == null) {
			return false;
		}
		connection.setRequestProperty(AUTH, jwtToken);
		return true;
	}

	private static String getJwtToken(SolreVexServerConfiguration configuration) throws RepositoryException {
		switch (configuration.getAuthenticationType()) {
			case SAML:
				// For SAML the token always comes from TokenStore and gets the "Bearer " prefix
				// here. The system property is not consulted.
				return BEARER + getSamlToken(configuration, true);
			default:
				String property = System.getProperty(JWT_AUTH_TOKEN, "");
				if (property.startsWith(BEARER)) {
					property = property.substring(BEARER.length());
				}
				// A property that already holds "Bearer " is stripped first so the prefix is never
				// doubled. A property of exactly "Bearer " therefore ends up empty and yields "",
				// which isTokenValid rejects. The property is read on every call, so a change
				// takes effect with the next request.
				return "".equals(property) ? property : BEARER + property;
		}
	}

	private static String getSamlToken(SolreVexServerConfiguration configuration, boolean updateUsername) throws RepositoryException {
		Token plainToken = TokenStore.INSTANCE.getToken(configuration.getBaseUrl());
		if (updateUsername) {
			// Every lookup that passes true overwrites the configuration's username with the token
			// subject, even when the token is only needed to build a header.
			configuration.setUsername(plainToken.getSubject());
		}
		return plainToken.getRawToken();
	}

	/**
	 * Simple check on a token to be valid according to some basic rules.
	 *
	 * @param token
	 * 		to check
	 * @return {@code true} if the token could be set as auth header; {@code false} otherwise
	 */
	protected static boolean isTokenValid(String token) {
		// Any value starting with "Basic " passes. Otherwise only the length is checked, and it is
		// measured on the full header value including the "Bearer " prefix. A raw token of 53
		// characters gives 7 + 53 = 60 and is rejected, while 54 characters gives 61 and is
		// accepted. Null and the empty string from getJwtToken are rejected.
		return token != null && (token.startsWith(BASIC) || token.length() > JWT_MIN_LENGTH);
	}

	/**
	 * Checks if the AI Hub instance is accessible and provides an AI Instance, which can be used for
	 * analytics. This will make an authenticated connection to the configured AI Hub. The calls state is analyzed
	 * for access errors and the server version is compared to {@link #MIN_VERSION_CONNECT}.
	 *
	 * @param configuration
	 * 		the target configuration
	 * @param localProductEdition
	 * 		the product edition of a potential local instance
	 */
	public static void checkInstanceAccess(SolreVexServerConfiguration configuration,
										   String localProductEdition) throws IOException, RepositoryException {
		InstanceData instanceData = loadInstanceData(configuration);
		checkInstanceAccessInternal(instanceData, configuration, localProductEdition);
	}

	/**
	 * Accesses the soap service of the remote server with the credentials of the configuration.
	 *
	 * @param configuration
	 * 		the RM server configuration
	 */
	public static void checkPasswordOnce(SolreVexServerConfiguration configuration) throws IOException, RepositoryException {
		HttpURLConnection connection = accessUrl(configuration, API_SOAP_REPOSITORY, true);
		// Only one byte is read and it is discarded; reading it forces the response.
		byte[] temp = new byte[1];
		try (InputStream inputStream = connection.getInputStream()) {
			if (connection.getResponseCode() == 403) {
				throw new IOException(I18N.getErrorMessage("repository.error.server_no_license",
						configuration.getAlias(), configuration.getBaseUrl()));
			}
			// the first read will throw an error, if the credentials or the license is invalid
			inputStream.read(temp);
		}
	}

	/**
	 * Stores the given object to the given location.
	 *
	 * @param location
	 * 		the location to the resource
	 * @param objectTransferInformation
	 * 		the information about the objects content and a writer, bound to this objects content
	 * @param ioobject
	 * 		the object to write
	 * @throws RepositoryException
	 * 		if the request fails for unexpected reasons
	 */
	public void storeIOObject(String location, DefaultRemoteIOObjectEntry.ObjectTransferInformation objectTransferInformation, IOObject ioobject) throws RepositoryException {
		HttpURLConnection conn;
		try {
			// use chunked always for objects
			Map<String, String> queryParams = Collections.singletonMap(CHUNKED_QUERY_PARAM, Boolean.TRUE.toString());
			conn = getResourceHTTPConnection(location, objectTransferInformation.getStreamType(), true, queryParams);
		} catch (IOException e1) {
			throw new RepositoryException(I18N.getErrorMessage(ERR_MSG_REPOSITORY_CANNOT_STORE_OBJECT, location, e1), e1);
		}
		try {
			// Defaults are applied again with chunking on, replacing the ones set when the
			// connection was opened. Headers and method must all be set before writeObjectToStream
			// obtains the output stream, after which the request can no longer change.
			WebServiceTools.setURLConnectionDefaults(conn, true);
			WebServiceTools.declareAsAPIRequest(conn);
			conn.setRequestProperty(CONTENT_TYPE, objectTransferInformation.getContentType().getContentTypeString());
			// The provider's result is cast, so it must return a String.
			conn.setRequestProperty(IOOBJECT_CLASS, (String) objectTransferInformation.getIoobjectClassNameProvider().apply(ioobject));
			conn.setRequestMethod(POST);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			writeObjectToStream(objectTransferInformation, ioobject, conn);
			// Need success to return and be able to read input/error stream.
			if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) {
				// The error stream is null when the server sent no body, and the status message is
				// used instead.
				InputStream errorStream = conn.getErrorStream();
				String response = errorStream != null ? IOUtils.toString(errorStream, StandardCharsets.UTF_8) :
						conn.getResponseMessage();
				WebServiceTools.logDetails(conn);
				throw new RepositoryException("Cannot upload object: " + conn.getResponseCode() + ": " + response);
			}
			// On success the reply body is read fully into the FINE log, which also closes the
			// stream.
			logInput(conn.getInputStream());
		} catch (IOException e) {
			// Reading the response code may itself fail. The inner catch then reports the original
			// exception text instead.
			try {
				throw new RepositoryException(I18N.getErrorMessage(
						ERR_MSG_REPOSITORY_CANNOT_STORE_OBJECT, location, conn.getResponseCode() + ": " + conn.getResponseMessage()), e);
			} catch (IOException e1) {
				throw new RepositoryException(I18N.getErrorMessage(ERR_MSG_REPOSITORY_CANNOT_STORE_OBJECT, location, e), e);
			}

		}
	}

	/**
	 * Writes the IOObject to the http connection output stream using the IOObjectWriter
	 *
	 * @param objectTransferInformation
	 * 		information about the object
	 * @param ioobject
	 * 		the IOObject
	 * @param conn
	 * 		where the IOObject will be written
	 */
	protected void writeObjectToStream(DefaultRemoteIOObjectEntry.ObjectTransferInformation objectTransferInformation, IOObject ioobject, HttpURLConnection conn) throws IOException, RepositoryException {
		// The output stream is closed before any response is read. getResponseCode in the handler
		// then completes the request.
		try (OutputStream out = conn.getOutputStream()) {
			objectTransferInformation.getWriter().transfer(out, ioobject);
		} catch (RemoteStoringException e) {
			WebServiceTools.logDetails(conn);
			throw new RepositoryException("Cannot upload object: " + conn.getResponseCode() + ": " + conn.getResponseMessage(), e);
		}
	}

	protected static void checkInstanceAccessInternal(InstanceData instanceData,
													  SolreVexServerConfiguration configuration,
													  String localProductEdition) throws RepositoryException {
		checkInstanceAccessInternal(instanceData,
				configuration.getAlias(),
				configuration.getBaseUrl(),
				configuration.getAuthenticationType(),
				localProductEdition);
	}

	protected static void checkInstanceAccessInternal(InstanceData instanceData, String alias, URL baseUrl,
													  RemoteRepository.AuthenticationType authenticationType,
													  String localProductEdition) throws RepositoryConnectionFailedException {
		// Checks run in a fixed order: 401, 403 and 404 first, then initialization, server
		// version, core version and edition. Every failure logs a usage statistic of the form
		// "<server uuid>|<reason>" before throwing. Any other code, including the 400 that
		// loadInstanceData sets for unreadable responses, goes through the default checks.
		switch (instanceData.getResponseCode()) {
			case 401:
				ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
						ClientUtil.createServerUUID(baseUrl.toString()) + "|" + "authentication_error");
				throw new RepositoryConnectionFailedException(I18N.getMessage(I18N.getErrorBundle(),
						"repository.error.check_connection.authentication_error"));
			case 403:
				ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
						ClientUtil.createServerUUID(baseUrl.toString()) + "|" + "server_no_license");
				throw new RepositoryConnectionFailedException(I18N.getErrorMessage("repository.error.server_no_license",
						alias, baseUrl));
			case 404:
				ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
						ClientUtil.createServerUUID(baseUrl.toString()) + "|" + SERVER_VERSION_TOO_OLD);
				throw new RepositoryConnectionFailedException(I18N.getErrorMessage(SERVER_VERSION_TOO_OLD,
						alias, MIN_VERSION_CONNECT));
			default:
				// all good if the server is fully initialized and a legal version
				if (!instanceData.isFullyInitialized()) {
					ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
							ClientUtil.createServerUUID(baseUrl.toString()) + "|" + "server_not_initialized");
					throw new RepositoryConnectionFailedException(I18N.getErrorMessage("repository.error.server_not_initialized",
							alias, baseUrl.toString()));
				}

				// check the versions
				if (instanceData.getServerVersion() == null || !instanceData.getServerVersion().isAtLeast(MIN_SERVER_VERSION)) {
					ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
							ClientUtil.createServerUUID(baseUrl.toString()) + "|" + SERVER_VERSION_TOO_OLD);
					throw new RepositoryConnectionFailedException(I18N.getErrorMessage(SERVER_VERSION_TOO_OLD,
							alias, MIN_VERSION_CONNECT));
				}
				if (!instanceData.getServerCoreVersion().isAtLeast(MIN_SERVER_VERSION)) {
					ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
							ClientUtil.createServerUUID(baseUrl.toString()) + "|" + "server_core_too_old");
					throw new RepositoryConnectionFailedException(I18N.getErrorMessage("repository.error.server_core_too_old",
							alias, MIN_SERVER_VERSION.getShortVersion(), instanceData.getServerCoreVersion().getShortVersion(),
							baseUrl));
				}

				// a free local edition cannot connect to a paid server edition
				if (localProductEdition != null) {
					if (LicenseTools.isLicenseFree(localProductEdition)
							&& ClientUtil.isPaidServer(instanceData.getProductEdition())) {
						// Labels are looked up as "gui.license.<product>.<edition>.label" for both
						// the local and the server edition.
						String product = ProductConstraintManager.INSTANCE.getActiveLicense().getProductId();
						ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connection_error",
								ClientUtil.createServerUUID(baseUrl.toString()) + "|" + "server_edition_incompatible");
						throw new RepositoryConnectionFailedException(I18N.getErrorMessage("repository.error.server_edition_incompatible",
								baseUrl, I18N.getGUIMessage(
										"gui.license." + product + "." + localProductEdition + ".label"), I18N.getGUIMessage(
										"gui.license." + product + "." + instanceData.getProductEdition() + ".label")));
					}
					// The statistic argument has the form "<server uuid>|<server
					// version>|<edition>".
					StringBuilder arg = new StringBuilder();
					arg.append(ClientUtil.createServerUUID(baseUrl.toString())).append("|");
					arg.append(instanceData.getServerVersion()).append("|");
					arg.append(instanceData.getProductEdition());
					ActionStatisticsCollector.getInstance().log(authenticationType.getActionStatisticsType(), "connected", arg.toString());
				}
				return;
		}
	}

	protected static InstanceData loadInstanceData(SolreVexServerConfiguration config) throws IOException,
			RepositoryException {
		return loadInstanceData(config, true, true);
	}

	public static InstanceData loadInstanceData(SolreVexServerConfiguration config, boolean authenticate, boolean
			repeatWithPublic) throws IOException, RepositoryException {
		HttpURLConnection conn = null;
		try {
			// The SAML probe runs before the main request and costs an extra unauthenticated HEAD
			// call each time.
			if (config.getAuthenticationType() == RemoteRepository.AuthenticationType.SAML && !isSamlSupported(config)) {
				throw new RepositoryConnectionFailedException(I18N.getErrorMessage("repository.error.server_saml_not_supported",
						config.getAlias()));
			}
			// the non public instance endpoint returns 200 if the user is valid for this instance,
			// 401 if not authenticated yet and 404 if the instance is too old
			conn = accessUrl(config, authenticate ? API_REST_INSTANCE : API_REST_PUBLIC_INSTANCE, authenticate);
			conn.setRequestMethod(GET);
			conn.setRequestProperty(CONTENT_TYPE, "text/json");
			conn.setDoOutput(true);

			int responseCode = conn.getResponseCode();
			if (responseCode == 404 || responseCode == 401) {
				// This retries once against the authenticated endpoint. Passing false for
				// repeatWithPublic in the retry prevents a further round.
				if (!authenticate && repeatWithPublic) {
					return loadInstanceData(config, true, false);
				}
				// For 401 and 404 only the response code is filled in. checkInstanceAccessInternal
				// maps these codes to their error messages.
				InstanceData instanceData = new InstanceData();
				instanceData.setResponseCode(responseCode);
				return instanceData;
			}
			InstanceData instanceData = new InstanceData();
			// Any other non-success code makes getInputStream throw, which lands in the catch
			// below. Every unreadable response therefore ends up as code 400 on the otherwise
			// empty object created above.
			try (InputStream in = conn.getInputStream()) {
				instanceData = INSTANCE_DATA_READER.readValue(in);
				instanceData.setResponseCode(responseCode);
			} catch (IOException ioe) {
				LogService.getRoot().log(Level.WARNING, "Loading instance data failed", ioe);
				instanceData.setResponseCode(HttpURLConnection.HTTP_BAD_REQUEST);
			}
			return instanceData;
		} finally {
			// Disconnect runs for every outcome. A retry disconnects its own connection in its own
			// call.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}


	protected static boolean isSamlSupported(SolreVexServerConfiguration configuration) throws IOException, RepositoryException {
		HttpURLConnection conn = accessUrl(configuration, "/saml/logout", false);
		conn.setRequestMethod(HEAD);
		// Redirects are not followed, so a redirect to a login page still counts as SAML support.
		// Only 404 means unsupported. No credentials are sent.
		conn.setInstanceFollowRedirects(false);
		int responseCode = conn.getResponseCode();
		return responseCode != HttpURLConnection.HTTP_NOT_FOUND;
	}

	static ResponseContainer containerizeAndClose(HttpURLConnection connection) throws IOException, RepositoryException {
		// The connection is disconnected only after the container is built. If the constructor
		// throws, disconnect is skipped and the IOException reaches the caller.
		ResponseContainer response = new ResponseContainer(connection, false);
		connection.disconnect();
		return response;
	}

	protected static URL getServiceURL(URL baseUrl, String serviceURL) {
		try {
			// On a malformed URL this logs and returns null, so callers get null rather than an
			// exception.
			return new URL(baseUrl, serviceURL);
		} catch (MalformedURLException e) {
			LogService.getRoot().log(Level.WARNING, I18N.getMessage(LogService.getRoot().getResourceBundle(),
					"com.solrevex.repository.remote.RemoteRepository.creating_webservice_error", serviceURL), e);
		}
		return null;
	}

	private static VersionNumber getServerVersion(ObjectNode response) {
		// A missing version yields null.
		if (!response.has("serverVersion")) {
			return null;
		}
		return new VersionNumber(response.get("serverVersion").asText());
	}

	private static VersionNumber getServerCoreVersion(ObjectNode response) {
		// A missing core version yields MIN_SERVER_VERSION, which then passes the core version
		// check.
		if (!response.has("coreVersion")) {
			// no core version given, assume the minimum server version
			return MIN_SERVER_VERSION;
		}
		return new VersionNumber(response.get("coreVersion").asText());
	}

	/**
	 * Logs the input stream to the solrevex log
	 */
	protected static void logInput(InputStream inputStream) {
		// This uses the platform default charset and closes the given stream.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
			String inputLine;
			LogService.getRoot().log(Level.FINE, "com.solrevex.repository.remote.RemoteIOObjectEntry.begin_reply_server");
			while ((inputLine = in.readLine()) != null) {
				LogService.getRoot().fine(inputLine);
			}
			LogService.getRoot().log(Level.FINE, "com.solrevex.repository.remote.RemoteIOObjectEntry.end_reply_server");
		} catch (IOException e) {
			LogService.getRoot().log(Level.FINE, "Failed to log input: " + e.getMessage(), e);
		}
	}

	private static String getExecutionBackendPath() {
		// This is read once, when the class is initialized, so later changes to the property have
		// no effect. Surrounding whitespace is trimmed, and a set but blank property gives an
		// empty path, not "executions/".
		String ebUrlPathSystemProperty = System.getProperty(SYSTEM_PROPERTY_SERVER_EXECUTION_BACKEND_EXECUTIONS_PATH);
		String ebUrlEndpoint;
		if (ebUrlPathSystemProperty != null) {
			String trimmedPath = StringUtils.trimToEmpty(ebUrlPathSystemProperty);
			ebUrlEndpoint = trimmedPath;
			LogService.getRoot().log(Level.INFO, () -> String.format("Using system property '%s' set to '%s' as " +
							"Execution Backend URL", SYSTEM_PROPERTY_SERVER_EXECUTION_BACKEND_EXECUTIONS_PATH,
					trimmedPath));
		} else {
			ebUrlEndpoint = "executions/";
		}
		return ebUrlEndpoint;
	}
}
