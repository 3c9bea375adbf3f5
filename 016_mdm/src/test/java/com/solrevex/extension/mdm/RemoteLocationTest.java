/*
 * Tests a deployment location on a repository served by a team server that is started once for the
 * class. The single test deploys a custom model there and activates the deployment. It then
 * schedules an alert, checks the server job and the check process, and deletes the alert again.
 * Finally it checks the web-service URLs, the scoring parameters, a test call, and the removal of
 * the services. The shared fixture is set up before the server starts, and the server is stopped
 * after all tests.
 */
package com.solrevex.extension.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.mdm.gui.deployment.custom.MdmFixture;
import com.solrevex.extension.mdm.services.AlertsHandler;
import com.solrevex.extension.mdm.services.TestResult;
import com.solrevex.extension.mdm.services.WebServicesHandler;
import com.solrevex.extension.modelsimulator.modelwizard.results.AnalyticsProcess.ProcessType;
import com.solrevex.extension.remote.repository.remote.DefaultRemoteRepository;
import com.solrevex.repository.Folder;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.teamserver.TeamServer;

import java.net.URL;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A deployment location on the team server (its stand-in): an alert scheduled and deleted there,
 * and the web services of the integrations view.
 */
class RemoteLocationTest {

	/**
	 * Shared by the setup, the test and the teardown; it is null until startServer has run.
	 */
	private static TeamServer server;

	@BeforeAll
	static void startServer() throws Exception {
		// The fixture's repository, user folder and monitoring connection must exist before the
		// server is used; setUp returns at once if it already ran.
		MdmFixture.setUp();
		// Port 0 is passed instead of a fixed number, so the test reads the actual port back with
		// getPort; the user entry matches the name and password the remote repository below logs
		// in with.
		server = TeamServer.start(Map.of("port", "0", "user", "alice:secret:users"));
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void alertsAreScheduledOnTheServerAndTheWebServicesCalled() throws Exception {
		// Every expected URL below is built on this base, so the assertions hold whatever port the
		// server got.
		String base = "http://127.0.0.1:" + server.getPort();
		DefaultRemoteRepository hub = new DefaultRemoteRepository(new URL(base + "/"), "hub", "alice", "secret".toCharArray(), false);
		// The locations below address this repository by its name hub, so it is registered before
		// any of them is used.
		RepositoryManager.getInstance(null).addRepository(hub);
		// The monitoring connection entry is created in the repository's connections folder, which
		// the ConnectionInfo below points at.
		hub.createFolder(Folder.CONNECTION_FOLDER_NAME).createConnectionEntry("monitoring", MdmFixture.monitoringInformation());
		RepositoryLocation folder = new RepositoryLocation("//hub/deployments");
		// The deployments folder must exist before the DeploymentLocation is built on it.
		folder.createFoldersRecursively();
		// Unlike MdmFixture.createLocation, which passes false as the last argument, this location
		// passes true.
		DeploymentLocation location = new DeploymentLocation(folder, "hub", "on the server", true,
				new ConnectionInfo("monitoring", new RepositoryLocation("//hub/Connections/monitoring")), false, null, true);
		Deployment deployment = location.addDeployment("churn", ProcessType.CLASSIFICATION);
		ExampleSet data = MdmFixture.trainingData(6, 4);
		// The training data is also stored in the remote repository; deployCustom separately
		// stores its own copy at //mdm/remote churn data.
		RepositoryManager.getInstance(null).store(data, new RepositoryLocation("//hub/churn data"), null);
		// deployCustom adds the model, prepares its scoring process, updates the control process
		// and checks for an active model; the rest of the test needs this to succeed.
		assertTrue(MdmFixture.deployCustom(deployment, "mode", "remote churn data", data, MdmFixture.learn(data), null).wasSuccessful());
		// The alert and the scoring service are exercised on an active deployment.
		deployment.setActive(true);

		// an alert of an active deployment is scheduled with its check process, and deleted with it
		Alert alert = new Alert("Errors-1", 0, 0.2, Alert.AlertTime.LAST_WEEK, Alert.AlertFrequency.EVERY_DAY, "ops@example.com",
				"DEFAULT");
		// The scheduler entry is added before the alert is attached; the assertions expect it to
		// set the alert's scheduler ID and to create exactly one job on the server.
		AlertsHandler.addSchedulerEntry(deployment, alert);
		deployment.addAlert(alert);
		assertNotNull(alert.getSchedulerID());
		assertEquals(1, server.getSchedules().getJobs().size());
		// The check process is looked up under the deployment's folder by the name the handler is
		// expected to derive from the alert name Errors-1.
		RepositoryLocation check = new RepositoryLocationBuilder().withExpectedDataEntryType(ProcessEntry.class)
				.buildFromParentLocation(deployment.getRepositoryLocation(), "alert_check_errors_1");
		// The stored process XML must carry the alert's name as a parameter value.
		assertTrue(((ProcessEntry) check.locateData()).retrieveXML().contains("value=\"Errors-1\""));
		// Deleting the alert must remove both its server job and its check process, as the next
		// two assertions verify.
		deployment.deleteAlert(alert);
		assertTrue(server.getSchedules().getJobs().isEmpty());
		assertNull(check.locateData());

		// the web services: their URLs, the scoring service's parameters and a call
		String scoreURL = WebServicesHandler.getWebServiceURL(deployment, "score");
		// Each service URL is the base followed by /api/rest/process/deployments/, the deployment
		// name and the service name.
		assertEquals(base + "/api/rest/process/deployments/churn/score", scoreURL);
		assertEquals(base + "/api/rest/process/deployments/churn/define_actuals", WebServicesHandler.getWebServiceURL(deployment, "define_actuals"));
		// 24.5 is the mean age of the ten training rows, whose ages run from 20 to 29; basic is
		// one of the two plan values, each of which appears on five of the ten rows.
		Map<String, String> parameters = WebServicesHandler.getServiceParameters(deployment);
		assertEquals("24.5", parameters.get("age"));
		assertEquals("basic", parameters.get("plan"));
		// Only age is passed: the call URL must carry it as the query string, the response must
		// echo it, and the response text doubles as the failure message.
		TestResult result = WebServicesHandler.performWebServiceTest(deployment, Map.of("age", "30"));
		assertEquals(scoreURL + "?age=30", result.getUrl());
		assertTrue(result.getResponse().contains("\"age\":\"30\""), result.getResponse());

		// After the services are deleted, the score URL lookup must yield null.
		WebServicesHandler.deleteWebServices(deployment);
		assertNull(WebServicesHandler.getWebServiceURL(deployment, "score"));
		// a local location has no web services
		Deployment local = MdmFixture.createLocation("remote/local", false).addDeployment("local", ProcessType.CLASSIFICATION);
		WebServicesHandler.updateScoringControlProcess(local);
		assertNull(WebServicesHandler.getWebServiceURL(local, "score"));
	}
}
