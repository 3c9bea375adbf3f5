/*
 * Checks one alert rule against a stored deployment. If the rule fires, it records a notification
 * on that deployment and delivers a one-row example set holding a subject and an HTML body;
 * otherwise the set is empty. doWork resolves the deployment folder and the connection entry, then
 * switches on the chosen trigger. Each case asks one of the analytics singletons for a metric over
 * the last number of days, or for overall drift, and compares it to the threshold. Every firing
 * case builds the same subject and passes the count from addAlertNotification to getBody. Any
 * failure during lookup or analysis is logged and rethrown, so nothing is delivered in that case.
 */
package com.solrevex.extension.mdm.operator;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSetBuilder;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.PluginInitModelManagement;
import com.solrevex.extension.mdm.logging.DeploymentAnalytics;
import com.solrevex.extension.mdm.logging.DriftAnalytics;
import com.solrevex.extension.mdm.logging.PerformanceAnalytics;
import com.solrevex.license.annotation.LicenseLevel;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.OperatorException;
import com.solrevex.operator.ports.OutputPort;
import com.solrevex.parameter.ParameterType;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.parameter.ParameterTypeString;
import com.solrevex.parameter.conditions.NonEqualTypeCondition;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.tools.LogService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * This Operator checks the selected alert trigger of a deployment and delivers subject and body of a
 * triggered alert as example set.
 *
 */
@LicenseLevel(productId = "solrevex-.+", precedence = 60, i18nKey = "auto_model")
public class AlertsOperator extends Operator {

	/**
	 * Parameter keys are shared by getParameterTypes and doWork, so both refer to the same
	 * setting.
	 */
	public static final String PARAMETER_CONNECTION_LOCATION = "connection location";
	public static final String PARAMETER_DEPLOYMENT_LOCATION = "deployment location";
	public static final String PARAMETER_ALERT_ID = "alert id";
	public static final String PARAMETER_NUMBER_OF_DAYS = "number of days";

	public static final String PARAMETER_TRIGGER = "trigger";
	public static final String PARAMETER_TRIGGER_THRESHOLD = "threshold";

	/**
	 * The order must match the TRIGGER_* indices below, because the category parameter yields the
	 * position of the selected string and doWork switches on that position.
	 */
	public static final String[] TRIGGERS = new String[] { "avg error greater than", "avg scoring times greater than",
			"less scores than", "active model worse than challenger", "drift greater than" };

	/**
	 * These are indices into TRIGGERS; for example, selecting "less scores than" yields 2, which
	 * is TRIGGER_LESS_SCORES_THAN.
	 */
	public static final int TRIGGER_MAX_ERROR = 0;
	public static final int TRIGGER_MAX_SCORING_TIMES = 1;
	public static final int TRIGGER_LESS_SCORES_THAN = 2;
	public static final int TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER = 3;
	public static final int TRIGGER_MAX_DRIFT = 4;

	private static final String SUMMARY_DATA_OUTPUT_PORT_NAME = "summary data";

	/**
	 * Created during field initialisation, before the constructor body runs, so the generation
	 * rule there can refer to it.
	 */
	private OutputPort summaryDataOutputPort = getOutputPorts().createPort(SUMMARY_DATA_OUTPUT_PORT_NAME);

	static {
		// Runs once when the class is loaded, before any instance is built.
		PluginInitModelManagement.verifyInstallation();
	}

	public AlertsOperator(OperatorDescription description) {
		super(description);

		// Declares that the summary port produces an ExampleSet, so downstream operators see that
		// type before execution.
		getTransformer().addGenerationRule(summaryDataOutputPort, ExampleSet.class);
	}

