/*
 * Each test deploys custom models into its own location path, then writes scores and actuals to
 * the monitoring database through MDMLogging. It reads back what DeploymentAnalytics,
 * PerformanceAnalytics and DriftAnalytics compute from them. The database connection is looked up
 * once and shared by all tests through a static field. The expected errors are exact fractions of
 * the rows scoringData builds, so changing its row layout or yes-row count changes the asserted
 * numbers. The 7 or 30 passed to the analytics sets the timeframe; the timeframe test shows it as
 * the length of the per-day arrays.
 */
package com.solrevex.extension.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.Attribute;
import com.solrevex.example.Attributes;
import com.solrevex.example.Example;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.mdm.gui.deployment.custom.MdmFixture;
import com.solrevex.extension.mdm.logging.DeploymentAnalytics;
import com.solrevex.extension.mdm.logging.DeploymentStatistics;
import com.solrevex.extension.mdm.logging.DriftAnalytics;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.extension.mdm.logging.PerformanceAnalytics;
import com.solrevex.extension.mdm.logging.PerformanceStatistics;
import com.solrevex.extension.mdm.tools.DateValue;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.versioned.FilesystemRepositoryAdapter;
import com.solrevex.tools.Ontology;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Scores, scoring times, actuals and distributions logged to the monitoring database, and what the
 * dashboard, performance, drifts and alerts compute from them.
 */
class MonitoringTest {

	/**
	 * Set in setUp before any test runs; every logging and analytics call takes it as the database
	 * to use.
	 */
	private static RepositoryLocation connection;

	@BeforeAll
	static void setUp() throws Exception {
		MdmFixture.setUp();
		connection = MdmFixture.monitoringConnection().getRepositoryLocation();
	}

	/** Rows r1..: age from 60, plan "premium", and with actuals the label churn ("no" but for the last yes rows). */
	private static ExampleSet scoringData(int firstRow, int rows, int yesRows, boolean withLabel) {
		Attribute age = AttributeFactory.createAttribute("age", Ontology.REAL);
		Attribute plan = AttributeFactory.createAttribute("plan", Ontology.NOMINAL);
		Attribute id = AttributeFactory.createAttribute("id", Ontology.NOMINAL);
		Attribute churn = AttributeFactory.createAttribute("churn", Ontology.NOMINAL);
		// The id role lets actuals be matched to earlier scores by row name, as
		// storeActualOutcomes and logActuals do below.
		ExampleSetBuilder builder = ExampleSets.from(withLabel ? Arrays.asList(age, plan, id, churn) : Arrays.asList(age, plan, id))
				.withRole(id, Attributes.ID_NAME);
		if (withLabel) {
			builder.withRole(churn, Attributes.LABEL_NAME);
		}
		for (int i = 0; i < rows; i++) {
			// All four values are built for every row; without a label, copyOf keeps only the
			// first three and the churn value is dropped. Example: scoringData(1, 8, 2, true)
			// gives r1..r8 with ages 60..67, r1..r6 labelled "no" and r7, r8 "yes".
			double[] row = { 60 + i, plan.getMapping().mapString("premium"), id.getMapping().mapString("r" + (firstRow + i)),
					churn.getMapping().mapString(i < rows - yesRows ? "no" : "yes") };
			builder.addRow(withLabel ? row : Arrays.copyOf(row, 3));
		}
		return builder.build();
	}

