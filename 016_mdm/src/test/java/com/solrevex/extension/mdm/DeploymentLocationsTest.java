/*
 * Walks deployment locations through their whole life in a single test, so each step relies on the
 * state left by the ones before it. It covers the connection search the new-location wizard uses,
 * creating a monitored and a plain location, and connecting to them again from their folders. It
 * then registers, orders, forgets and deletes them through the shared DeploymentLocationManager.
 * After the manager calls, the deployment_locations user config file and the rm_mdm_locations
 * table are checked, so changes to how either is written show up here.
 */
package com.solrevex.extension.mdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrevex.extension.mdm.gui.deployment.custom.MdmFixture;
import com.solrevex.extension.mdm.logging.MDMLogging;
import com.solrevex.repository.search.RepositoryGlobalSearch;
import com.solrevex.search.GlobalSearchResultBuilder;
import com.solrevex.tools.FileSystemService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Document;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Deployment locations: created with and without monitoring, connected again from their folder,
 * and managed (default, forget, delete); the deployment_locations file and the Settings entries.
 */
class DeploymentLocationsTest {

	@BeforeAll
	static void setUp() throws Exception {
		MdmFixture.setUp();
	}

	@Test
	void createConnectAndManageLocations() throws Exception {
		// the new-location wizard offers the repository's database connections, as the global search finds them
		List<String> found = new ArrayList<>();
		// The colon inside the connection type value is escaped with a backslash, because Lucene
		// query syntax otherwise reads it as a field separator.
		for (Document document : new GlobalSearchResultBuilder("type: connection AND connection_type:jdbc_connectors\\:jdbc").runSearch()
				.getResultDocuments()) {
			found.add(document.get("name") + " " + RepositoryGlobalSearch.getRepositoryLocationForDocument(document));
		}
		assertTrue(found.contains("monitoring //mdm/Connections/monitoring"), found.toString());
		// The same query form must find nothing for mail connections.
		assertTrue(new GlobalSearchResultBuilder("type: connection AND connection_type:core\\:mail_send").runSearch().getResultDocuments()
				.isEmpty());

		// The true flag asks for monitoring, checked below through checkIfInitialized and the
		// location's row in rm_mdm_locations.
		DeploymentLocation monitored = MdmFixture.createLocation("locations/monitored", true);
		DeploymentLocation plain = MdmFixture.createLocation("locations/plain", false);
		assertTrue(MDMLogging.getInstance().checkIfInitialized(monitored));
		assertEquals("monitored", MdmFixture.query("SELECT name FROM rm_mdm_locations WHERE id = '" + monitored.getID() + "'"));

		// connecting reads the location's Settings entry
		DeploymentLocation connected = new DeploymentLocation(MdmFixture.location("locations/monitored"));
		assertEquals(monitored.getID(), connected.getID());
		assertEquals("monitored", connected.getName());
		assertTrue(connected.isMonitoring());
		assertEquals(MdmFixture.monitoringConnection().getRepositoryLocation(), connected.getLoggingDBConnection().getRepositoryLocation());
		assertFalse(new DeploymentLocation(MdmFixture.location("locations/plain")).isMonitoring());

		DeploymentLocationManager manager = DeploymentLocationManager.getInstance();
		manager.add(plain, true);
		manager.add(monitored, true);
		// plain was added first, so makeDefault must move monitored to the front of the list.
		manager.makeDefault(monitored);
		assertEquals(monitored, manager.getAllLocations().get(0));

		// the file lists the default first, each location as it was written
		try (BufferedReader in = new BufferedReader(new FileReader(FileSystemService.getUserConfigFile("deployment_locations")))) {
			// The first line holds the number of locations. Each read call then consumes one
			// location's lines, so the two calls must come in list order.
			assertEquals(2, Integer.parseInt(in.readLine()));
			DeploymentLocation read = DeploymentLocation.read(in);
			assertEquals(monitored.getID(), read.getID());
			assertTrue(read.isMonitoring());
			assertEquals("monitoring", read.getLoggingDBConnection().getName());
			DeploymentLocation second = DeploymentLocation.read(in);
			assertEquals(plain.getID(), second.getID());
			assertFalse(second.isMonitoring());
			assertFalse(second.isRemote());
		}

		// Forgetting drops the location from the manager and rewrites the file's count, but leaves
		// its folder in the repository.
		manager.forget(plain);
		assertEquals(List.of(monitored), manager.getAllLocations());
		assertTrue(MdmFixture.location("locations/plain").locateFolder() != null);
		List<String> lines = Files.readAllLines(FileSystemService.getUserConfigFile("deployment_locations").toPath());
		assertEquals("1", lines.get(0));

		// Deleting, unlike forgetting, also removes the folder and the location's row in the
		// monitoring database.
		manager.delete(monitored);
		assertTrue(manager.getAllLocations().isEmpty());
		assertNull(MdmFixture.location("locations/monitored").locateFolder());
		// query returns the single value as a string, so the count is compared as "0".
		assertEquals("0", MdmFixture.query("SELECT COUNT(1) FROM rm_mdm_locations WHERE id = '" + monitored.getID() + "'"));
	}
}