	@Override
	public void doWork() throws OperatorException {

		String connectionLocationString = getParameter(PARAMETER_CONNECTION_LOCATION);
		String deploymentRepoLocationString = getParameter(PARAMETER_DEPLOYMENT_LOCATION);
		String alertID = getParameterAsString(PARAMETER_ALERT_ID);

		// The drift trigger does not use the number of days, so there it may be left unset.
		int numberOfDays = isParameterSet(PARAMETER_NUMBER_OF_DAYS) || getParameterAsInt(PARAMETER_TRIGGER) != TRIGGER_MAX_DRIFT
				? getParameterAsInt(PARAMETER_NUMBER_OF_DAYS) : 0;

		// Both attributes are nominal, so each string is mapped to an index and stored as a double
		// in the row. The builder starts with no rows, which is what is delivered when no alert
		// fires.
		Attribute subjectAtt = AttributeFactory.createAttribute("SUBJECT", Ontology.NOMINAL);
		Attribute bodyAtt = AttributeFactory.createAttribute("BODY", Ontology.NOMINAL);
		List<Attribute> resultAtts = new LinkedList<>();
		resultAtts.add(subjectAtt);
		resultAtts.add(bodyAtt);
		ExampleSetBuilder builder = ExampleSets.from(resultAtts);

		try {
			RepositoryLocation deploymentRepoLocation = RepositoryLocation
					.getRepositoryLocationFolder(deploymentRepoLocationString, this);
			// If the folder cannot be resolved, no trigger is checked and an empty example set is
			// still delivered.
			if (deploymentRepoLocation != null) {
				// The deployment is loaded before the switch, so it is loaded on every run, even
				// when no alert fires.
				Deployment deployment = Deployment.loadDeployment(null, deploymentRepoLocation);
				// The connection entry is passed to every analytics call below.
				RepositoryLocation connectionLocation = RepositoryLocation.getRepositoryLocationData(
						connectionLocationString, AlertsOperator.this, ConnectionEntry.class);

				// A value outside 0 to 4 matches no case, which leaves the output empty.
				int triggerType = getParameterAsInt(PARAMETER_TRIGGER);
				switch (triggerType) {
				case TRIGGER_MAX_ERROR: {
					double maxError = getParameterAsDouble(PARAMETER_TRIGGER_THRESHOLD);
					// A NaN average never fires the alert. The test is strictly greater: with a
					// threshold of 0.2, an average of 0.25 fires but an average of exactly 0.2
					// does not.
					double avgError = DeploymentAnalytics.getInstance().getAverageError(connectionLocation, deployment,
							numberOfDays);
					if (!Double.isNaN(avgError) && avgError > maxError) {
						// alert triggered
						String reason = "Avg. Error was " + Tools.formatPercent(avgError) + " in the last "
								+ numberOfDays + " days.";
						// One Date object serves both the stored notification and the timestamp in
						// the body, so the two always match.
						Date triggerDate = new Date();
						// Called only when the alert fires; the returned count is shown in the "#
						// Triggered" column of the body.
						int numberOfTriggers = deployment.addAlertNotification(alertID, reason, triggerDate);
						builder.addRow(new double[] {
								subjectAtt.getMapping().mapString("Alert " + alertID + " for " + deployment.getName()),
								bodyAtt.getMapping().mapString(
										getBody(deployment.getName(), alertID, reason, triggerDate, numberOfTriggers)) });
					}
					break;
				}
				case TRIGGER_MAX_SCORING_TIMES: {
					double maxTime = getParameterAsDouble(PARAMETER_TRIGGER_THRESHOLD);
					double avgTime = DeploymentAnalytics.getInstance().getScoringTime(connectionLocation, deployment,
							numberOfDays);
					// Same strict comparison as the error case: with a threshold of 500, an
					// average of 500 ms does not fire.
					if (!Double.isNaN(avgTime) && avgTime > maxTime) {
						// alert triggered
						String reason = "Avg Scoring Times have been " + Tools.formatIntegerIfPossible(avgTime)
								+ " ms in the last " + numberOfDays + " days.";
						Date triggerDate = new Date();
						int numberOfTriggers = deployment.addAlertNotification(alertID, reason, triggerDate);
						builder.addRow(new double[] {
								subjectAtt.getMapping().mapString("Alert " + alertID + " for " + deployment.getName()),
								bodyAtt.getMapping().mapString(
										getBody(deployment.getName(), alertID, reason, triggerDate, numberOfTriggers)) });
					}
					break;
				}
				case TRIGGER_LESS_SCORES_THAN: {
					// The cast truncates the threshold toward zero. With 99.9, minScores becomes
					// 99, so a total of 99 does not fire (99 < 99 is false) but 98 does.
					long minScores = (long) getParameterAsDouble(PARAMETER_TRIGGER_THRESHOLD);
					long totalScores = PerformanceAnalytics.getInstance().getNumberOfScores(connectionLocation,
							deployment, numberOfDays);
					// Negative totals are skipped, so only counts from zero upward can fire.
					if (totalScores >= 0 && totalScores < minScores) {
						// alert triggered
						String reason = "Number of scores has been " + Tools.formatIntegerIfPossible(totalScores, 0, true)
								+ " in the last " + numberOfDays + " days.";
						Date triggerDate = new Date();
						int numberOfTriggers = deployment.addAlertNotification(alertID, reason, triggerDate);
						builder.addRow(new double[] {
								subjectAtt.getMapping().mapString("Alert " + alertID + " for " + deployment.getName()),
								bodyAtt.getMapping().mapString(
										getBody(deployment.getName(), alertID, reason, triggerDate, numberOfTriggers)) });
					}
					break;
				}
				case TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER: {
					// No threshold is read here. The average error of the active model is compared
					// with the best challenger error over the same window, and the alert fires
					// only when both are defined and the active error is strictly higher.
					double activeError = DeploymentAnalytics.getInstance().getAverageError(connectionLocation, deployment,
							numberOfDays);
					double bestChallengerError = DeploymentAnalytics.getInstance().getBestChallengerError(
							connectionLocation, deployment, numberOfDays);
					if (!Double.isNaN(activeError) && !Double.isNaN(bestChallengerError)
							&& activeError > bestChallengerError) {
						// alert triggered
						String reason = "The avg. error of the active model has been higher than that of a challenger "
								+ "in the last " + numberOfDays + " days.";
						Date triggerDate = new Date();
						int numberOfTriggers = deployment.addAlertNotification(alertID, reason, triggerDate);
						builder.addRow(new double[] {
								subjectAtt.getMapping().mapString("Alert " + alertID + " for " + deployment.getName()),
								bodyAtt.getMapping().mapString(
										getBody(deployment.getName(), alertID, reason, triggerDate, numberOfTriggers)) });
					}
					break;
				}
				case TRIGGER_MAX_DRIFT: {
					double maxDrift = getParameterAsDouble(PARAMETER_TRIGGER_THRESHOLD);
					// getMaxDrift takes no day count, so numberOfDays only shapes the reason text.
					// When the parameter is unset, numberOfDays is 0 and the sentence ends right
					// after the percentage.
					double driftInDeployment = DriftAnalytics.getInstance().getMaxDrift(connectionLocation, deployment);
					if (!Double.isNaN(driftInDeployment) && driftInDeployment > maxDrift) {
						// alert triggered
						String reason = "Maximum drift was " + Tools.formatPercent(driftInDeployment)
								+ (isParameterSet(PARAMETER_NUMBER_OF_DAYS) ? " in the last " + numberOfDays + " days." : ".");
						Date triggerDate = new Date();
						int numberOfTriggers = deployment.addAlertNotification(alertID, reason, triggerDate);
						builder.addRow(new double[] {
								subjectAtt.getMapping().mapString("Alert " + alertID + " for " + deployment.getName()),
								bodyAtt.getMapping().mapString(
										getBody(deployment.getName(), alertID, reason, triggerDate, numberOfTriggers)) });
					}
					break;
				}
				}
			}

		} catch (Throwable e) {
			// Any Throwable from the steps above, Errors included, is logged at SEVERE and wrapped
			// with the same message.
			LogService.getRoot().log(Level.SEVERE, "Cannot check for alerts: " + e.getMessage(), e);
			throw new OperatorException("Cannot check for alerts: " + e.getMessage(), e);
		}

		// Reached only when no exception occurred; the set holds zero rows or one row.
		summaryDataOutputPort.deliver(builder.build());
	}