	@Test
	void scoresActualsAndWhatIsComputedFromThem() throws Exception {
		Deployment deployment = MdmFixture.createLocation("monitoring/prod", true).addDeployment("churn", ProcessType.CLASSIFICATION);
		ExampleSet training = MdmFixture.trainingData(6, 4);
		Model active = MdmFixture.deployCustom(deployment, "active", "monitoring/data", training, MdmFixture.learn(training), null).getModel();
		Model challenger = MdmFixture.deployCustom(deployment, "challenger", "monitoring/data 2", training, MdmFixture.learn(training), null)
				.getModel();
		// No scores are logged yet, so the maximum drift starts at zero.
		assertEquals(0, DriftAnalytics.getInstance().getMaxDrift(connection, deployment), 1e-9);

		// both models predict "no"; the challenger gets one of the two "yes" rows right
		ExampleSet scoredByActive = active.loadProductionModel().apply(scoringData(1, 8, 2, true));
		ExampleSet scoredByChallenger = challenger.loadProductionModel().apply(scoringData(1, 8, 2, true));
		Attribute prediction = scoredByChallenger.getAttributes().getPredictedLabel();
		// Index 7 is r8, the last yes row; forcing its prediction to "yes" leaves the challenger
		// wrong on r7 only.
		Example last = scoredByChallenger.getExample(7);
		last.setValue(prediction, prediction.getMapping().mapString("yes"));
		// The last two arguments are the model's role and its scoring time: 40 for the active
		// model, 60 for the challenger.
		MDMLogging.getInstance().logScores(connection, scoredByActive, deployment.getID(), active.getID(), "ACTIVE", 40);
		MDMLogging.getInstance().logScores(connection, scoredByChallenger, deployment.getID(), challenger.getID(), "CHALLENGER", 60);

		DeploymentAnalytics analytics = DeploymentAnalytics.getInstance();
		// Active model: 2 wrong of 8 (r7, r8) = 0.25; best challenger: 1 wrong of 8 = 0.125.
		assertEquals(0.25, analytics.getAverageError(connection, deployment, 7), 1e-9);
		assertEquals(0.125, analytics.getBestChallengerError(connection, deployment, 7), 1e-9);
		// Only the active model's 40 is reported, not 50 averaged over both models; likewise the
		// score count is 8, not 16.
		assertEquals(40, analytics.getScoringTime(connection, deployment, 7), 1e-9);
		assertEquals(8, PerformanceAnalytics.getInstance().getNumberOfScores(connection, deployment, 7));

		// dashboard and performance
		DeploymentStatistics dashboard = analytics.getDeploymentStatistics(deployment, 7);
		// The dashboard, unlike the counts above, adds both models' 8 scores and keeps an error
		// per model ID.
		assertEquals(16, dashboard.getTotalScores());
		assertEquals(Map.of(active.getID(), 0.25, challenger.getID(), 0.125), dashboard.getAverageErrors());
		PerformanceStatistics performance = PerformanceAnalytics.getInstance().getPerformanceStatistics(deployment, 7);
		// Only the active model's predictions are counted; with the challenger included, "no"
		// would be 15 and "yes" 1.
		assertEquals(Map.of("no", 8L), performance.getPredictionCounts());
		assertEquals(Map.of("no", 6L, "yes", 2L), performance.getActualCounts());

		// drifts: the scored ages and plans lie away from the training data, until the drifts are reset
		assertTrue(DriftAnalytics.getInstance().getMaxDrift(connection, deployment) > 0.5);
		// Rebuilding the active model's initial distributions brings the maximum drift back to
		// zero.
		MDMLogging.getInstance().recreateInitialDistributions(active);
		assertEquals(0, DriftAnalytics.getInstance().getMaxDrift(connection, deployment), 1e-9);

		// actuals defined after scoring: two rows scored without label, then their outcomes
		MDMLogging.getInstance().logScores(connection, active.loadProductionModel().apply(scoringData(9, 2, 0, false)), deployment.getID(),
				active.getID(), "ACTIVE", 40);
		// Both new rows, r9 and r10, get "yes" (2 rows, 2 yes rows), while the model predicted
		// "no" for them.
		ExampleSet actuals = scoringData(9, 2, 2, true);
		MDMLogging.getInstance().storeActualOutcomes(deployment, actuals, actuals.getAttributes().getLabel(), actuals.getAttributes().getId());
		// The active model now has 10 scored rows, 4 of them wrong (r7..r10): 4 / 10 = 0.4.
		assertEquals(0.4, analytics.getAverageError(connection, deployment, 7), 1e-9);
		// Overwriting r9's actual with "no" makes its prediction right: 3 / 10 = 0.3.
		MDMLogging.getInstance().logActuals(connection, deployment.getID(), "r9", "no", true);
		assertEquals(0.3, analytics.getAverageError(connection, deployment, 7), 1e-9);

		// alerts and their notifications
		Alert alert = new Alert("errors", 0, 0.2, Alert.AlertTime.LAST_WEEK, Alert.AlertFrequency.EVERY_DAY, "ops@example.com", null);
		deployment.addAlert(alert);
		assertEquals("errors", deployment.loadAlerts().get(0).getId());
		assertEquals(1, deployment.addAlertNotification("errors", "Avg. Error was 30%", new Date()));
		// A second notification for the same alert returns 2, and the stored list holds one entry
		// counting 2 rather than two entries.
		assertEquals(2, deployment.addAlertNotification("errors", "Avg. Error was 30%", new Date()));
		assertEquals(2, deployment.loadAlertNotifications().get(0).getNumberTriggered());
		// Deleting the alert also removes its notifications, leaving a count of zero.
		deployment.deleteAlert(alert);
		assertTrue(deployment.loadAlerts().isEmpty());
		assertEquals(0, deployment.getNumberOfAlertNotifications());
	}

