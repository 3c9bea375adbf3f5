/*
 * Tests the life cycle of one deployment against the shared fixture's repository and monitoring
 * database. A custom model is deployed with a cost matrix, a second one joins as challenger, and a
 * model trained on differently named data is refused. The models are then swapped and one is made
 * inactive, and the control and scoring processes are checked through their stored XML. The
 * deployment is copied, deactivated and deleted, with database rows queried along the way. setUp
 * must run first, because the fixture holds the repository and the database URL that the queries
 * use.
 */
package com.solrevex.extension.mdm.gui.deployment.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.Deployment;
import com.solrevex.extension.mdm.DeploymentLocation;
import com.solrevex.extension.mdm.DeploymentResult;
import com.solrevex.extension.mdm.Model;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.extension.modelsimulator.tools.CostMatrix;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Deployments: created, given custom models (data, model, label, cost matrix), their models made
 * active, challenger and inactive, activated and deactivated, copied and deleted; the scoring and
 * control processes of their web services.
 */
class DeploymentsTest {

	@BeforeAll
	static void setUp() throws Exception {
		MdmFixture.setUp();
	}

	/**
	 * Returns the XML of the process entry named name in folder, or null when no such entry is
	 * there; callers search the text for operator names and parameter values.
	 */
	private static String process(RepositoryLocation folder, String name) throws Exception {
		ProcessEntry entry = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
				.buildFromParentLocation(folder, name).locateData();
		return entry == null ? null : entry.retrieveXML();
	}