	/**
	 * Builds a single HTML table with a header row and one data row. The trigger count is
	 * formatted as an integer without decimals, and the date is formatted in the JVM default time
	 * zone.
	 */
	private String getBody(String deploymentName, String alertID, String reason, Date triggerDate, int triggerTimes) {
		StringBuilder result = new StringBuilder();
		result.append("<html>");
		result.append("<head>");
		result.append("<title>");
		result.append("SolreVex Deployment Alert");
		result.append("</title>");
		result.append("<body>");
		result.append("<table cellpadding=\"10\" cellspacing=\"10\">");
		result.append("<tr style=\"background-color: #aa0000; color: #ffffff\">");
		result.append("<th>");
		result.append("Deployment");
		result.append("</th>");
		result.append("<th>");
		result.append("Alert ID");
		result.append("</th>");
		result.append("<th>");
		result.append("# Triggered");
		result.append("</th>");
		result.append("<th>");
		result.append("Last");
		result.append("</th>");
		result.append("<th>");
		result.append("Reason");
		result.append("</th>");
		result.append("</tr>");
		result.append("<tr>");
		result.append("<td>");
		result.append(deploymentName);
		result.append("</td>");
		result.append("<td>");
		result.append(alertID);
		result.append("</td>");
		result.append("<td>");
		result.append(Tools.formatIntegerIfPossible(triggerTimes, 0, true));
		result.append("</td>");
		result.append("<td>");
		// A new formatter is created on every call, so no formatter instance is shared between
		// calls.
		result.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(triggerDate));
		result.append("</td>");
		result.append("<td>");
		result.append(reason);
		result.append("</td>");
		result.append("</tr>");
		result.append("</table>");
		result.append("</body>");
		result.append("</head>");
		result.append("</html>");
		return result.toString();
	}

	@Override
	public List<ParameterType> getParameterTypes() {
		List<ParameterType> types = super.getParameterTypes();
		types.add(new ParameterTypeString(PARAMETER_CONNECTION_LOCATION,
				"The repository location for the connection entry.", false));
		types.add(new ParameterTypeString(PARAMETER_DEPLOYMENT_LOCATION, "The repository location of the deployment.",
				false));
		types.add(new ParameterTypeString(PARAMETER_ALERT_ID, "The ID of the alert.", false));
		// Defaults to index 0, the average error trigger.
		types.add(new ParameterTypeCategory(PARAMETER_TRIGGER, "The trigger for this alert.", TRIGGERS, 0, false));

		ParameterType type = new ParameterTypeDouble(PARAMETER_TRIGGER_THRESHOLD,
				"An alert will be triggered if the values hits this threshold.", Double.NEGATIVE_INFINITY,
				Double.POSITIVE_INFINITY, 0.0d, false);
		// The threshold is shown for every trigger except the challenger comparison, whose case in
		// doWork never reads it.
		type.registerDependencyCondition(new NonEqualTypeCondition(this, PARAMETER_TRIGGER, TRIGGERS, true,
				new int[] { TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER }));
		types.add(type);

		// Optional and hidden for the drift trigger. doWork reads it as an int for every other
		// trigger, and for the drift trigger only when it is set.
		type = new ParameterTypeString(PARAMETER_NUMBER_OF_DAYS,
				"The number of days for which the alerts are calculated.", true);
		type.registerDependencyCondition(new NonEqualTypeCondition(this, PARAMETER_TRIGGER, TRIGGERS, true,
				new int[] { TRIGGER_MAX_DRIFT }));
		types.add(type);
		return types;
	}

}