	@Test
	void noWrongPredictionGivesAnErrorOfZero() throws Exception {
		Deployment deployment = MdmFixture.createLocation("monitoring/perfect", true).addDeployment("churn", ProcessType.CLASSIFICATION);
		ExampleSet training = MdmFixture.trainingData(6, 4);
		Model active = MdmFixture.deployCustom(deployment, "active", "monitoring/perfect data", training, MdmFixture.learn(training), null).getModel();
		// the model predicts "no", and every actual is "no"
		MDMLogging.getInstance().logScores(connection, active.loadProductionModel().apply(scoringData(101, 4, 0, true)), deployment.getID(),
				active.getID(), "ACTIVE", 40);

		// With no wrong prediction the average is exactly 0, and so is the last day in the per-day
		// errors.
		assertEquals(0, DeploymentAnalytics.getInstance().getAverageError(connection, deployment, 7), 1e-9);
		DateValue[] errorsPerDay = DeploymentAnalytics.getInstance().getDeploymentStatistics(deployment, 7).getAverageErrorsForLastMonth();
		assertEquals(0, errorsPerDay[errorsPerDay.length - 1].getValue(), 1e-9);
	}

	@Test
	void statisticsForAnotherTimeframeAreComputedAnew() throws Exception {
		Deployment deployment = MdmFixture.createLocation("monitoring/timeframes", true).addDeployment("churn", ProcessType.CLASSIFICATION);
		ExampleSet training = MdmFixture.trainingData(6, 4);
		Model active = MdmFixture.deployCustom(deployment, "active", "monitoring/timeframes data", training, MdmFixture.learn(training), null).getModel();

		// the last month is shown first, then the last week
		assertEquals(30, DeploymentAnalytics.getInstance().getDeploymentStatistics(deployment, 30).getNumberOfScoresForLastMonth().length);
		// Asking for 7 right after 30 must give 7 entries, not the 30-entry result again. The
		// per-model arrays below, keyed by model ID, follow the same rule.
		assertEquals(7, DeploymentAnalytics.getInstance().getDeploymentStatistics(deployment, 7).getNumberOfScoresForLastMonth().length);
		assertEquals(30, PerformanceAnalytics.getInstance().getPerformanceStatistics(deployment, 30).getScoresPerDayAndModel().get(active.getID()).length);
		assertEquals(7, PerformanceAnalytics.getInstance().getPerformanceStatistics(deployment, 7).getScoresPerDayAndModel().get(active.getID()).length);
	}

