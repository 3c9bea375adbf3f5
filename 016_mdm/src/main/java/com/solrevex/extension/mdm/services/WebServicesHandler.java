package com.solrevex.extension.mdm.services;

import com.solrevex.example.Attribute;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcessResultHandlerPredict;
import com.solrevex.io.process.XMLTools;
import com.solrevex.operator.OperatorCreationException;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.tools.XMLException;
import com.solrevex.tools.belt.BeltConversionTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The web services of deployments. Each model keeps its single-row scoring process ("score", in its
 * model class folder), prepared here to load the model's artifacts from that folder and, with
 * monitoring, to log its scores. Each deployment keeps two control processes in its folder: "score"
 * runs the active model's scoring process (and the challengers', which log their scores) while the
 * deployment is active, and, with monitoring, "define_actuals" logs the actual outcome of a row with
 * the columns ID, LABEL and TYPE. On a remote (AI Hub) location the hub serves these control
 * processes as web services, under the path {@value #PROCESS_SERVICE_PATH} followed by the
 * process's path in the repository; a local location has no web services.
 */
public class WebServicesHandler {

	static final String SERVICE_SCORE = "score";
	static final String SERVICE_DEFINE_ACTUALS = "define_actuals";

	/** The path under the hub's base URL where stored processes run as web services. */
	private static final String PROCESS_SERVICE_PATH = "/api/rest/process";
	private static final String BEARER_PREFIX = "Bearer ";

	private static final String LOGGING_OPERATOR_KEY = "model_management.logging";
	private static final String LOGGING_OPERATOR_NAME = "Log Scores";
	private static final String LOGGING_SUBPROCESS_NAME = "Logging";
	private static final String LOGGING_PORT = "example set";
	private static final String EXPLAIN_PREDICTIONS_OPERATOR_NAME = "Explain Predictions";
	private static final String PARAMETER_ONLY_PREDICTIONS = "only create predictions";
	private static final String PARAMETER_REPOSITORY_ENTRY = "repository_entry";

	/** The loader operators of the scoring processes and the artifacts (in the model class folder) they load. */
	private static final String[][] LOADERS = { { "Load Known Values", "Known Values" },
			{ "Load Missing Value Handling", "Missing Processing" }, { "Load Encoding", "Encoding Processing" },
			{ "Load Text Model", "Text Processing" }, { "Load Feature Set", "Optimal Feature Set" },
			{ "Load Preprocessing Model", Model.PREPROCESSING_MODEL_REPO_NAME }, { "Load Model", "Production Model" } };
	private static final String STATISTICS_OPERATOR_NAME = "Load Statistics";
	private static final String STATISTICS_NAME = "Production Statistics";

	private WebServicesHandler() {}

	/**
	 * The token the hub of the repository accepts (without the "Bearer " prefix).
	 */
	public static String getBearerToken(RemoteRepository remoteRepository) throws RepositoryException {
		try {
			String token = remoteRepository.getClient().getJwtToken();
			return token != null && token.startsWith(BEARER_PREFIX) ? token.substring(BEARER_PREFIX.length()) : token;
		} catch (IOException e) {
			throw new RepositoryException("Cannot get a token for " + remoteRepository.getAlias() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * The base URL of the hub of the repository, without a trailing slash.
	 */
	public static String getBaseURL(RemoteRepository remoteRepository) {
		String url = remoteRepository.getBaseUrl().toString();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Creates a single row scoring process for web service usage: the model's "score" process loads
	 * the artifacts of the model's folder and, with monitoring, logs its scores.
	 */
	public static void prepareScoringProcess(Model model) throws MalformedRepositoryLocationException, RepositoryException,
			IOException, XMLException, OperatorCreationException {
		ProcessEntry entry = getScoringProcessEntry(model, AnalyticsProcess.ScoringType.ORIGINAL_SINGLE_ROW);
		if (entry == null) {
			return;
		}
		Document process = parse(entry.retrieveXML());
		for (String[] loader : LOADERS) {
			setParameter(process, loader[0], PARAMETER_REPOSITORY_ENTRY, loader[1]);
		}
		setParameter(process, STATISTICS_OPERATOR_NAME, PARAMETER_REPOSITORY_ENTRY,
				model.isCustom() ? Model.PREDICTION_STATISTICS_REPO_NAME : STATISTICS_NAME);
		setParameter(process, EXPLAIN_PREDICTIONS_OPERATOR_NAME, PARAMETER_ONLY_PREDICTIONS,
				Boolean.toString(!model.getDeployment().isExplainPredictions()));
		setLogging(process, model, entry.getLocation());
		entry.storeXML(XMLTools.toString(process));
	}

	/**
	 * Sets the logging of the model's scoring process anew, e.g. after the model was copied to
	 * another deployment: its deployment, its id, its state and the monitoring connection.
	 */
	public static void updateLoggingParameters(Model model) throws RepositoryException, MalformedRepositoryLocationException,
			XMLException, IOException {
		ProcessEntry entry = getScoringProcessEntry(model, AnalyticsProcess.ScoringType.ORIGINAL_SINGLE_ROW);
		if (entry != null) {
			Document process = parse(entry.retrieveXML());
			setLogging(process, model, entry.getLocation());
			entry.storeXML(XMLTools.toString(process));
		}
	}

	/**
	 * Lets the model's scoring processes explain their predictions if the deployment does.
	 */
	public static void updateExplanationParameter(Model model) throws XMLException, IOException {
		try {
			for (AnalyticsProcess.ScoringType scoringType : AnalyticsProcess.ScoringType.values()) {
				ProcessEntry entry = getScoringProcessEntry(model, scoringType);
				if (entry != null) {
					Document process = parse(entry.retrieveXML());
					setParameter(process, EXPLAIN_PREDICTIONS_OPERATOR_NAME, PARAMETER_ONLY_PREDICTIONS,
							Boolean.toString(!model.getDeployment().isExplainPredictions()));
					entry.storeXML(XMLTools.toString(process));
				}
			}
		} catch (RepositoryException | MalformedRepositoryLocationException e) {
			throw new IOException("Cannot update the scoring processes of " + model.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Stores the deployment's control processes anew: they depend on whether the deployment is
	 * active, on its active and challenger models and on its monitoring.
	 */
	public static void updateScoringControlProcess(Deployment deployment) throws OperatorCreationException,
			MalformedRepositoryLocationException, RepositoryException {
		Folder folder = deployment.getRepositoryLocation().createFoldersRecursively();
		Document score = createProcess();
		Element unit = getMainUnit(score);
		if (deployment.isActive()) {
			for (Model model : deployment.getModels()) {
				if (Model.Status.INACTIVE.equals(model.getStatus())) {
					continue;
				}
				String name = "Score " + model.getStatus().getStatusText() + " " + model.getID();
				Element execute = addOperator(unit, name, "execute_process");
				setParameter(execute, "process_location", model.getModelFolder().makeRelative(deployment.getRepositoryLocation())
						+ RepositoryLocation.SEPARATOR + AnalyticsProcess.ScoringType.ORIGINAL_SINGLE_ROW.getProcessName());
				if (Model.Status.ACTIVE.equals(model.getStatus())) {
					addConnection(unit, name, "result 1", null, "result 1");
				}
			}
		} else {
			Element inactive = addOperator(unit, "Deployment Inactive", "throw_exception");
			setParameter(inactive, "message", "The deployment " + deployment.getName() + " is not active.");
		}
		store(folder, SERVICE_SCORE, score);

		deleteProcess(deployment.getRepositoryLocation(), SERVICE_DEFINE_ACTUALS);
		if (deployment.getDeploymentLocation().isMonitoring()) {
			Document actuals = createProcess();
			unit = getMainUnit(actuals);
			Element logging = addOperator(unit, "Log Actuals", LOGGING_OPERATOR_KEY);
			setParameter(logging, "connection location", deployment.getDeploymentLocation().getLoggingDBConnection()
					.getRepositoryLocation().makeRelative(deployment.getRepositoryLocation()));
			setParameter(logging, "deployment id", deployment.getID());
			setParameter(logging, "logging mode", "define actuals");
			addConnection(unit, null, "input 1", logging.getAttribute("name"), LOGGING_PORT);
			addConnection(unit, logging.getAttribute("name"), LOGGING_PORT, null, "result 1");
			store(folder, SERVICE_DEFINE_ACTUALS, actuals);
		}
	}

	/**
	 * Removes the deployment's web services, i.e. its control processes (on the hub for a remote
	 * location).
	 */
	public static void deleteWebServices(Deployment deployment) throws RepositoryException, MalformedRepositoryLocationException {
		deleteProcess(deployment.getRepositoryLocation(), SERVICE_SCORE);
		deleteProcess(deployment.getRepositoryLocation(), SERVICE_DEFINE_ACTUALS);
	}

	/**
	 * The URL of the deployment's web service ("score" or "define_actuals"), or null for a local
	 * location or a service that is not stored.
	 */
	public static String getWebServiceURL(Deployment deployment, String serviceName) throws RepositoryException,
			MalformedRepositoryLocationException {
		Repository repository = deployment.getRepositoryLocation().getRepository();
		if (!(repository instanceof RemoteRepository) || getControlProcess(deployment.getRepositoryLocation(), serviceName) == null) {
			return null;
		}
		return getBaseURL((RemoteRepository) repository) + PROCESS_SERVICE_PATH + deployment.getRepositoryLocation().getPath()
				+ RepositoryLocation.SEPARATOR + serviceName;
	}

	/**
	 * The input parameters of the scoring web service, each with the value of the active model's
	 * single example row of original data; empty without an active model.
	 */
	public static Map<String, String> getServiceParameters(Deployment deployment) throws RepositoryException,
			MalformedRepositoryLocationException {
		Map<String, String> parameters = new LinkedHashMap<>();
		Model model = deployment.getActiveModel();
		if (model != null) {
			IOObjectEntry entry = new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class)
					.buildFromParentLocation(model.getModelFolder(),
							AnalyticsProcessResultHandlerPredict.ResultNames.SINGLE_ROW_ORIGINAL.getResultAnnotation())
					.locateData();
			ExampleSet row = entry == null ? null : BeltConversionTools.asExampleSetOrNull(entry.retrieveData(null));
			if (row != null && row.size() > 0) {
				Example example = row.getExample(0);
				for (Attribute attribute : row.getAttributes()) {
					parameters.put(attribute.getName(), example.getValueAsString(attribute));
				}
			}
		}
		return parameters;
	}

	/**
	 * Calls the scoring web service with the parameter values (already URL-encoded) and returns the
	 * URL called, the response and the response time in milliseconds.
	 */
	public static TestResult performWebServiceTest(Deployment deployment, Map<String, String> urlEncodedValues)
			throws IOException, RepositoryException, MalformedRepositoryLocationException {
		String serviceURL = getWebServiceURL(deployment, SERVICE_SCORE);
		if (serviceURL == null) {
			throw new IOException("The deployment " + deployment.getName() + " has no scoring web service.");
		}
		StringJoiner query = new StringJoiner("&");
		urlEncodedValues.forEach((key, value) -> query.add(key + "=" + value));
		String url = urlEncodedValues.isEmpty() ? serviceURL : serviceURL + "?" + query;
		long start = System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization",
				BEARER_PREFIX + getBearerToken((RemoteRepository) deployment.getRepositoryLocation().getRepository()));
		int status = connection.getResponseCode();
		String response;
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		double responseTime = (System.nanoTime() - start) / 1_000_000d;
		return new TestResult(url, status < 400 ? response : "HTTP " + status + ": " + response, responseTime);
	}

	private static ProcessEntry getScoringProcessEntry(Model model, AnalyticsProcess.ScoringType scoringType)
			throws MalformedRepositoryLocationException, RepositoryException {
		return new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
				.buildFromParentLocation(model.getModelFolder(), scoringType.getProcessName()).locateData();
	}

	private static ProcessEntry getControlProcess(RepositoryLocation deploymentLocation, String name)
			throws MalformedRepositoryLocationException, RepositoryException {
		return new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
				.buildFromParentLocation(deploymentLocation, name).locateData();
	}

	private static void deleteProcess(RepositoryLocation deploymentLocation, String name)
			throws MalformedRepositoryLocationException, RepositoryException {
		ProcessEntry entry = getControlProcess(deploymentLocation, name);
		if (entry != null) {
			entry.delete();
		}
	}

	private static void store(Folder folder, String name, Document process) throws MalformedRepositoryLocationException,
			RepositoryException {
		String xml;
		try {
			xml = XMLTools.toString(process);
		} catch (XMLException e) {
			throw new RepositoryException("Cannot write the process " + name + ": " + e.getMessage(), e);
		}
		ProcessEntry entry = getControlProcess(folder.getLocation(), name);
		if (entry != null) {
			entry.storeXML(xml);
		} else {
			folder.createProcessEntry(name, xml);
		}
	}

	/**
	 * Takes out the logging operator of the process's "Logging" subprocess and, if the deployment is
	 * monitored, puts it in anew for the model, between the subprocess's input and output.
	 */
	private static void setLogging(Document process, Model model, RepositoryLocation processLocation) {
		Element chain = findOperator(process, LOGGING_SUBPROCESS_NAME);
		if (chain == null || XMLTools.getChildElements(chain, "process").isEmpty()) {
			return;
		}
		Element unit = XMLTools.getChildElements(chain, "process").get(0);
		String sourcePort = null;
		String sinkPort = null;
		for (Element child : XMLTools.getChildElements(unit)) {
			String from = child.getAttribute("from_op");
			String to = child.getAttribute("to_op");
			if ("operator".equals(child.getTagName()) && LOGGING_OPERATOR_NAME.equals(child.getAttribute("name"))) {
				unit.removeChild(child);
			} else if ("connect".equals(child.getTagName()) && (from.isEmpty() || from.equals(LOGGING_OPERATOR_NAME))
					&& (to.isEmpty() || to.equals(LOGGING_OPERATOR_NAME))) {
				sourcePort = from.isEmpty() ? child.getAttribute("from_port") : sourcePort;
				sinkPort = to.isEmpty() ? child.getAttribute("to_port") : sinkPort;
				unit.removeChild(child);
			}
		}
		if (sourcePort == null || sinkPort == null) {
			return;
		}
		Deployment deployment = model.getDeployment();
		if (!deployment.getDeploymentLocation().isMonitoring()) {
			addConnection(unit, null, sourcePort, null, sinkPort);
			return;
		}
		Element logging = addOperator(unit, LOGGING_OPERATOR_NAME, LOGGING_OPERATOR_KEY);
		setParameter(logging, "connection location", deployment.getDeploymentLocation().getLoggingDBConnection()
				.getRepositoryLocation().makeRelative(processLocation.parent()));
		setParameter(logging, "deployment id", deployment.getID());
		setParameter(logging, "model id", model.getID());
		setParameter(logging, "model state", model.getStatus().toString());
		setParameter(logging, "scoring time provider", EXPLAIN_PREDICTIONS_OPERATOR_NAME);
		setParameter(logging, "scoring time value", "execution-time");
		setParameter(logging, "normalize scoring time", Boolean.toString(false));
		addConnection(unit, null, sourcePort, LOGGING_OPERATOR_NAME, LOGGING_PORT);
		addConnection(unit, LOGGING_OPERATOR_NAME, LOGGING_PORT, null, sinkPort);
	}

	/** A process whose root operator has an empty main subprocess. */
	private static Document createProcess() {
		Document document = XMLTools.createDocument();
		Element root = document.createElement("process");
		document.appendChild(root);
		Element operator = XMLTools.addTag(root, "operator");
		operator.setAttribute("name", "Process");
		operator.setAttribute("class", "process");
		XMLTools.addTag(operator, "process").setAttribute("name", "Main Process");
		return document;
	}

	private static Element getMainUnit(Document process) {
		return XMLTools.getChildElements(XMLTools.getChildElements(process.getDocumentElement(), "operator").get(0), "process").get(0);
	}

	private static Element addOperator(Element unit, String name, String operatorKey) {
		Element operator = unit.getOwnerDocument().createElement("operator");
		operator.setAttribute("name", name);
		operator.setAttribute("class", operatorKey);
		List<Element> children = XMLTools.getChildElements(unit, "connect");
		unit.insertBefore(operator, children.isEmpty() ? null : children.get(0));
		return operator;
	}

	/** Adds a connection; a null operator stands for the subprocess's own inner ports. */
	private static void addConnection(Element unit, String fromOperator, String fromPort, String toOperator, String toPort) {
		Element connect = XMLTools.addTag(unit, "connect");
		if (fromOperator != null) {
			connect.setAttribute("from_op", fromOperator);
		}
		connect.setAttribute("from_port", fromPort);
		if (toOperator != null) {
			connect.setAttribute("to_op", toOperator);
		}
		connect.setAttribute("to_port", toPort);
	}

	/** The first operator of the name anywhere in the process, or null. */
	private static Element findOperator(Document process, String name) {
		NodeList operators = process.getElementsByTagName("operator");
		for (int i = 0; i < operators.getLength(); i++) {
			Element operator = (Element) operators.item(i);
			if (name.equals(operator.getAttribute("name"))) {
				return operator;
			}
		}
		return null;
	}

	/** Sets the parameter of the operator of that name, if the process has one. */
	private static void setParameter(Document process, String operatorName, String key, String value) {
		Element operator = findOperator(process, operatorName);
		if (operator != null) {
			setParameter(operator, key, value);
		}
	}

	private static void setParameter(Element operator, String key, String value) {
		for (Element parameter : XMLTools.getChildElements(operator, "parameter")) {
			if (key.equals(parameter.getAttribute("key"))) {
				parameter.setAttribute("value", value);
				return;
			}
		}
		Element parameter = operator.getOwnerDocument().createElement("parameter");
		parameter.setAttribute("key", key);
		parameter.setAttribute("value", value);
		List<Element> first = XMLTools.getChildElements(operator);
		operator.insertBefore(parameter, first.isEmpty() ? null : first.get(0));
	}

	private static Document parse(String xml) throws XMLException {
		try {
			return XMLTools.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (SAXException | IOException e) {
			throw new XMLException("Cannot read the process: " + e.getMessage(), e);
		}
	}
}
