package com.solrevex.tools;

import com.solrevex.ProblemOperator;
import com.solrevex.Process;
import com.solrevex.ProcessLocation;
import com.solrevex.RepositoryProcessLocation;
import com.solrevex.extension.jdbc.tools.jdbc.connection.ConnectionProvider;
import com.solrevex.gui.dialog.CloudPasswordDialog;
import com.solrevex.gui.monitoring.controller.MonitoringController;
import com.solrevex.gui.security.UserCredential;
import com.solrevex.gui.security.Wallet;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.UserError;
import com.solrevex.operator.internal.ProcessEmbeddingOperator;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeDirectory;
import com.solrevex.parameter.ParameterTypeFile;
import com.solrevex.parameter.ParameterTypeRepositoryLocation;
import com.solrevex.parameter.Parameters;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.patterns.Visitor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * This class holds some Utility methods for the communication with the Cloud
 */
//writes files
@SuppressFBWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public abstract class CloudUtilities {

	public static final String CLOUD_REPOSITORY_NAME = "Cloud Repository";
	public static final String SAMPLES_REPOSITORY_NAME = "Samples";
	public static final String DB_REPOSITORY_NAME = "DB";
	/**
	 * Marks an absolute repository path; locations starting with it are checked against the
	 * allowed repository names below.
	 */
	public static final String REPOSITORY_PREFIX = "//";

	/** The buffer size (in bytes) for data to be uploaded/downloaded.*/
	public static final int BUFFER_SIZE = 4096;

	/** The name for the properties file (in the solrevex folder) */
	public static final String PROPERTIES_FILENAME = "extension.cloud_execution.properties";

	/** The name for the folder containing properties (in the user folder) */
	public static final String SOLREVEX_HOME_FOLDER = ".SolreVex";

	/** The key for the url of the server in the properties file */
	public static final String KEY_SERVER_URL = "cloud_server_url";

	/**
	 * This is read after the properties file, so a JVM system property overrides the file setting.
	 */
	private static final String SYSTEM_PROPERTY_SERVER_URL = "cloud.server.url";

	/** The server URL where user credentials are stored and checked.*/
	public static final String CLOUD_CREDENTIALS_URL = "https://my.solrevex.com";

	public static final String CLOUD_CREDENTIALS_ID = "SolreVex.com account";

	// The server url where the process is executed.	
	private static String URL_CLOUD_ORCHESTRATION_SERVER;

	/**
	 * Starts empty; operators are not checked against it until setWhitelist supplies a list.
	 */
	private static List<String> whitelist = new LinkedList<>();

	//only whitelist whitelisted operators if the whitelist is available			
	private static boolean whitelistAvailable = false;

	//initialize the extension properties
	static {

		//INIT EXTENSION PROPERTIES
		Properties properties = new Properties();
		//create FileInputStream to read properties;
		FileInputStream fis = null;

		File propFile = FileSystemService.getUserConfigFile(PROPERTIES_FILENAME);
		try {
			// An empty file is created when missing; if it still cannot be opened, the default
			// values apply.
			if (!propFile.exists()) {
				propFile.createNewFile();
			}
			fis = new FileInputStream(propFile);
			properties.load(fis);
		} catch (FileNotFoundException e) {
			//ok -> just use default values
		} catch (IOException e) {
			LogService.getRoot().log(Level.WARNING,"Could not open cloud execution extension properties!");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					//ok
				}
			}
		}

		// Precedence is the system property, then the properties file, then the built-in cloud
		// URL.
		String serverUrl = properties.getProperty(KEY_SERVER_URL);
		String property = System.getProperty(SYSTEM_PROPERTY_SERVER_URL);
		if(property != null){
			serverUrl = property;
		}

		if(serverUrl == null )
		{
			serverUrl = "https://cloud.solrevex.com";
		}

		URL_CLOUD_ORCHESTRATION_SERVER = serverUrl;
	}

	/**
	 * Fixed once at class load; later changes to the property or the file have no effect.
	 */
	public static String getCloudOrchestrationURL(){
		return URL_CLOUD_ORCHESTRATION_SERVER;
	}

	/**
	 * Shows the login dialog box to retrieve credentials.
	 *
	 * @param hideDialogIfPasswordIsKnown
	 *            determines if the dialogue should be suppressed if credentials are already known
	 *            and correct.
	 * @return the credentials if successful or null
	 */
	public static PasswordAuthentication showPasswordDialog(boolean hideDialogIfPasswordIsKnown) {
		try {
			return CloudPasswordDialog.getPasswordAuthentication(false, hideDialogIfPasswordIsKnown);
		} catch (PasswordInputCanceledException e) {
			return null;
		}
	}

	/**
	 * We read the current Authentication parameters from the wallet.
	 * @return auth or null if not input by user yet
	 */
	public static PasswordAuthentication getCloudCredentialsFromWallet() {
		UserCredential authentication = Wallet.getInstance().getEntry(CLOUD_CREDENTIALS_ID, CLOUD_CREDENTIALS_URL);
		if (authentication == null) {
			authentication = Wallet.getInstance().getEntry(CLOUD_CREDENTIALS_ID, CLOUD_CREDENTIALS_URL);
		}
		// Null when no entry is stored under this id and URL.
		return authentication != null ? authentication.makePasswordAuthentication() : null;
	}

	/**
	 * Checks a process for problematic operators and returns a list with these operators.
	 *
	 * @param process The process
	 * @return a list with problematic operators
	 */
	public static List<ProblemOperator> getProblematicOperators(final Process process) {
		// Starts with an empty visited list, so each top-level check tracks repeated locations
		// afresh.
		return getProblematicOperators(process, new ArrayList<String>());
	}

	/**
	 * Checks a process for problematic operators.
	 *
	 * @param process The process
	 * @param visitedProcesses the processes that were already visited
	 * @return a list with problematic operators
	 */
	private static List<ProblemOperator> getProblematicOperators(final Process process,	final List<String> visitedProcesses) {

		List<Process> innerProcesses = new LinkedList<>();
		final List<ProblemOperator> problematicOperators = new LinkedList<>();

		// Processes are keyed by location string. A location already seen anywhere in this walk,
		// including through a sibling branch, is reported as a potential loop and is not walked
		// again.
		if (visitedProcesses.contains(process.getProcessLocation().toString())) {
			problematicOperators.add(new ProblemOperator(process.getRootOperator(), process,
					ProblemOperator.ProblemType.POTENTIAL_INFINITE_LOOP));
			return problematicOperators;
		}

		visitedProcesses.add(process.getProcessLocation().toString());

		//without a whitelist no operator is blacklisted; a warning is logged as all processes should have a whitelist available at that point
		if (whitelist == null || whitelist.isEmpty()) {
			LogService.getRoot().warning("No whitelist received");
			// Because of this reset, an empty list given to setWhitelist turns whitelisting off
			// instead of rejecting every operator.
			whitelistAvailable = false;
		}

		Visitor<Operator> checkForProblematicOperatorsVisitor = new Visitor<Operator>() {

			@Override
			public void visit(Operator op) {

				Parameters parameters;
				Set<String> parameterKeys;
				String parameter;

				// Disabled operators are skipped entirely, including any embedded process they
				// point to.
				if (!op.isEnabled()) {
					return;
				}

				// A non-whitelisted operator gets only this problem; its parameters and embedded
				// process are not checked.
				if (whitelistAvailable && !whitelist.contains(op.getOperatorDescription().getKey())) {
				    problematicOperators.add(new ProblemOperator(op, op.getProcess(),
				            ProblemOperator.ProblemType.BLACKLISTED));
				    return;
				}

				parameters = op.getParameters();
				parameterKeys = parameters.getKeys();

				for (String key : parameterKeys) {

					ParameterType parameterType = parameters.getParameterType(key);

					if (parameterType instanceof ParameterTypeFile
							|| parameterType instanceof ParameterTypeDirectory) {
						// Hidden or unset file and directory parameters are ignored. One problem
						// is added for each offending parameter.
						if (!parameterType.isHidden() && parameters.isSet(key)) {
							problematicOperators.add(new ProblemOperator(op, op.getProcess(),
									ProblemOperator.ProblemType.FILE_ACCESS));
						}
					}


					if (parameterType instanceof ParameterTypeRepositoryLocation && !parameterType.isHidden()
							&& parameters.isSet(key)) {
						parameter = parameters.getParameterOrNull(key);
						// Only absolute paths are checked; relative locations and paths under the
						// Cloud Repository, Samples and DB repositories pass.
						if (parameter != null && parameter.startsWith(REPOSITORY_PREFIX)
								&& !isInRepository(parameter, CLOUD_REPOSITORY_NAME)
								&& !isInRepository(parameter, SAMPLES_REPOSITORY_NAME)
								&& !isInRepository(parameter, DB_REPOSITORY_NAME)) {
							problematicOperators.add(new ProblemOperator(op, op.getProcess(),
									ProblemOperator.ProblemType.INVALID_REPOSITORY_USED));
						}
					}
				}
				//check if the process embedding operator refers to another process... if so, follow the link
				if (op instanceof ProcessEmbeddingOperator) {

					try {

						String loc = op.getParameter("process_location");						
						CloudRepository repository = MonitoringController.INSTANCE.getRepository();

						// The embedded location is resolved against the location of the monitored
						// cloud repository.
						RepositoryLocation repoLoc = new RepositoryLocation(repository.getLocation(), loc);
						ProcessLocation processLocation = new RepositoryProcessLocation(repoLoc);

						OperatorChain parent = op.getParent();
						boolean noProblemFound = true;

						// A location equal to this operator's process, or to the process of any
						// ancestor operator, counts as a loop. Such a process is never loaded.
						if (op.getProcess().getProcessLocation().toString().equals(processLocation.toString())) {
							problematicOperators.add(new ProblemOperator(op, op.getProcess(),
									ProblemOperator.ProblemType.POTENTIAL_INFINITE_LOOP));
							noProblemFound = false;
						} else if (parent != null) {
							do {
								if (parent.getProcess().getProcessLocation().toString().equals(processLocation.toString())) {
									problematicOperators.add(new ProblemOperator(parent, parent.getProcess(), ProblemOperator.ProblemType.POTENTIAL_INFINITE_LOOP));
									noProblemFound = false;
									break;
								}
								parent = parent.getParent();
							} while (parent != null);
						}										

						// only load the embedded process if it exists in the repository
						if (noProblemFound && repoLoc.locateEntry() != null) {
							Process innerProcess = processLocation.load(null);								
							innerProcesses.add(innerProcess);
						}

					} catch (RepositoryException | UserError | MalformedRepositoryLocationException | IOException | XMLException e) {
						// A failure to resolve or load becomes an EXCEPTION problem instead of
						// aborting the whole check.
						problematicOperators.add(new ProblemOperator(op, op.getProcess(),
								ProblemOperator.ProblemType.EXCEPTION));
					}
				}

				if (op instanceof ConnectionProvider && op.isEnabled()) {
					ConnectionProvider cp = (ConnectionProvider) op;
					// Flagged when the connection entry's properties are user defined.
					if (cp.getConnectionEntry().getProperties().isUserDefined()) {
						problematicOperators.add(new ProblemOperator(op, op.getProcess(),
								ProblemOperator.ProblemType.NONSTANDARD_DATABASE_DRIVER));
					}
				}
			}
		};
		// The walk fills innerProcesses; those are checked only after it returns.
		process.getRootOperator().walk(checkForProblematicOperatorsVisitor);

		//add all problematic operators of the embedded processes
		for (Process innerProcess : innerProcesses) {
			// The shared visited list stops cycles between embedded processes.
			List<ProblemOperator> operators = getProblematicOperators(innerProcess, visitedProcesses);

			for (ProblemOperator innerOp : operators) {
				//wrap the problem into the top level operator
				problematicOperators.add(new ProblemOperator(innerOp.getOperator(), innerOp.getProcess(), innerOp.getProblemType()));
			}
		}
		return problematicOperators;
	}

	/**
	 * Only the first non-empty list takes effect, and later calls are ignored while it is stored.
	 * A null or empty list can still be replaced.
	 */
	public static void setWhitelist(List<String> receivedWhitelist) {
		if (CloudUtilities.whitelist == null || CloudUtilities.whitelist.isEmpty()) {
			CloudUtilities.whitelist = receivedWhitelist;
			CloudUtilities.whitelistAvailable = true;
		}
	}

	/**
	 * Checks whether an absolute location is the root of, or a path under, the named repository.
	 */
	private static boolean isInRepository(String location, String repositoryName) {
		String root = REPOSITORY_PREFIX + repositoryName;
		return location.equals(root) || location.startsWith(root + "/");
	}


	/**
	 * Reads all lines from the provided {@link InputStreamReader}
	 * @param inputStreamReader input stream reader containing the text input; <b>not null</b>
	 * @param addLineBreaks if {@code true}, after each line read, a new line (see {@link System#lineSeparator()}) will be added
	 * @return all read lines
	 * @throws IOException if something goes wrong with the inputstream reader
	 */
	public static String readAllLinesFromInput(final InputStreamReader inputStreamReader, final boolean addLineBreaks) throws IOException {        

		StringBuilder sb = new StringBuilder();

		// Closing the BufferedReader also closes the given reader.
		try(BufferedReader reader = new BufferedReader(inputStreamReader);) {

			// readLine strips line terminators. Without addLineBreaks the lines are joined with
			// nothing between them; with it, a separator also follows the last line. Empty input
			// gives an empty string.
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				if(addLineBreaks) {
					sb.append(System.lineSeparator());
				}
				line = reader.readLine();
			}				    		
		}

		return sb.toString();         
	}
}