	@Test
	void anAlertThatCannotBeStoredIsNotTakenAsStored() throws Exception {
		// false: this location needs no monitoring database, as only alerts are stored here.
		Deployment deployment = MdmFixture.createLocation("monitoring/read-only", false).addDeployment("churn", ProcessType.CLASSIFICATION);
		deployment.addAlert(new Alert("errors", 0, 0.2, Alert.AlertTime.LAST_WEEK, Alert.AlertFrequency.EVERY_DAY, "ops@example.com", null));
		// the same folder, seen through a repository that takes no new entries
		String root = ((FilesystemRepositoryAdapter) deployment.getRepositoryLocation().getRepository()).getRoot().toString();
		FilesystemRepositoryAdapter readOnlyRepository = new FilesystemRepositoryAdapter("mdm-read-only", root, false, null);
		RepositoryManager.getInstance(null).addRepository(readOnlyRepository);
		// The same deployment path, loaded under the second repository's name.
		Deployment readOnly = Deployment.loadDeployment(null, new RepositoryLocation("//mdm-read-only" + deployment.getRepositoryLocation().getPath()));

		Alert drift = new Alert("drift", 4, 0.5, Alert.AlertTime.LAST_WEEK, Alert.AlertFrequency.EVERY_DAY, "ops@example.com", null);
		// addAlert must fail with RepositoryException instead of returning as if the alert were
		// stored.
		assertThrows(RepositoryException.class, () -> readOnly.addAlert(drift));
		RepositoryManager.getInstance(null).removeRepository(readOnlyRepository);
	}

	@Test
	void regressionPerformance() throws Exception {
		Deployment deployment = MdmFixture.createLocation("monitoring/regression", true).addDeployment("spend", ProcessType.REGRESSION);
		Attribute age = AttributeFactory.createAttribute("age", Ontology.REAL);
		Attribute spend = AttributeFactory.createAttribute("spend", Ontology.REAL);
		ExampleSetBuilder builder = ExampleSets.from(Arrays.asList(age, spend)).withRole(spend, Attributes.LABEL_NAME);
		// Ages 30..33 with spend 10, 20, 30, 40, whose mean is 25.
		for (int i = 0; i < 4; i++) {
			builder.addRow(new double[] { 30 + i, 10 * (i + 1) });
		}
		ExampleSet training = builder.build();
		Model model = MdmFixture.deployCustom(deployment, "mean", "monitoring/spend", training, MdmFixture.learn(training), null).getModel();

		// the mean model predicts 25; actuals 20 and 50
		Attribute id = AttributeFactory.createAttribute("id", Ontology.NOMINAL);
		Attribute scoredAge = AttributeFactory.createAttribute("age", Ontology.REAL);
		Attribute actual = AttributeFactory.createAttribute("spend", Ontology.REAL);
		// Two scored rows, a (age 31, actual 20) and b (age 33, actual 50), each with an id so
		// that its actual can be changed later.
		ExampleSet scoring = ExampleSets.from(Arrays.asList(scoredAge, id, actual)).withRole(id, Attributes.ID_NAME)
				.withRole(actual, Attributes.LABEL_NAME).addRow(new double[] { 31, id.getMapping().mapString("a"), 20 })
				.addRow(new double[] { 33, id.getMapping().mapString("b"), 50 }).build();
		MDMLogging.getInstance().logScores(connection, model.loadProductionModel().apply(scoring), deployment.getID(), model.getID(),
				"ACTIVE", 10);

		// relative errors 5/25 and 25/50
		assertEquals(0.35, DeploymentAnalytics.getInstance().getAverageError(connection, deployment, 7), 1e-9);
		PerformanceStatistics performance = PerformanceAnalytics.getInstance().getPerformanceStatistics(deployment, 7);
		assertEquals(25, performance.getPredictionStats().getMean(), 1e-9);
		// Mean of the actuals: (20 + 50) / 2 = 35.
		assertEquals(35, performance.getActualStats().getMean(), 1e-9);

		// an actual that is no number is refused, and the one stored for that row stays
		assertThrows(SQLException.class, () -> MDMLogging.getInstance().logActuals(connection, deployment.getID(), "a", "twenty", false));
		// Still 0.35, the value from the actuals logged with the scores.
		assertEquals(0.35, DeploymentAnalytics.getInstance().getAverageError(connection, deployment, 7), 1e-9);
	}
}
