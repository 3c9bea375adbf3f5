package com.solrevex.extension.mdm.logging;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.example.Attribute;
import com.solrevex.example.AttributeRole;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.jdbc.tools.jdbc.ColumnIdentifier;
import com.solrevex.extension.jdbc.tools.jdbc.DatabaseHandler;
import com.solrevex.extension.jdbc.tools.jdbc.TableName;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess;
import com.solrevex.extension.modelsimulator.preparation.statistics.NominalValueCountHandler;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.RandomGenerator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Class that handles all logging operations towards the logging database.
 *
 */
public class MDMLogging {

	/**
	 * Must equal the number of tables that init creates. checkIfInitialized counts every table
	 * whose name starts with "rm_mdm_" and tests for exact equality. Adding or dropping a table in
	 * init without changing this number makes the check report false.
	 */
	private static final int MDM_TABLE_COUNTER = 13;

	static final String TABLE_LOCATIONS = "rm_mdm_locations";
	static final String TABLE_DEPLOYMENTS = "rm_mdm_deployments";
	static final String TABLE_MODELS = "rm_mdm_models";
	static final String TABLE_SCORES_CLASSIFICATION = "rm_mdm_scores_classification";
	static final String TABLE_SCORES_REGRESSION = "rm_mdm_scores_regression";
	static final String TABLE_SCORING_TIMES = "rm_mdm_scoring_times";
	static final String TABLE_ID_MAPPING = "rm_mdm_id_mapping";
	static final String TABLE_ACTUALS_CLASSIFICATION = "rm_mdm_actuals_classification";
	static final String TABLE_ACTUALS_REGRESSION = "rm_mdm_actuals_regression";
	static final String TABLE_DISTRIBUTION_NOMINAL = "rm_mdm_distribution_nominal";
	static final String TABLE_DISTRIBUTION_NUMERICAL = "rm_mdm_distribution_numerical";
	static final String TABLE_INITIAL_DISTRIBUTION_NOMINAL = "rm_mdm_initial_distribution_nominal";
	static final String TABLE_INITIAL_DISTRIBUTION_NUMERICAL = "rm_mdm_initial_distribution_numerical";

	static final String COLUMN_LOCATIONS_ID = "id";
	static final String COLUMN_LOCATIONS_NAME = "name";

	static final String COLUMN_DEPLOYMENTS_ID = "id";
	static final String COLUMN_DEPLOYMENTS_LOCATIONS_ID = "location_id";
	static final String COLUMN_DEPLOYMENTS_NAME = "name";
	static final String COLUMN_DEPLOYMENTS_TYPE = "type";

	static final String COLUMN_MODELS_ID = "id";
	static final String COLUMN_MODELS_DEPLOYMENT_ID = "deployment_id";
	static final String COLUMN_MODELS_NAME = "name";

	static final String COLUMN_SCORES_CLASSIFICATION_ID = "id";
	static final String COLUMN_SCORES_CLASSIFICATION_MODEL_ID = "model_id";
	static final String COLUMN_SCORES_CLASSIFICATION_MODEL_STATE = "model_state";
	static final String COLUMN_SCORES_CLASSIFICATION_TIMESTAMP = "timestamp";
	static final String COLUMN_SCORES_CLASSIFICATION_DAY = "day";
	static final String COLUMN_SCORES_CLASSIFICATION_HOUR = "hour";
	static final String COLUMN_SCORES_CLASSIFICATION_PREDICTION = "prediction";
	static final String COLUMN_SCORES_CLASSIFICATION_CONFIDENCE = "confidence";

	static final String COLUMN_SCORES_REGRESSION_ID = "id";
	static final String COLUMN_SCORES_REGRESSION_MODEL_ID = "model_id";
	static final String COLUMN_SCORES_REGRESSION_MODEL_STATE = "model_state";
	static final String COLUMN_SCORES_REGRESSION_TIMESTAMP = "timestamp";
	static final String COLUMN_SCORES_REGRESSION_DAY = "day";
	static final String COLUMN_SCORES_REGRESSION_HOUR = "hour";
	static final String COLUMN_SCORES_REGRESSION_PREDICTION = "prediction";

	static final String COLUMN_SCORING_TIMES_MODEL_ID = "model_id";
	static final String COLUMN_SCORING_TIMES_TIMESTAMP = "timestamp";
	static final String COLUMN_SCORING_TIMES_TIME = "time";

	static final String COLUMN_ID_MAPPING_DEPLOYMENT_ID = "deployment_id";
	static final String COLUMN_ID_MAPPING_ID = "id";
	static final String COLUMN_ID_MAPPING_USER_ID = "user_id";

	static final String COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID = "deployment_id";
	static final String COLUMN_ACTUALS_CLASSIFICATION_USER_ID = "user_id";
	static final String COLUMN_ACTUALS_CLASSIFICATION_ACTUAL = "actual";

	static final String COLUMN_ACTUALS_REGRESSION_DEPLOYMENT_ID = "deployment_id";
	static final String COLUMN_ACTUALS_REGRESSION_USER_ID = "user_id";
	static final String COLUMN_ACTUALS_REGRESSION_ACTUAL = "actual";

	static final String COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID = "deployment_id";
	static final String COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE = "attribute";
	static final String COLUMN_DISTRIBUTION_NOMINAL_VALUE = "value";
	static final String COLUMN_DISTRIBUTION_NOMINAL_COUNT = "count";

	static final String COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID = "deployment_id";
	static final String COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE = "attribute";
	static final String COLUMN_DISTRIBUTION_NUMERICAL_SUM = "sum";
	static final String COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES = "sum_squares";
	static final String COLUMN_DISTRIBUTION_NUMERICAL_COUNT = "count";


	/**
	 * The single instance. Almost every method synchronizes on it, so logging calls from different
	 * threads run one at a time.
	 */
	private static MDMLogging INSTANCE;

	private LoggingCache loggingCache;

	/**
	 * Read by logScores. When true, scoring timestamps are spread over the last thirty days
	 * instead of using the time of the call.
	 */
	private boolean distributeScores = false;

	private MDMLogging() {
		loggingCache = new LoggingCache();
	}

	/**
	 * This method returns the logging cache.
	 *
	 * @return
	 * 		The cache.
	 */
	public synchronized LoggingCache getCache() {
		return loggingCache;
	}

	/**
	 * Allows to change the boolean flag for the scores to be distributed before logging.
	 *
	 * @param distributeScores
	 * 		Boolean indicating whether scores should be distributed.
	 */
	public void setDistributeScores(boolean distributeScores) {
		this.distributeScores = distributeScores;
	}

	/**
	 * This method returns a {@link ConnectionInformation} object to be used to retrieve access to the logging database.
	 *
	 * @param repositoryLocation
	 * 		Repository location with the logging database connection object.
	 * @return
	 * 		{@link ConnectionInformation} object that is used for the connection rights.
	 * @throws LoggingException
	 * 		If a problem occurs during the process.
	 */
	private synchronized ConnectionInformation getConnectionInformation(RepositoryLocation repositoryLocation) throws LoggingException {
		// try and locate and use it
		ConnectionEntry connectionEntry;
		try {
			// The location must point at a connection entry. Any other entry type fails this cast
			// with a ClassCastException rather than a LoggingException.
			connectionEntry = (ConnectionEntry) repositoryLocation.locateData();
		} catch (RepositoryException e) {
			throw new LoggingException(e.getMessage());
		}
		// A location that resolves to nothing is reported as a LoggingException.
		if (connectionEntry == null) {
			throw new LoggingException("Connection entry for DB logging does not exist.");
		}

		ConnectionInformationContainerIOObject connectionInformationObject;
		try {
			connectionInformationObject = (ConnectionInformationContainerIOObject) connectionEntry.retrieveData(null);
		} catch (RepositoryException e) {
			throw new LoggingException("Cannot load the actual connection object: " + e.getMessage());
		}
		return connectionInformationObject.getConnectionInformation();
	}