	@Test
	void deployChangeCopyActivateAndDelete() throws Exception {
		// With monitoring set to true, the fixture also initializes the database for this
		// location, which the SQL queries below read.
		DeploymentLocation location = MdmFixture.createLocation("deployments/prod", true);
		Deployment deployment = location.addDeployment("churn", ProcessType.CLASSIFICATION);
		// A new deployment starts inactive; it is activated only after its refusing control
		// process has been checked.
		assertFalse(deployment.isActive());
		// The deployment's row in the monitoring database must carry its name.
		assertEquals("churn", MdmFixture.query("SELECT name FROM rm_mdm_deployments WHERE id = '" + deployment.getID() + "'"));

		// Six rows labelled no and four labelled yes, so the mode learner predicts no; ages run
		// from 20 to 29, and plan alternates starting with basic.
		ExampleSet data = MdmFixture.trainingData(6, 4);
		CostMatrix costs = new CostMatrix(List.of("no", "yes"));
		// Only the cost of the pair (no, yes) is set, to 5; the model must load that value back.
		costs.setCost("no", "yes", 5);
		DeploymentResult first = MdmFixture.deployCustom(deployment, "mode", "deployments/churn data", data, MdmFixture.learn(data), costs);
		assertTrue(first.wasSuccessful(), first.getErrorMessage());
		Model active = first.getModel();
		assertEquals(Model.Status.ACTIVE, active.getStatus());
		assertTrue(active.isCustom());
		assertTrue(deployment.hasActiveModel());
		assertEquals(5, active.loadCostMatrix().getCost("no", "yes"));
		// 10 is the row count of the training data: 6 plus 4.
		assertEquals(10, active.loadInputData().size());
		assertNotNull(active.loadProductionModel());
		assertEquals(new TreeSet<>(List.of("no", "yes")), deployment.getClassNames());
		// deployCustom passes 0.25 to the custom deployment, and that is the value read back here.
		assertEquals(0.25, active.getPreDeploymentError());
		assertEquals(active.getName(), MdmFixture.query("SELECT name FROM rm_mdm_models WHERE id = '" + active.getID() + "'"));
		// the training data is the drifts' reference
		assertEquals("5", MdmFixture.query("SELECT count FROM rm_mdm_initial_distribution_nominal WHERE deployment_id = '"
				+ deployment.getID() + "' AND attribute = 'plan' AND value = 'basic'"));

		// a second model of the same data joins as challenger; one of other data is refused
		Model challenger = MdmFixture.deployCustom(deployment, "mode 2", "deployments/churn data 2", data, MdmFixture.learn(data), null)
				.getModel();
		// A second model deployed on the same data must not displace the first.
		assertEquals(Model.Status.CHALLENGER, challenger.getStatus());
		// Two no rows and eight yes rows, with age renamed to years, so the attributes differ from
		// the deployment's.
		ExampleSet other = MdmFixture.trainingData(2, 8);
		other.getAttributes().rename(other.getAttributes().get("age"), "years");
		DeploymentResult refused = MdmFixture.deployCustom(deployment, "other", "deployments/other data", other, MdmFixture.learn(other), null);
		// The refused result still carries a model object, which the test deletes so that it is
		// not left behind.
		assertFalse(refused.wasSuccessful());
		refused.getModel().delete();

		// After the swap, the model list must put the new active model first and then the former
		// one, which is now challenger.
		deployment.changeToActive(challenger);
		assertEquals(List.of(challenger.getID(), active.getID()), deployment.getModels().stream().map(Model::getID).toList());
		assertEquals(Model.Status.CHALLENGER, deployment.getModelByID(active.getID()).getStatus());
		// Marks the former active model as inactive, leaving the challenger as the only model used
		// for scoring.
		deployment.getModelByID(active.getID()).setStatus(Model.Status.INACTIVE);

		// the control process refuses while the deployment is inactive, then runs the active model's scoring
		WebServicesHandler.updateScoringControlProcess(deployment);
		assertTrue(process(deployment.getRepositoryLocation(), "score").contains("throw_exception"));
		deployment.setActive(true);
		assertTrue(deployment.isActive());
		String control = process(deployment.getRepositoryLocation(), "score");
		// Once the deployment is active, the control process must reference the challenger's id
		// followed by /Custom/score, and must not contain the old model's id anywhere.
		assertTrue(control.contains("value=\"" + challenger.getID() + "/Custom/score\""), control);
		assertFalse(control.contains(active.getID()), control);
		// The define_actuals process must also have been written.
		assertTrue(process(deployment.getRepositoryLocation(), "define_actuals").contains("value=\"define actuals\""));

		// the single-row scoring process stored with the model loads the model folder's artifacts and
		// logs for its model, once however often it is prepared
		WebServicesHandler.prepareScoringProcess(challenger);
		String scoring = process(challenger.getModelFolder(), "score");
		assertTrue(scoring.contains("value=\"" + challenger.getID() + "\""), scoring);
		// The connection path is relative to the model's folder: five levels up, then into the
		// connections folder.
		assertTrue(scoring.contains("value=\"../../../../../Connections/monitoring\""), scoring);
		// Splitting around the step name yields one more piece than there are occurrences, so
		// length minus 1 is the count, which must be exactly one.
		assertEquals(1, scoring.split("name=\"Log Scores\"").length - 1, scoring);
		assertTrue(scoring.contains("to_op=\"Log Scores\""), scoring);
		// The process must not wire its in 1 port straight to out 1.
		assertFalse(scoring.contains("from_port=\"in 1\" to_port=\"out 1\""), scoring);

		// copy: the models with their states, their logging pointed at the copy
		Deployment copy = location.addDeployment("churn copy", ProcessType.CLASSIFICATION);
		for (Model model : deployment.getModels()) {
			assertTrue(copy.copyModel(model).wasSuccessful());
		}
		// The input data hash is carried over by hand before checkForActiveModel is called.
		copy.setInputDataHashCode(deployment.getInputDataHashCode());
		copy.checkForActiveModel();
		List<Model> copied = copy.getModels();
		// The copied states must be ACTIVE and then INACTIVE, matching the original's order and
		// states.
		assertEquals(List.of(Model.Status.ACTIVE, Model.Status.INACTIVE), copied.stream().map(Model::getStatus).toList());
		// A copied model gets an id of its own.
		assertNotEquals(challenger.getID(), copied.get(0).getID());
		String copiedScoring = process(copied.get(0).getModelFolder(), "score");
		// The copy's scoring process must name the copy's id and its own model id, so its logging
		// goes to the copy.
		assertTrue(copiedScoring.contains("value=\"" + copy.getID() + "\"") && copiedScoring.contains(copied.get(0).getID()), copiedScoring);

		// Deactivating must rewrite the control process to the refusing form.
		deployment.setActive(false);
		assertTrue(process(deployment.getRepositoryLocation(), "score").contains("throw_exception"));
		// Deleting must remove the repository folder, the deployment row and the model row, while
		// the copy keeps its class names.
		deployment.delete();
		assertNull(deployment.getRepositoryLocation().locateFolder());
		assertEquals("0", MdmFixture.query("SELECT COUNT(1) FROM rm_mdm_deployments WHERE id = '" + deployment.getID() + "'"));
		assertEquals("0", MdmFixture.query("SELECT COUNT(1) FROM rm_mdm_models WHERE id = '" + challenger.getID() + "'"));
		SortedSet<String> copiedClasses = copy.getClassNames();
		assertEquals(new TreeSet<>(List.of("no", "yes")), copiedClasses);
	}
}
