package com.solrevex.extension.mdm.gui.deployment.custom;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.jdbc.tools.jdbc.DatabaseHandler;
import com.solrevex.extension.mdm.ConnectionInfo;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentResult;
import com.solrevex.extension.mdm.ModelGeneratorCustom;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.operator.Model;
import com.solrevex.operator.learner.MeanOrModeLearner;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * What the tests of 016 share: a user folder, a file-based repository "mdm" with a connections
 * folder, a monitoring connection to an H2 database in PostgreSQL mode, training data, and the
 * steps of a custom model's deployment (those of PluginInitModelManagement.deploy, whose class
 * the integrity check refuses).
 */
public final class MdmFixture {

	public static final String REPOSITORY = "mdm";
	private static Path folder;
	private static String databaseURL;

	private MdmFixture() {}

	/** Makes the user folder, the repository and the monitoring connection once. */
	public static synchronized void setUp() throws Exception {
		if (folder != null) {
			return;
		}
		folder = Files.createTempDirectory("mdm");
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, folder.resolve("user").toString());
		Files.createDirectories(folder.resolve("repository"));
		FilesystemRepositoryAdapter repository = new FilesystemRepositoryAdapter(REPOSITORY, folder.resolve("repository").toString(),
				true, null);
		RepositoryManager.getInstance(null).addRepository(repository);
		Folder connections = repository.createFolder(Folder.CONNECTION_FOLDER_NAME);
		databaseURL = "jdbc:h2:" + folder.resolve("monitoring") + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=DAY,HOUR,VALUE";
		connections.createConnectionEntry("monitoring", monitoringInformation());
	}

	/** The connection "monitoring" to the H2 database. */
	public static ConnectionInformation monitoringInformation() {
		ConnectionConfiguration configuration = new ConnectionConfiguration("monitoring", DatabaseHandler.CONNECTION_TYPE);
		configuration.setValue(DatabaseHandler.KEY_URL, databaseURL);
		configuration.setValue(DatabaseHandler.KEY_USERNAME, "sa");
		configuration.setValue(DatabaseHandler.KEY_PASSWORD, "");
		return new ConnectionInformation(configuration);
	}

	public static RepositoryLocation location(String path) throws Exception {
		return new RepositoryLocation("//" + REPOSITORY + "/" + path);
	}

	public static ConnectionInfo monitoringConnection() throws Exception {
		return new ConnectionInfo("monitoring", location(Folder.CONNECTION_FOLDER_NAME + "/monitoring"));
	}

	/** A new location in a new folder of the repository; with monitoring, the database is initialized for it. */
	public static DeploymentLocation createLocation(String path, boolean monitoring) throws Exception {
		location(path).createFoldersRecursively();
		DeploymentLocation location = new DeploymentLocation(location(path), path.substring(path.lastIndexOf('/') + 1), "for tests", monitoring,
				monitoring ? monitoringConnection() : null, false, null, false);
		if (monitoring) {
			if (!MDMLogging.getInstance().checkIfInitialized(location)) {
				MDMLogging.getInstance().init(location);
			}
			MDMLogging.getInstance().addDeploymentLocation(location);
		}
		return location;
	}

	/** The first column of the first row of the query on the monitoring database. */
	public static String query(String sql) throws Exception {
		try (Connection connection = DriverManager.getConnection(databaseURL, "sa", "");
				ResultSet result = connection.createStatement().executeQuery(sql)) {
			return result.next() ? result.getString(1) : null;
		}
	}

	/**
	 * Rows of (age, plan, churn): the label churn is "no" for the first rows (the mode, which the
	 * mean-or-mode model predicts), "yes" for the rest.
	 */
	public static ExampleSet trainingData(int noRows, int yesRows) {
		Attribute age = AttributeFactory.createAttribute("age", Ontology.REAL);
		Attribute plan = AttributeFactory.createAttribute("plan", Ontology.NOMINAL);
		Attribute churn = AttributeFactory.createAttribute("churn", Ontology.NOMINAL);
		ExampleSetBuilder builder = ExampleSets.from(Arrays.asList(age, plan, churn)).withRole(churn, Attributes.LABEL_NAME);
		for (int i = 0; i < noRows + yesRows; i++) {
			builder.addRow(new double[] { 20 + i, plan.getMapping().mapString(i % 2 == 0 ? "basic" : "premium"),
					churn.getMapping().mapString(i < noRows ? "no" : "yes") });
		}
		return builder.build();
	}

	/** The stand-in's mean-or-mode model learned on the data. */
	public static Model learn(ExampleSet data) throws Exception {
		return new MeanOrModeLearner(OperatorService.getOperatorDescription("mean_or_mode_learner")).learn(data);
	}

	/**
	 * Deploys the model as a custom model with the training data stored at the path: the model is
	 * added, its scoring process prepared, the control process updated and the active model checked.
	 */
	public static DeploymentResult deployCustom(Deployment deployment, String name, String dataPath, ExampleSet data, Model model,
			CostMatrix costMatrix) throws Exception {
		RepositoryManager.getInstance(null).store(data, location(dataPath), null);
		CustomDeployment customDeployment = new CustomDeployment(deployment, name, "custom " + name, location(dataPath), null, data,
				model, data.getAttributes().getLabel().getName(), 0.25, 0.05, costMatrix);
		DeploymentResult result = deployment.addModel(new ModelGeneratorCustom(customDeployment));
		if (result.wasSuccessful()) {
			WebServicesHandler.prepareScoringProcess(result.getModel());
			WebServicesHandler.updateScoringControlProcess(deployment);
			deployment.checkForActiveModel();
		}
		return result;
	}
}