	/**
	 * Method that returns a connected {@link DatabaseHandler} to be used to connect to the logging database. The {@link DatabaseHandler} is connected upon construction and
	 * needs to be closed explicitly.
	 *
	 * @param connectionLocation
	 * 		{@link RepositoryLocation} where the logging database connection object resides.
	 * @return
	 * 		A {@link DatabaseHandler} object that is connected to the logging database.
	 * @throws LoggingException
	 * 		If the connection information cannot be retrieved.
	 */
	synchronized DatabaseHandler getConnectedDBHandler(RepositoryLocation connectionLocation) throws LoggingException {
		// The returned handler is already connected, and the caller must close it. Every caller in
		// this class does so with try-with-resources.
		ConnectionInformation connectionInformation = getConnectionInformation(connectionLocation);
		if (connectionInformation == null) {
			throw new LoggingException("Cannot retrieve connection information object.");
		}
		try {
			return DatabaseHandler.getConnectedDatabaseHandler(null, connectionInformation);
		} catch (SQLException e) {
			throw new LoggingException(e.getMessage());
		}
	}

	/**
	 * This method checks whether the logging database is initialized for the MDM logging, i.e. whether all tables are
	 * present in the database.
	 *
	 * @return
	 * 		TRUE if the database is a proper logging database, FALSE if not.
	 * @throws LoggingException If an error happens during connecting to the database.
	 * @throws SQLException If an error occurs fetching metadata.
	 */
	public synchronized boolean checkIfInitialized(DeploymentLocation deploymentLocation) throws LoggingException, SQLException {
		// Connects through the logging connection of the location, and the handler is closed on
		// return. Only the number of prefixed tables is checked, not their columns.
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deploymentLocation.getLoggingDBConnection().getRepositoryLocation())) {
			Map<TableName, List<ColumnIdentifier>> metaData = databaseHandler.getAllTableMetaData();
			int mdmCounter = 0;
			for (TableName tableName : metaData.keySet()) {
				// All table constants above share this prefix. A new table must use it too, or it
				// will not be counted.
				if (tableName.getTableName().startsWith("rm_mdm_")) {
					mdmCounter++;
				}

			}
			return mdmCounter == MDM_TABLE_COUNTER;
		}
	}

	/**
	 * This method initializes the logging database to handle the MDM logging.
	 *
	 * @throws LoggingException
	 * 		If an error happens during connecting to the database.
	 * @throws SQLException
	 * 		If an error occurs writing to the database.
	 */
	public synchronized void init(DeploymentLocation deploymentLocation) throws LoggingException, SQLException {
		// Creates all thirteen tables and commits after each one, so a failure part way through
		// leaves the earlier tables in place. The column lists here must match the ones used when
		// rows are written to the same tables further down.
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deploymentLocation.getLoggingDBConnection().getRepositoryLocation())) {
			List<Attribute> columns = new LinkedList<>();

			Attribute pkAtt = AttributeFactory.createAttribute(COLUMN_LOCATIONS_ID, Ontology.NOMINAL);
			columns.add(pkAtt);
			columns.add(AttributeFactory.createAttribute(COLUMN_LOCATIONS_NAME, Ontology.NOMINAL));
			ExampleSet exampleSet = ExampleSets.from(columns).build();
			// In each table that has one, the first attribute gets the id role.
			exampleSet.getAttributes().setId(pkAtt);

			databaseHandler.createTable(exampleSet, TABLE_LOCATIONS, 0, true, 255);
			// Commits only when auto-commit is off; with auto-commit on, each statement is already
			// committed. The same check follows every write in this class.
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			pkAtt = AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_ID, Ontology.NOMINAL);
			columns.add(pkAtt);
			columns.add(AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_LOCATIONS_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_NAME, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_TYPE, Ontology.NOMINAL));
			exampleSet = ExampleSets.from(columns).build();
			exampleSet.getAttributes().setId(pkAtt);

			databaseHandler.createTable(exampleSet, TABLE_DEPLOYMENTS, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			pkAtt = AttributeFactory.createAttribute(COLUMN_MODELS_ID, Ontology.NOMINAL);
			columns.add(pkAtt);
			columns.add(AttributeFactory.createAttribute(COLUMN_MODELS_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_MODELS_NAME, Ontology.NOMINAL));
			exampleSet = ExampleSets.from(columns).build();
			exampleSet.getAttributes().setId(pkAtt);

			databaseHandler.createTable(exampleSet, TABLE_MODELS, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			pkAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_ID, Ontology.NOMINAL);
			columns.add(pkAtt);
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_MODEL_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_MODEL_STATE, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_TIMESTAMP, Ontology.DATE_TIME));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_DAY, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_HOUR, Ontology.INTEGER));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_PREDICTION, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_CONFIDENCE, Ontology.REAL));
			exampleSet = ExampleSets.from(columns).build();
			exampleSet.getAttributes().setId(pkAtt);

			databaseHandler.createTable(exampleSet, TABLE_SCORES_CLASSIFICATION, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			pkAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_ID, Ontology.NOMINAL);
			columns.add(pkAtt);
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_MODEL_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_MODEL_STATE, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_TIMESTAMP, Ontology.DATE_TIME));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_DAY, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_HOUR, Ontology.INTEGER));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_PREDICTION, Ontology.REAL));
			exampleSet = ExampleSets.from(columns).build();
			exampleSet.getAttributes().setId(pkAtt);

			databaseHandler.createTable(exampleSet, TABLE_SCORES_REGRESSION, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			// No id attribute here, since logScores adds one scoring-time row per call for the
			// same model.
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORING_TIMES_MODEL_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORING_TIMES_TIMESTAMP, Ontology.DATE_TIME));
			columns.add(AttributeFactory.createAttribute(COLUMN_SCORING_TIMES_TIME, Ontology.INTEGER));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_SCORING_TIMES, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			// Here the id column comes second: deployment_id, id, user_id. logScores builds its
			// mapping rows in this same order.
			pkAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_ID, Ontology.NOMINAL);
			columns.add(AttributeFactory.createAttribute(COLUMN_ID_MAPPING_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(pkAtt);
			columns.add(AttributeFactory.createAttribute(COLUMN_ID_MAPPING_USER_ID, Ontology.NOMINAL));
			exampleSet = ExampleSets.from(columns).build();
			exampleSet.getAttributes().setId(pkAtt);

			databaseHandler.createTable(exampleSet, TABLE_ID_MAPPING, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			// The actuals and distribution tables have no id attribute. Rows are found by
			// deployment and user id or attribute instead.
			columns.add(AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_USER_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_ACTUAL, Ontology.STRING));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_ACTUALS_CLASSIFICATION, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			columns.add(AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_USER_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_ACTUAL, Ontology.REAL));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_ACTUALS_REGRESSION, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_VALUE, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_COUNT, Ontology.INTEGER));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_DISTRIBUTION_NOMINAL, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_SUM, Ontology.REAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES, Ontology.REAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_COUNT, Ontology.INTEGER));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_DISTRIBUTION_NUMERICAL, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			// The initial tables reuse the distribution column names. That lets
			// logInitialDistributions and clearDistributions work on either pair of tables.
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_VALUE, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NOMINAL_COUNT, Ontology.INTEGER));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_INITIAL_DISTRIBUTION_NOMINAL, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
			columns.clear();

			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID, Ontology.NOMINAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE, Ontology.STRING));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_SUM, Ontology.REAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES, Ontology.REAL));
			columns.add(AttributeFactory.createAttribute(COLUMN_DISTRIBUTION_NUMERICAL_COUNT, Ontology.INTEGER));
			exampleSet = ExampleSets.from(columns).build();

			databaseHandler.createTable(exampleSet, TABLE_INITIAL_DISTRIBUTION_NUMERICAL, 0, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}

			// Indexes are created after all tables exist. One try covers them all, so the first
			// SQLException skips the remaining indexes and is only logged. The tables stay.
			try {
				try (PreparedStatement preparedStatement =
							 databaseHandler.createPreparedStatement("CREATE INDEX idx_" + TABLE_SCORES_CLASSIFICATION + "_timestamp ON " + TABLE_SCORES_CLASSIFICATION + " ("
																  + COLUMN_SCORES_CLASSIFICATION_TIMESTAMP + ")", false)) {
					preparedStatement.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}

				try (PreparedStatement preparedStatement =
							 databaseHandler.createPreparedStatement("CREATE INDEX idx_" + TABLE_SCORES_REGRESSION + "_timestamp ON " + TABLE_SCORES_REGRESSION + " ("
																  + COLUMN_SCORES_REGRESSION_TIMESTAMP + ")", false)) {
					preparedStatement.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}

				try (PreparedStatement preparedStatement =
							 databaseHandler.createPreparedStatement("CREATE INDEX idx_" + TABLE_ACTUALS_CLASSIFICATION + "_user_id ON " + TABLE_ACTUALS_CLASSIFICATION + " ("
																  + COLUMN_ACTUALS_CLASSIFICATION_USER_ID + ")", false)) {
					preparedStatement.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}

				try (PreparedStatement preparedStatement =
							 databaseHandler.createPreparedStatement("CREATE INDEX idx_" + TABLE_ACTUALS_REGRESSION + "_user_id ON " + TABLE_ACTUALS_REGRESSION + " ("
																  + COLUMN_ACTUALS_REGRESSION_USER_ID + ")", false)) {
					preparedStatement.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}

				try (PreparedStatement preparedStatement =
							 databaseHandler.createPreparedStatement("CREATE INDEX idx_" + TABLE_SCORING_TIMES + "_model_id ON " + TABLE_SCORING_TIMES + " ("
																  + COLUMN_SCORING_TIMES_MODEL_ID + ")", false)) {
					preparedStatement.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			} catch (SQLException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot create index: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * This method adds a new deployment location information object to be referenced in the logged data.
	 *
	 * @param deploymentLocation
	 * 		{@link DeploymentLocation} object to be added as a location a deployment can use.
	 * @throws LoggingException
	 * 		If a problem occurs while connecting to the database.
	 * @throws SQLException
	 * 		If a problem occurs while writing to the database.
	 */
	public synchronized void addDeploymentLocation(DeploymentLocation deploymentLocation) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deploymentLocation.getLoggingDBConnection().getRepositoryLocation())) {
			List<Attribute> columns = new LinkedList<>();

			Attribute locationsIDAtt = AttributeFactory.createAttribute(COLUMN_LOCATIONS_ID, Ontology.NOMINAL);
			Attribute locationsNameAtt = AttributeFactory.createAttribute(COLUMN_LOCATIONS_NAME, Ontology.NOMINAL);

			columns.add(locationsIDAtt);
			columns.add(locationsNameAtt);

			ExampleSetBuilder builder = ExampleSets.from(columns);
			// Rows are passed as doubles. For nominal attributes, each string is first mapped to
			// its index in the attribute's mapping.
			builder.addRow(new double[]{locationsIDAtt.getMapping().mapString(deploymentLocation.getID()),
										locationsNameAtt.getMapping().mapString(deploymentLocation.getName())});
			databaseHandler.createTable(builder.build(), TABLE_LOCATIONS, 3, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		}
	}

	/**
	 * This method adds a deployment to the database running at the specified connection location.
	 *
	 * @param deployment
	 * 		Which deployment should be added.
	 * @throws LoggingException
	 * 		In case a problem occurred during the process.
	 */
	public synchronized void addDeployment(Deployment deployment) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			List<Attribute> columns = new LinkedList<>();

			Attribute deploymentsIDAtt = AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_ID, Ontology.NOMINAL);
			Attribute locationsIDAtt = AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_LOCATIONS_ID, Ontology.NOMINAL);
			Attribute deploymentsNameAtt = AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_NAME, Ontology.NOMINAL);
			Attribute deploymentsTypeAtt = AttributeFactory.createAttribute(COLUMN_DEPLOYMENTS_TYPE, Ontology.NOMINAL);

			columns.add(deploymentsIDAtt);
			columns.add(locationsIDAtt);
			columns.add(deploymentsNameAtt);
			columns.add(deploymentsTypeAtt);

			ExampleSetBuilder builder = ExampleSets.from(columns);
			builder.addRow(new double[]{deploymentsIDAtt.getMapping().mapString(deployment.getID()),
										locationsIDAtt.getMapping().mapString(deployment.getDeploymentLocation().getID()),
										deploymentsNameAtt.getMapping().mapString(deployment.getName()),
										deploymentsTypeAtt.getMapping().mapString(deployment.getModelType().toString())});
			databaseHandler.createTable(builder.build(), TABLE_DEPLOYMENTS, 3, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		}
	}

	/**
	 * This method adds a potentially new version of a model that is running for the specified deployment in the database at the specified location.
	 *
	 * @param model
	 * 		Which model should be added.
	 * @throws LoggingException
	 * 		In case a problem occurred during the process.
	 */
	public synchronized void addModel(Model model) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(model.getDeployment().getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			List<Attribute> columns = new LinkedList<>();

			Attribute modelsIDAtt = AttributeFactory.createAttribute(COLUMN_MODELS_ID, Ontology.NOMINAL);
			Attribute deploymentIDAtt = AttributeFactory.createAttribute(COLUMN_MODELS_DEPLOYMENT_ID, Ontology.NOMINAL);
			Attribute modelNameAtt = AttributeFactory.createAttribute(COLUMN_MODELS_NAME, Ontology.NOMINAL);

			columns.add(modelsIDAtt);
			columns.add(deploymentIDAtt);
			columns.add(modelNameAtt);

			ExampleSetBuilder builder = ExampleSets.from(columns);
			builder.addRow(new double[]{modelsIDAtt.getMapping().mapString(model.getID()),
										deploymentIDAtt.getMapping().mapString(model.getDeployment().getID()),
										modelNameAtt.getMapping().mapString(model.getName())});
			databaseHandler.createTable(builder.build(), TABLE_MODELS, 3, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		}
	}

	/**
	 * This method removes a deployment location from the logging database.
	 *
	 * @param location
	 * 		Which location to remove
	 * @throws LoggingException
	 * 		In case something in the process goes wrong
	 */
	public synchronized void removeDeploymentLocation(DeploymentLocation location) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(location.getLoggingDBConnection().getRepositoryLocation())) {
			// Only the location row is deleted. Deployments that refer to it are not touched here.
			try (PreparedStatement deleteLocation = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_LOCATIONS + " WHERE " + COLUMN_LOCATIONS_ID + " = ?", false)) {
				deleteLocation.setString(1, location.getID());
				deleteLocation.execute();
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}
		}
	}

	/**
	 * This method removes a deployment from the logging database.
	 *
	 * @param deployment
	 * 		Which deployment to remove
	 * @throws LoggingException
	 * 		In case something in the process goes wrong
	 * @throws SQLException
	 * 		In case anything goes wrong on the query themselves.
	 */
	public synchronized void removeDeployment(Deployment deployment) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			// Only the deployment row is deleted. Its actuals, id mappings and distributions are
			// removed by cleanDeployment.
			try (PreparedStatement deleteDeployment = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_DEPLOYMENTS + " WHERE " + COLUMN_DEPLOYMENTS_ID + " = ?", false)) {
				deleteDeployment.setString(1, deployment.getID());
				deleteDeployment.execute();
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}
		}
	}

	/**
	 * This method removes a model from the logging database.
	 *
	 * @param model
	 * 		Which model to remove
	 * @throws LoggingException
	 * 		In case something in the process goes wrong
	 * @throws SQLException
	 * 		In case anything goes wrong on the query themselves.
	 */
	public synchronized void removeModel(Model model) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(model.getDeployment().getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			try (PreparedStatement deleteModel = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_MODELS + " WHERE " + COLUMN_MODELS_ID + " = ?", false)) {
				deleteModel.setString(1, model.getID());
				deleteModel.execute();
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}
			// Scores are deleted from the table that matches the deployment's model type. Every
			// type other than CLASSIFICATION goes to the regression table.
			if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(model.getDeployment().getModelType())) {
				try (PreparedStatement deleteClassification = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_SCORES_CLASSIFICATION + " WHERE " +
																												COLUMN_SCORES_CLASSIFICATION_MODEL_ID + " = ?", false)) {
					deleteClassification.setString(1, model.getID());
					deleteClassification.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			} else {
				try (PreparedStatement deleteRegression = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_SCORES_REGRESSION + " WHERE " +
																										 COLUMN_SCORES_REGRESSION_MODEL_ID + " = ?", false)) {
					deleteRegression.setString(1, model.getID());
					deleteRegression.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			}
			// Scoring times are also keyed by model id, and are removed for either model type.
			try (PreparedStatement deleteTimes = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_SCORING_TIMES + " WHERE " + COLUMN_SCORING_TIMES_MODEL_ID + " = ?", false)) {
				deleteTimes.setString(1, model.getID());
				deleteTimes.execute();
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}
		}

	}

	/**
	 * This method removes all information belonging to a given deployment (ID), including statistics, but excluding the deployment database entry.
	 *
	 * @param deployment
	 * 		Which deployment to clean
	 * @throws LoggingException
	 * 		In case a problem occurred connecting to the logging DB
	 * @throws SQLException
	 * 		In case anything goes wrong on the query themselves.
	 */
	public synchronized void cleanDeployment(Deployment deployment) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			// Actuals are removed only from the table for the deployment's model type. Scores are
			// keyed by model and are removed in removeModel, not here.
			if (AnalyticsProcess.ProcessType.CLASSIFICATION.equals(deployment.getModelType())) {
				try (PreparedStatement deleteActuals = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_ACTUALS_CLASSIFICATION + " WHERE " +
																									   COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID + " = ?", false)) {
					deleteActuals.setString(1, deployment.getID());
					deleteActuals.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			} else {
				try (PreparedStatement deleteActuals = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_ACTUALS_REGRESSION + " WHERE " +
																									   COLUMN_ACTUALS_REGRESSION_DEPLOYMENT_ID + " = ?", false)) {
					deleteActuals.setString(1, deployment.getID());
					deleteActuals.execute();
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			}

			try (PreparedStatement deleteIDMapping = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_ID_MAPPING + " WHERE " + COLUMN_ID_MAPPING_DEPLOYMENT_ID + " = ?", false)) {
				deleteIDMapping.setString(1, deployment.getID());
				deleteIDMapping.execute();
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}

			// Both the running and the initial distributions of the deployment are cleared.
			clearDistributions(databaseHandler, deployment, TABLE_DISTRIBUTION_NOMINAL, TABLE_DISTRIBUTION_NUMERICAL);
			clearDistributions(databaseHandler, deployment, TABLE_INITIAL_DISTRIBUTION_NOMINAL, TABLE_INITIAL_DISTRIBUTION_NUMERICAL);
		}
	}

	/**
	 * Method to be called when the first model of a deployment is to be added. This will load the training data from the repository and initialize the
	 * distribution based on the relevant data.
	 *
	 * @param model
	 * 		{@link Model} whose input data is to be analyzed.
	 * @throws SQLException
	 * 		If anything goes wrong with the queries or writing to the logging database.
	 * @throws LoggingException
	 * 		If the logging database cannot be contacted.
	 */
	public synchronized void initializeFirstModel(Model model) throws LoggingException, SQLException {
		// Reads the training data through the model and writes it into both pairs of distribution
		// tables.
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(model.getDeployment().getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			try {
				ExampleSet data = model.loadInputData();
				// The training data seeds two sets of tables. The running distribution tables are
				// added to later by scoring; the initial tables stay as the reference. Repository
				// errors are only logged, while SQL errors propagate.
				logInitialDistributions(databaseHandler, model.getDeployment(), data, TABLE_DISTRIBUTION_NOMINAL, TABLE_DISTRIBUTION_NUMERICAL);
				logInitialDistributions(databaseHandler, model.getDeployment(), data, TABLE_INITIAL_DISTRIBUTION_NOMINAL, TABLE_INITIAL_DISTRIBUTION_NUMERICAL);
			} catch (MalformedRepositoryLocationException | RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot initialize distribution data for first model in deployment: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * This method writes the initial distributions to the logging database.
	 *
	 * @param databaseHandler
	 * 		{@link DatabaseHandler} instance to connect to the logging database.
	 * @param deployment
	 * 		{@link Deployment} whose information is to be logged.
	 * @param data
	 * 		The {@link ExampleSet} to be used as initial reference.
	 * @param tableNameNominal
	 * 		{@link String} representing the table name for the nominal values.
	 * @param tableNameNumerical
	 * 		{@link String} representing the table name for the numerical values.
	 * @throws SQLException
	 * 		If any problems occur while writing to the database.
	 */
	private synchronized void logInitialDistributions(DatabaseHandler databaseHandler, Deployment deployment, ExampleSet data, String tableNameNominal, String tableNameNumerical) throws SQLException {
		// Clears first, so calling this again for the same deployment replaces the stored
		// distribution rather than adding to it.
		clearDistributions(databaseHandler, deployment, tableNameNominal, tableNameNumerical);
		try (PreparedStatement addNominal = databaseHandler.createPreparedStatement("INSERT INTO " + tableNameNominal + " ("
																						 + COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID + ", "
																						 + COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE + ", "
																						 + COLUMN_DISTRIBUTION_NOMINAL_VALUE + ", "
																						 + COLUMN_DISTRIBUTION_NOMINAL_COUNT + ") VALUES (?, ?, ?, ?)", false)) {
			try (PreparedStatement addNumerical = databaseHandler.createPreparedStatement("INSERT INTO " + tableNameNumerical + " ("
																						  + COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID + ", "
																						  + COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE + ", "
																						  + COLUMN_DISTRIBUTION_NUMERICAL_SUM + ", "
																						  + COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES + ", "
																						  + COLUMN_DISTRIBUTION_NUMERICAL_COUNT + ") VALUES (?, ?, ?, ?, ?)", false)) {
				PreparationStatistics statistics = new PreparationStatistics();
				statistics.updateStatistics(data);
				String deploymentID = deployment.getID();
				// Parameter 1 is set once and stays bound for every later execute. Only the other
				// parameters change per row.
				addNominal.setString(1, deploymentID);
				addNumerical.setString(1, deploymentID);
				for (Attribute attribute : data.getAttributes()) {
					if (attribute.isNominal()) {
						addNominal.setString(2, attribute.getName());
						// Nominal counts come from PreparationStatistics, which was filled from
						// the same data just above.
						NominalValueCountHandler countHandler = statistics.getNominalValueCountHandler();
						Map<String, Integer> counts = countHandler.getValueCounts(attribute);
						for (Map.Entry<String, Integer> count : counts.entrySet()) {
							addNominal.setString(3, count.getKey());
							addNominal.setInt(4, count.getValue());
							addNominal.execute();
						}
					} else if (attribute.isNumerical()) {
						// These three totals are what logDistributions later adds to. Mean is
						// sum/count and variance is sum_squares/count - mean². Example: values 2
						// and 4 give sum 6, sum_squares 20, count 2, mean 3, variance 1.
						double sum = 0;
						double squaredSum = 0;
						int count = 0;
						// Missing values are skipped. If every value is missing, sum, sum of
						// squares and count are all written as 0.
						for (Example example : data) {
							double value = example.getValue(attribute);
							if (!Double.isNaN(value)) {
								sum = sum + value;
								squaredSum = squaredSum + value * value;
								count++;
							}
						}
						addNumerical.setString(2, attribute.getName());
						addNumerical.setDouble(3, sum);
						addNumerical.setDouble(4, squaredSum);
						addNumerical.setInt(5, count);
						addNumerical.execute();
					}
				}
				// One commit covers all inserts. The clear above has already been committed on its
				// own.
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}
		}
	}

	/**
	 * This method clears stored distributions for the given deployment from logging database.
	 *
	 * @param databaseHandler
	 * 		{@link DatabaseHandler} instance to connect to the logging database.
	 * @param deployment
	 * 		{@link Deployment} whose information is to be logged.
	 * @param tableNameNominal
	 * 		{@link String} representing the table name for the nominal values.
	 * @param tableNameNumerical
	 * 		{@link String} representing the table name for the numerical values.
	 * @throws SQLException
	 * 		If any problems occur while writing to the database.
	 */
	private synchronized void clearDistributions(DatabaseHandler databaseHandler, Deployment deployment, String tableNameNominal, String tableNameNumerical) throws SQLException {
		// Each of the two deletes is committed on its own.
		try (PreparedStatement deleteNominal = databaseHandler.createPreparedStatement("DELETE FROM " + tableNameNominal + " WHERE "
																									   + COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID
																									   + " = ?", false)) {
			deleteNominal.setString(1, deployment.getID());
			deleteNominal.execute();
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		}
		try (PreparedStatement deleteNumerical = databaseHandler.createPreparedStatement("DELETE FROM " + tableNameNumerical + " WHERE "
																									   + COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID
																									   + " = ?", false)) {
			deleteNumerical.setString(1, deployment.getID());
			deleteNumerical.execute();
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		}
	}

	/**
	 * This method updates the stored statistics about the features used by the deployment with the given ID.
	 *
	 * @param databaseHandler
	 * 		Database handler to be used to connect to the logging database.
	 * @param deploymentID
	 * 		{@link String} with the ID of the deployment.
	 * @param data
	 * 		Example set with the scoring data.
	 * @throws SQLException
	 * 		In case any problem occurred during the process.
	 */
	private synchronized void logDistributions(DatabaseHandler databaseHandler, String deploymentID, ExampleSet data) throws SQLException {
		// Running distributions are kept per deployment and attribute. For each attribute the
		// stored rows are read, deleted, merged in memory with the new data, and written back.
		// Keep the order query, delete, insert: deleting before reading loses the old counts, and
		// inserting without deleting doubles the rows. The delete is committed before the insert,
		// so a failure in between leaves that attribute without rows.
		try (PreparedStatement queryNominal = databaseHandler.createPreparedStatement("SELECT * FROM " + TABLE_DISTRIBUTION_NOMINAL + " WHERE " +
																							  COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID + " = ? AND " +
																							  COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE + " = ?", true)) {
			try (PreparedStatement deleteNominal = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_DISTRIBUTION_NOMINAL + " WHERE " +
																								   COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID + " = ? AND " +
																								   COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE + " = ?", false)) {
				try (PreparedStatement addNominal = databaseHandler.createPreparedStatement("INSERT INTO " + TABLE_DISTRIBUTION_NOMINAL + " ("
																								   + COLUMN_DISTRIBUTION_NOMINAL_DEPLOYMENT_ID + ", "
																								   + COLUMN_DISTRIBUTION_NOMINAL_ATTRIBUTE + ", "
																								   + COLUMN_DISTRIBUTION_NOMINAL_VALUE + ", "
																								   + COLUMN_DISTRIBUTION_NOMINAL_COUNT + ") VALUES (?, ?, ?, ?)", false)) {
					try (PreparedStatement queryNumerical = databaseHandler.createPreparedStatement("SELECT * FROM " + TABLE_DISTRIBUTION_NUMERICAL + " WHERE " +
																											COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID + " = ? AND " +
																											COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE + " = ?", true)) {
						try (PreparedStatement deleteNumerical = databaseHandler.createPreparedStatement("DELETE FROM " + TABLE_DISTRIBUTION_NUMERICAL + " WHERE " +
																												COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID + " = ? AND " +
																												COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE + " = ?", false)) {
							try (PreparedStatement addNumerical = databaseHandler.createPreparedStatement("INSERT INTO " + TABLE_DISTRIBUTION_NUMERICAL + " ("
																												  + COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID + ", "
																												  + COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE + ", "
																												  + COLUMN_DISTRIBUTION_NUMERICAL_SUM + ", "
																												  + COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES + ", "
																												  + COLUMN_DISTRIBUTION_NUMERICAL_COUNT + ") VALUES (?, ?, ?, ?, ?)", false)) {
								try (PreparedStatement updateNumerical = databaseHandler.createPreparedStatement("UPDATE " + TABLE_DISTRIBUTION_NUMERICAL + " SET "
																														 + COLUMN_DISTRIBUTION_NUMERICAL_SUM + " = ?, "
																														 + COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES +
																														 " = ?, "
																														 + COLUMN_DISTRIBUTION_NUMERICAL_COUNT + " = ? WHERE "
																														 + COLUMN_DISTRIBUTION_NUMERICAL_DEPLOYMENT_ID +
																														 " = ?" + " AND " + COLUMN_DISTRIBUTION_NUMERICAL_ATTRIBUTE + " = ?", true)) {
									// Parameter 1 of each statement is bound once to the
									// deployment and stays bound for every execute in the loop.
									// Only the attribute and value parameters change.
									queryNominal.setString(1, deploymentID);
									deleteNominal.setString(1, deploymentID);
									addNominal.setString(1, deploymentID);
									queryNumerical.setString(1, deploymentID);
									deleteNumerical.setString(1, deploymentID);
									addNumerical.setString(1, deploymentID);
									updateNumerical.setString(4, deploymentID);
									for (Attribute attribute : data.getAttributes()) {
										if (attribute.isNominal()) {
											Map<String, Integer> currentCounts = new HashMap<>();
											queryNominal.setString(2, attribute.getName());
											// Existing counts per nominal value. An attribute seen
											// for the first time starts from an empty map.
											try (ResultSet result = queryNominal.executeQuery()) {
												while (result.next()) {
													String value = result.getString(COLUMN_DISTRIBUTION_NOMINAL_VALUE);
													int count = result.getInt(COLUMN_DISTRIBUTION_NOMINAL_COUNT);
													currentCounts.put(value, count);
												}
											}
											deleteNominal.setString(2, attribute.getName());
											deleteNominal.execute();
											if (!databaseHandler.getConnection().getAutoCommit()) {
												databaseHandler.commit();
											}
											for (Example example : data) {
												double doubleValue = example.getValue(attribute);
												if (!Double.isNaN(doubleValue)) {
													// Nominal values are held as indexes into the
													// attribute's mapping. They are turned back into
													// strings so they match the stored value column.
													// Missing values (NaN) are not counted.
													String value = attribute.getMapping().mapIndex((int) doubleValue);
													if (currentCounts.keySet().contains(value)) {
														int count = currentCounts.get(value);
														count++;
														currentCounts.put(value, count);
													} else {
														currentCounts.put(value, 1);
													}
												}
											}
											addNominal.setString(2, attribute.getName());
											// Every value of the attribute is inserted again,
											// including those whose count did not change. Example:
											// stored {a=3} plus new rows a, b, b gives {a=4, b=2}.
											for (Map.Entry<String, Integer> count : currentCounts.entrySet()) {
												addNominal.setString(3, count.getKey());
												addNominal.setInt(4, count.getValue());
												addNominal.execute();
											}
											if (!databaseHandler.getConnection().getAutoCommit()) {
												databaseHandler.commit();
											}
										} else {
											double sum = 0;
											double squaredSum = 0;
											int count = 0;
											queryNumerical.setString(2, attribute.getName());
											try (ResultSet result = queryNumerical.executeQuery()) {
												// Only the first stored row is read. With no row,
												// the totals start from zero.
												if (result.next()) {
													sum = result.getDouble(COLUMN_DISTRIBUTION_NUMERICAL_SUM);
													squaredSum = result.getDouble(COLUMN_DISTRIBUTION_NUMERICAL_SUM_SQUARES);
													count = result.getInt(COLUMN_DISTRIBUTION_NUMERICAL_COUNT);
												}
											}
											deleteNumerical.setString(2, attribute.getName());
											deleteNumerical.execute();
											if (!databaseHandler.getConnection().getAutoCommit()) {
												databaseHandler.commit();
											}
											// Totals build up across calls. Example: stored sum 6,
											// sum_squares 20, count 2 (values 2 and 4). A new
											// value 3 gives sum 9, sum_squares 29, count 3, so the
											// mean is 3 and the variance is 29/3 - 9 = 0.67.
											for (Example example : data) {
												double value = example.getValue(attribute);
												if (!Double.isNaN(value)) {
													sum = sum + value;
													squaredSum = squaredSum + value * value;
													count++;
												}
											}
											addNumerical.setString(2, attribute.getName());
											addNumerical.setDouble(3, sum);
											addNumerical.setDouble(4, squaredSum);
											addNumerical.setInt(5, count);
											addNumerical.execute();
											if (!databaseHandler.getConnection().getAutoCommit()) {
												databaseHandler.commit();
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This method recreates the nominal and numerical distribution of a deployment usually used to save distribution information about the training data.
	 *
	 * @param model
	 * 		Used to access the training data of the initial model.
	 * @throws SQLException
	 * 		If anything goes wrong while reading from or writing to the logging database.
	 */
	public synchronized void recreateInitialDistributions(Model model) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(model.getDeployment().getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			try {
				ExampleSet data = model.loadInputData();
				// Only the running distribution tables are reset to the training data; the
				// initial_* tables are left as they are. Repository errors are only logged.
				logInitialDistributions(databaseHandler, model.getDeployment(), data, TABLE_DISTRIBUTION_NOMINAL, TABLE_DISTRIBUTION_NUMERICAL);
			} catch (MalformedRepositoryLocationException | RepositoryException e) {
				LogService.getRoot().log(Level.WARNING, "Cannot recreate the initial data distributions: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * This method saves an outcome to the logging database that will be used for the evaluation of outcome based metrics.
	 *
	 * @param deploymentID
	 * 		{@link String} with the ID of the deployment
	 * @param actualID
	 * 		{@link String} with the id of the row the information was logged for.
	 * @param actualLabel
	 * 		{@link String} with the true label of the observation
	 * @param classification
	 * 		{@link Boolean} indicating whether the process is a classification task.
	 * @throws LoggingException
	 * 		If anything goes wrong
	 * @throws SQLException
	 * 		If anything goes wrong during the database queries
	 */
	public synchronized void logActuals(RepositoryLocation connectionLocation, String deploymentID, String actualID, String actualLabel, boolean classification) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(connectionLocation)) {
			// Goes through the single-value overload, which first deletes any actual with the same
			// deployment and id.
			storeActualOutcomes(databaseHandler, deploymentID, actualID, actualLabel, classification);
		}
	}

	/**
	 * This method stores the information for a scoring of a deployment into the logging database. It can be used to retrieve the information about predictions and
	 * model concepts for the concept drift warnings e.g. in the monitoring dashboard.
	 *
	 * @param exampleSet
	 * 		Scored example set that was used for the scoring.
	 * @param deploymentID
	 * 		{@link String} with the ID of the deployment.
	 * @param modelID
	 * 		{@link String} with the ID of the model that is used for the prediction.
	 * @param modelState
	 * 		{@link String} with the state of the model, i.e. whether it was scored with a champion or challenger model.
	 * @throws LoggingException
	 * 		If anything goes wrong
	 * @throws SQLException
	 * 		If anything goes wrong during the database queries.
	 */
	public synchronized void logScores(RepositoryLocation connectionLocation, ExampleSet exampleSet, String deploymentID, String modelID, String modelState, long scoringTime) throws LoggingException, SQLException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(connectionLocation)) {
			// One timestamp, day and hour for the whole call, unless distributeScores replaces
			// them per row below.
			Date now = new Date();
			// Day and hour are taken in the JVM's default time zone, and SimpleDateFormat uses
			// that zone too. The two fields therefore agree with each other, though not
			// necessarily with UTC.
			String day = new SimpleDateFormat("yyyy-MM-dd").format(now);
			int hour = now.toInstant().atZone(ZoneId.systemDefault()).getHour();
			ExampleSet data = exampleSet.clone();
			Attribute label = data.getAttributes().getLabel();
			Attribute idAtt = data.getAttributes().getId();
			// Every scored row gets a new random UUID. It becomes the id of the row in the scores
			// table and the id column of rm_mdm_id_mapping. That link is what ties a prediction to
			// the caller's own id and to the actuals.
			Attribute uuidAtt = AttributeFactory.createAttribute("UUID", Ontology.NOMINAL);
			data.getExampleTable().addAttribute(uuidAtt);
			AttributeRole uuidRole = new AttributeRole(uuidAtt);
			uuidRole.setSpecial("UUID"); // TODO: Check out if there is a better way.
			data.getAttributes().add(uuidRole);
			for (Example example : data) {
				// One new nominal value is added to the UUID mapping per example.
				example.setValue(uuidAtt, uuidAtt.getMapping().mapString(UUID.randomUUID().toString()));
			}
			// With an id attribute, the mapping pairs each UUID with the caller's id, and actuals
			// are keyed by that id. Rows whose id is missing get no mapping entry.
			if (idAtt != null) {
				List<Attribute> columns = new LinkedList<>();
				Attribute mappingDeploymentIDAtt;
				Attribute mappingUuidAtt;
				Attribute mappingUserIDAtt;

				mappingDeploymentIDAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_DEPLOYMENT_ID, Ontology.NOMINAL);
				mappingUuidAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_ID, Ontology.NOMINAL);
				mappingUserIDAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_USER_ID, Ontology.NOMINAL);
				columns.add(mappingDeploymentIDAtt);
				columns.add(mappingUuidAtt);
				columns.add(mappingUserIDAtt);

				ExampleSetBuilder builder = ExampleSets.from(columns);
				for (Example example : data) {
					// Examples whose id is missing are left out of the mapping.
					double idValue = example.getValue(idAtt);
					if (!Double.isNaN(idValue)) {
						builder.addRow(new double[]{mappingDeploymentIDAtt.getMapping().mapString(deploymentID),
													mappingUuidAtt.getMapping().mapString(example.getValueAsString(uuidAtt)),
													mappingUserIDAtt.getMapping().mapString(example.getValueAsString(idAtt))});
					}
				}
				databaseHandler.createTable(builder.build(), TABLE_ID_MAPPING, 3, true, 255);
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
				storeActualOutcomes(databaseHandler, deploymentID, data, idAtt, label);
			} else {
				// Rows with a missing label get no mapping entry.
				if (label != null) { // If there are labels, we need to log them.
					List<Attribute> columns = new LinkedList<>();
					Attribute mappingDeploymentIDAtt;
					Attribute mappingUuidAtt;
					Attribute mappingUserIDAtt;

					mappingDeploymentIDAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_DEPLOYMENT_ID, Ontology.NOMINAL);
					mappingUuidAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_ID, Ontology.NOMINAL);
					mappingUserIDAtt = AttributeFactory.createAttribute(COLUMN_ID_MAPPING_USER_ID, Ontology.NOMINAL);
					columns.add(mappingDeploymentIDAtt);
					columns.add(mappingUuidAtt);
					columns.add(mappingUserIDAtt);

					ExampleSetBuilder builder = ExampleSets.from(columns);
					for (Example example : data) {
						double labelValue = example.getValue(label);
						if (!Double.isNaN(labelValue)) {
							// The third value is the UUID again, not a user id, so the score row
							// and its actual share one key.
							builder.addRow(new double[]{mappingDeploymentIDAtt.getMapping().mapString(deploymentID),
														mappingUuidAtt.getMapping().mapString(example.getValueAsString(uuidAtt)),
														mappingUserIDAtt.getMapping().mapString(example.getValueAsString(uuidAtt))});
						}
					}
					databaseHandler.createTable(builder.build(), TABLE_ID_MAPPING, 3, true, 255);
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
				// uuidAtt is passed in the place of the id attribute, so actuals are deleted and
				// stored under the per-row UUID.
				storeActualOutcomes(databaseHandler, deploymentID, data, uuidAtt, label);
			}


			// Only used when distributeScores is set. A new seed is drawn on every call, so spread
			// timestamps differ from run to run.
			RandomGenerator randomGenerator = RandomGenerator.getRandomGenerator(true, new Random().nextInt());

			Attribute predictedLabel = data.getAttributes().getPredictedLabel();
			// With no predicted label, no scores are written, but the scoring time and the
			// distributions still are.
			if (predictedLabel != null) {
				if (predictedLabel.isNominal()) {
					List<Attribute> columns = new LinkedList<>();
					Attribute scoresClassIDAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_ID, Ontology.NOMINAL);
					Attribute scoresClassModelIDAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_MODEL_ID, Ontology.NOMINAL);
					Attribute scoresClassModelStateAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_MODEL_STATE, Ontology.NOMINAL);
					Attribute scoresClassTimestampAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_TIMESTAMP, Ontology.DATE_TIME);
					Attribute scoresClassDayAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_DAY, Ontology.NOMINAL);
					Attribute scoresClassHourAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_HOUR, Ontology.INTEGER);
					// Prediction values are mapped as nominal strings so the predicted class text
					// is what gets stored.
					Attribute scoresClassPredictionAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_PREDICTION, Ontology.NOMINAL);
					Attribute scoresClassConfidenceAtt = AttributeFactory.createAttribute(COLUMN_SCORES_CLASSIFICATION_CONFIDENCE, Ontology.REAL);

					columns.add(scoresClassIDAtt);
					columns.add(scoresClassModelIDAtt);
					columns.add(scoresClassModelStateAtt);
					columns.add(scoresClassTimestampAtt);
					columns.add(scoresClassDayAtt);
					columns.add(scoresClassHourAtt);
					columns.add(scoresClassPredictionAtt);
					columns.add(scoresClassConfidenceAtt);

					ExampleSetBuilder builder = ExampleSets.from(columns);
					for (Example example : data) {
						String predictedClass = example.getValueAsString(predictedLabel);
						// With distributeScores set, each row gets its own random timestamp from
						// the last thirty days, and day and hour are worked out again from it.
						// This overwrites now. The scoring-time row written after the loop
						// therefore carries the timestamp drawn for the last example, not the time
						// of the call.
						if (distributeScores) {
							long endDate = new Date().getTime();
							// Thirty days in milliseconds: 1000 * 60 * 60 * 24 * 30 =
							// 2,592,000,000. The L suffixes keep the product in long arithmetic.
							// As an int it would pass 2,147,483,647 and wrap to a negative number.
							long startDate = endDate - 1000L * 60L * 60L * 24L * 30L;
							long randomDate = randomGenerator.nextLongInRange(startDate, endDate);
							now = new Date(randomDate);
							day = new SimpleDateFormat("yyyy-MM-dd").format(now);
							hour = now.toInstant().atZone(ZoneId.systemDefault()).getHour();
						}
						// Values follow the column order of the list above. The timestamp is
						// stored as epoch milliseconds, which is how DATE_TIME attributes hold
						// their values. The confidence is the one for the predicted class.
						builder.addRow(new double[]{scoresClassIDAtt.getMapping().mapString(example.getValueAsString(uuidAtt)),
													scoresClassModelIDAtt.getMapping().mapString(modelID),
													scoresClassModelStateAtt.getMapping().mapString(modelState),
													now.getTime(),
													scoresClassDayAtt.getMapping().mapString(day),
													hour,
													scoresClassPredictionAtt.getMapping().mapString(predictedClass),
													example.getConfidence(predictedClass)});
					}
					databaseHandler.createTable(builder.build(), TABLE_SCORES_CLASSIFICATION, 3, true, 255);
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				} else if (predictedLabel.isNumerical()) {
					List<Attribute> columns = new LinkedList<>();
					Attribute scoresClassIDAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_ID, Ontology.NOMINAL);
					Attribute scoresClassModelIDAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_MODEL_ID, Ontology.NOMINAL);
					Attribute scoresClassModelStateAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_MODEL_STATE, Ontology.NOMINAL);
					Attribute scoresClassTimestampAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_TIMESTAMP, Ontology.DATE_TIME);
					Attribute scoresClassDayAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_DAY, Ontology.NOMINAL);
					Attribute scoresClassHourAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_HOUR, Ontology.INTEGER);
					Attribute scoresClassPredictionAtt = AttributeFactory.createAttribute(COLUMN_SCORES_REGRESSION_PREDICTION, Ontology.REAL);

					columns.add(scoresClassIDAtt);
					columns.add(scoresClassModelIDAtt);
					columns.add(scoresClassModelStateAtt);
					columns.add(scoresClassTimestampAtt);
					columns.add(scoresClassDayAtt);
					columns.add(scoresClassHourAtt);
					columns.add(scoresClassPredictionAtt);

					ExampleSetBuilder builder = ExampleSets.from(columns);
					for (Example example : data) {
						// Same spreading of timestamps as in the classification branch, and now is
						// overwritten here as well. Keep the two branches in step.
						if (distributeScores) {
							long endDate = new Date().getTime();
							long startDate = endDate - 1000L * 60L * 60L * 24L * 30L;
							long randomDate = randomGenerator.nextLongInRange(startDate, endDate);
							now = new Date(randomDate);
							day = new SimpleDateFormat("yyyy-MM-dd").format(now);
							hour = now.toInstant().atZone(ZoneId.systemDefault()).getHour();
						}
						// Columns follow list order. The prediction is the raw numeric value of
						// the predicted label.
						builder.addRow(new double[]{scoresClassIDAtt.getMapping().mapString(example.getValueAsString(uuidAtt)),
													scoresClassModelIDAtt.getMapping().mapString(modelID),
													scoresClassModelStateAtt.getMapping().mapString(modelState),
													now.getTime(),
													scoresClassDayAtt.getMapping().mapString(day),
													hour,
													example.getValue(predictedLabel)});
					}
					databaseHandler.createTable(builder.build(), TABLE_SCORES_REGRESSION, 3, true, 255);
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			}

			List<Attribute> columns = new LinkedList<>();
			Attribute scoringTimeModelIDAtt = AttributeFactory.createAttribute(COLUMN_SCORING_TIMES_MODEL_ID, Ontology.NOMINAL);
			Attribute scoringTimeTimestampAtt = AttributeFactory.createAttribute(COLUMN_SCORING_TIMES_TIMESTAMP, Ontology.DATE_TIME);
			Attribute scoringTimeTimeAtt = AttributeFactory.createAttribute(COLUMN_SCORING_TIMES_TIME, Ontology.INTEGER);

			columns.add(scoringTimeModelIDAtt);
			columns.add(scoringTimeTimestampAtt);
			columns.add(scoringTimeTimeAtt);

			ExampleSetBuilder builder = ExampleSets.from(columns);
			// now is the time of the call, or the last drawn timestamp when distributeScores is
			// set.
			builder.addRow(new double[]{scoringTimeModelIDAtt.getMapping().mapString(modelID),
										now.getTime(),
										(int) scoringTime});
			databaseHandler.createTable(builder.build(), TABLE_SCORING_TIMES, 3, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}

			// Runs last, after the scores, times and actuals have been committed. A failure here
			// leaves those rows in place.
			logDistributions(databaseHandler, deploymentID, data);
		}
	}

	/**
	 * This method is another way of storing the false or true labels of a deployed model. The IDs are optional in this case. If they are used, the corresponding
	 * predictions should have the same ID to be evaluated together.
	 *
	 * @param deployment
	 * 		The {@link Deployment} instance which this information reflects.
	 * @param data
	 * 		The {@link ExampleSet} with the actual class labels or target values.
	 * @param label
	 * 		The {@link Attribute} for the target class.
	 * @throws SQLException
	 * 		If something goes wrong while writing to or reading from the logging database.
	 * @throws LoggingException
	 * 		If the logging database cannot be contacted.
	 */
	public synchronized void storeActualOutcomes(Deployment deployment, ExampleSet data, Attribute label, Attribute idAtt)
			throws SQLException, LoggingException {
		try (DatabaseHandler databaseHandler = getConnectedDBHandler(deployment.getDeploymentLocation().getLoggingDBConnection().getRepositoryLocation())) {
			// The private overload takes idAtt before label, the reverse of this method's
			// parameters.
			storeActualOutcomes(databaseHandler, deployment.getID(), data, idAtt, label);
		}
	}

	/**
	 * This method is another way of storing the false or true labels of a deployed model. The IDs are optional in this case. If they are used, the corresponding
	 * predictions should have the same ID to be evaluated together.
	 *
	 * @param databaseHandler
	 * 		{@link DatabaseHandler} which is connected to the logging database.
	 * @param deploymentID
	 * 		{@link String} with the deployment ID
	 * @param data
	 * 		The {@link ExampleSet} with the actual class labels or target values.
	 * @param label
	 * 		The {@link Attribute} for the target class.
	 * @throws SQLException
	 * 		If something goes wrong while writing to or reading from the logging database.
	 */
	private synchronized void storeActualOutcomes(DatabaseHandler databaseHandler, String deploymentID, ExampleSet data, Attribute idAtt, Attribute label) throws SQLException {
		// Without a label nothing is written, not even the delete.
		if (label != null) {
			if (idAtt != null) {
				String actualsTable = label.isNominal() ? TABLE_ACTUALS_CLASSIFICATION : TABLE_ACTUALS_REGRESSION;
				// Both actuals tables use the same column names, deployment_id and user_id. The
				// classification constants therefore also work when actualsTable is the regression
				// table. Deleting first keeps one actual per deployment and id, so a newer outcome
				// replaces the older one.
				try (PreparedStatement deleteStatement = databaseHandler.createPreparedStatement("DELETE FROM " + actualsTable + " WHERE " +
																										 COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID + " = ? AND " +
																										 COLUMN_ACTUALS_CLASSIFICATION_USER_ID + " = ?", false)) {
					deleteStatement.setString(1, deploymentID);
					if (idAtt.isNominal()) {
						for (Example example : data) {
							double idValue = example.getValue(idAtt);
							if (!Double.isNaN(idValue)) {
								// Missing nominal ids are skipped. The rest are matched by their
								// string value.
								String idString = idAtt.getMapping().mapIndex((int) idValue);
								deleteStatement.setString(2, idString);
								deleteStatement.execute();
							}
						}
					} else {
						for (Example example : data) {
							double idValue = example.getValue(idAtt);
							// Numeric ids are turned into text with Double.toString. Id 42 is
							// matched as "42.0" and a missing id as "NaN".
							deleteStatement.setString(2, Double.toString(idValue));
							deleteStatement.execute();
						}
					}
					if (!databaseHandler.getConnection().getAutoCommit()) {
						databaseHandler.commit();
					}
				}
			}

			// The table is chosen by the type of the label, not by the deployment's model type.
			if (label.isNominal()) {
				List<Attribute> columns = new LinkedList<>();
				Attribute actualsDeploymentIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID, Ontology.NOMINAL);
				Attribute actualsUserIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_USER_ID, Ontology.NOMINAL);
				Attribute actualsLabelAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_ACTUAL, Ontology.NOMINAL);

				columns.add(actualsDeploymentIDAtt);
				columns.add(actualsUserIDAtt);
				columns.add(actualsLabelAtt);

				ExampleSetBuilder builder = ExampleSets.from(columns);
				for (Example example : data) {
					double labelValue = example.getValue(label);
					// Rows with a missing label are skipped. If an id attribute is given, their
					// earlier actuals have already been deleted above.
					if (!Double.isNaN(labelValue)) {
						String actualClass = example.getValueAsString(label);
						builder.addRow(new double[]{actualsDeploymentIDAtt.getMapping().mapString(deploymentID),
													actualsUserIDAtt.getMapping().mapString(idAtt != null ? example.getValueAsString(idAtt) : UUID.randomUUID().toString()),
													actualsLabelAtt.getMapping().mapString(actualClass)});
					}
				}
				databaseHandler.createTable(builder.build(), TABLE_ACTUALS_CLASSIFICATION, 3, true, 255);
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			} else if (label.isNumerical()) {
				List<Attribute> columns = new LinkedList<>();
				Attribute actualsDeploymentIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_DEPLOYMENT_ID, Ontology.NOMINAL);
				Attribute actualsUserIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_USER_ID, Ontology.NOMINAL);
				Attribute actualsLabelAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_ACTUAL, Ontology.REAL);

				columns.add(actualsDeploymentIDAtt);
				columns.add(actualsUserIDAtt);
				columns.add(actualsLabelAtt);

				ExampleSetBuilder builder = ExampleSets.from(columns);
				for (Example example : data) {
					double labelValue = example.getValue(label);
					if (!Double.isNaN(labelValue)) {
						builder.addRow(new double[]{actualsDeploymentIDAtt.getMapping().mapString(deploymentID),
													actualsUserIDAtt.getMapping().mapString(idAtt != null ? example.getValueAsString(idAtt) : UUID.randomUUID().toString()),
													labelValue});
					}
				}
				databaseHandler.createTable(builder.build(), TABLE_ACTUALS_REGRESSION, 3, true, 255);
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			}
		}
	}


	/**
	 * This method saves an outcome to the logging database that will be used for the evaluation of outcome based metrics.
	 *
	 * @param databaseHandler
	 * 		{@link DatabaseHandler} instance that is connected to the logging database.
	 * @param deploymentID
	 * 		{@link String} with the ID of the deployment
	 * @param actualID
	 * 		{@link String} with the id of the row the information was logged for.
	 * @param actualLabel
	 * 		{@link String} with the true label of the observation
	 * @param classification
	 * 		{@link Boolean} indicating whether the process is a classification task.
	 * @throws SQLException
	 * 		If anything goes wrong during the database queries
	 */
	private synchronized void storeActualOutcomes(DatabaseHandler databaseHandler, String deploymentID, String actualID, String actualLabel, boolean classification) throws SQLException {
		// Uses the same shared column names as the ExampleSet overload.
		String actualsTable = classification ? TABLE_ACTUALS_CLASSIFICATION : TABLE_ACTUALS_REGRESSION;
		if (!classification) {
			try {
				Double.parseDouble(actualLabel);
			} catch (NumberFormatException ex) {
				throw new SQLException("Cannot parse actual label value: " + actualLabel, ex);
			}
		}
		try (PreparedStatement deleteStatement = databaseHandler.createPreparedStatement("DELETE FROM " + actualsTable + " WHERE " +
																								 COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID + " = ? AND " +
																								 COLUMN_ACTUALS_CLASSIFICATION_USER_ID + " = ?", false)) {
			deleteStatement.setString(1, deploymentID);
			deleteStatement.setString(2, actualID);
			// The delete is committed before the new value is written. For regression, an
			// actualLabel that cannot be parsed is rejected above, before anything is deleted.
			deleteStatement.execute();
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		}
		if (classification) {
			List<Attribute> columns = new LinkedList<>();
			Attribute actualsDeploymentIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_DEPLOYMENT_ID, Ontology.NOMINAL);
			Attribute actualsUserIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_USER_ID, Ontology.NOMINAL);
			Attribute actualsLabelAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_CLASSIFICATION_ACTUAL, Ontology.NOMINAL);

			columns.add(actualsDeploymentIDAtt);
			columns.add(actualsUserIDAtt);
			columns.add(actualsLabelAtt);

			ExampleSetBuilder builder = ExampleSets.from(columns);
			builder.addRow(new double[]{actualsDeploymentIDAtt.getMapping().mapString(deploymentID),
										actualsUserIDAtt.getMapping().mapString(actualID),
										actualsLabelAtt.getMapping().mapString(actualLabel)});
			databaseHandler.createTable(builder.build(), TABLE_ACTUALS_CLASSIFICATION, 3, true, 255);
			if (!databaseHandler.getConnection().getAutoCommit()) {
				databaseHandler.commit();
			}
		} else {
			List<Attribute> columns = new LinkedList<>();
			Attribute actualsDeploymentIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_DEPLOYMENT_ID, Ontology.NOMINAL);
			Attribute actualsUserIDAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_USER_ID, Ontology.NOMINAL);
			Attribute actualsLabelAtt = AttributeFactory.createAttribute(COLUMN_ACTUALS_REGRESSION_ACTUAL, Ontology.REAL);

			columns.add(actualsDeploymentIDAtt);
			columns.add(actualsUserIDAtt);
			columns.add(actualsLabelAtt);

			try {
				// actualLabel must be readable by Double.parseDouble, such as "3.5". This was
				// already checked before the delete.
				double labelValue = Double.parseDouble(actualLabel);
				ExampleSetBuilder builder = ExampleSets.from(columns);
				builder.addRow(new double[]{actualsDeploymentIDAtt.getMapping().mapString(deploymentID),
											actualsUserIDAtt.getMapping().mapString(actualID),
											labelValue});
				databaseHandler.createTable(builder.build(), TABLE_ACTUALS_REGRESSION, 3, true, 255);
				if (!databaseHandler.getConnection().getAutoCommit()) {
					databaseHandler.commit();
				}
			} catch (NumberFormatException ex) {
				LogService.getRoot().log(Level.WARNING, "Cannot parse actual label value: " + actualLabel);
			}
		}
	}

	/**
	 * This method returns the singleton instance of the {@link MDMLogging} class.
	 *
	 * @return The singleton instance.
	 */
	public static synchronized MDMLogging getInstance() {
		// Creation is guarded by this static synchronized method, so concurrent first calls still
		// produce a single instance.
		if (INSTANCE == null) {
			INSTANCE = new MDMLogging();
		}
		return INSTANCE;
	}

}
