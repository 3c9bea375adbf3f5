package com.solrevex.extension.remote.repository.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solrevex.SolreVex;
import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.ConnectionInformationContainerIOObject;
import com.solrevex.extension.browser.BrowserFactory;
import com.solrevex.connection.configuration.ConnectionConfiguration;
import com.solrevex.connection.valueprovider.ValueProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.repository.ConnectionEntry;
import com.solrevex.repository.Folder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.RemoteCreateVaultInformation;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.model.AccessRights;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.tools.ParameterService;

/** Sessions with the team server stand-in: disconnecting, SAML sign-in and sign-out, timeouts, and the vault. */
class ServerSessionTest {

	private static TeamServer server;
	private static URL url;

	@BeforeAll
	static void startServer() throws Exception {
		server = TeamServer.start(Map.of("port", "0", "user", "alice:secret:users;bob:other:users;carol:third:Księgowość", "samluser", "bob"));
		url = new URL("http://127.0.0.1:" + server.getPort() + "/");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void aDisconnectedRepositoryConnectsAgainOnItsNextUse() throws Exception {
		DefaultRemoteRepository repository = new DefaultRemoteRepository(url, "session", "alice", "secret".toCharArray(), false);
		repository.createFolder("kept");
		assertTrue(repository.isConnected());
		repository.scheduleDisconnect();
		assertFalse(repository.isConnected());
		assertTrue(repository.containsFolder("kept"));
		assertTrue(repository.isConnected());
	}

	@Test
	void aSamlSignInUsesTheTokenOfTheTokenPageAndSignsOut() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the sign-in runs in the program's browser");
		SolreVex.setExecutionMode(SolreVex.ExecutionMode.UI);
		// the browser plug-in's start
		BrowserFactory.init();
		DefaultRemoteRepository repository = new DefaultRemoteRepository(url, "saml", null, null,
				RemoteRepository.AuthenticationType.SAML, false);
		// the token's subject became the user, and the calls carry the token
		assertEquals("bob", repository.createProcessEntry("signed-in", "<process/>").getOwner());
		assertEquals("bob", repository.getUsername());
		assertEquals("bob", repository.getClient().getJwtClaim().getSub());
		repository.scheduleDisconnect(true);
		assertFalse(repository.isConnected());
	}

	@Test
	void theClaimsOfATokenWithUrlSafeCharactersAreRead() throws Exception {
		// carol's group makes a '_' in the token's base64url claims
		DefaultRemoteRepository repository = new DefaultRemoteRepository(url, "claims", "carol", "third".toCharArray(), false);
		assertEquals(List.of("Księgowość"), repository.getClient().getJwtClaim().getGrp());
	}

	@Test
	void theVaultFillsTheSecretValuesOfAConnectionStoredOnTheServer() throws Exception {
		DefaultRemoteRepository repository = new DefaultRemoteRepository(url, "vault", "alice", "secret".toCharArray(), false);
		RepositoryManager.getInstance(null).addRepository(repository);
		Folder connections = repository.createFolder("Connections");
		connections.createConnectionEntry("db", new ConnectionInformation(new ConnectionConfiguration("db", "jdbc")));
		RemoteCreateVaultInformation password = new RemoteCreateVaultInformation();
		password.setGroup("basic");
		password.setName("password");
		password.setValue("from the vault");
		((ServerClient) repository.getClient()).createVaultEntry("/Connections/db", Collections.singletonList(password));

		connections.refresh();
		ConnectionEntry entry = (ConnectionEntry) connections.getDataEntries().get(0);
		assertEquals("jdbc", entry.getConnectionType());
		// the user's group may write it, as the server's access rights tell
		assertTrue(entry.isEditable());
		ConnectionInformation connection = ((ConnectionInformationContainerIOObject) entry.retrieveData(null)).getConnectionInformation();
		Map<String, String> values = VaultValueProviderHandler.getInstance().injectValues(
				new ValueProvider("vault", VaultValueProviderHandler.TYPE), Map.of("basic.password", "", "basic.user", ""), null,
				connection);
		assertEquals(Map.of("basic.password", "from the vault"), values);

		// the write right of a group that the user is not in makes it no more editable
		AccessRights users = new AccessRights();
		users.setGroup("users");
		users.setRead(true);
		AccessRights others = new AccessRights();
		others.setGroup("Księgowość");
		others.setWrite(true);
		repository.getContentManager().setAccessRights("/Connections/db", List.of(users, others));
		assertFalse(entry.isEditable());
	}

	@Test
	void theSessionAndInactivityTimeoutsDisconnect() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the disconnection collapses the repository tree of the main window");
		SolreVexGUI.setMainFrame(new MainFrame());
		ParameterService.setParameterValue("solrevex.remote.session_timeout", "1");
		RepositoryDisconnectionService.INSTANCE.initialize();
		DefaultRemoteRepository repository = new DefaultRemoteRepository(url, "timeout", "alice", "secret".toCharArray(), false);
		RepositoryManager.getInstance(null).addRepository(repository);
		List<DefaultRemoteRepository> repositories = Arrays.asList(repository);
		repository.getSubfolders();
		assertTrue(repository.isConnected());
		Thread.sleep(2500);
		assertFalse(repository.isConnected());

		ParameterService.setParameterValue("solrevex.remote.session_timeout", "");
		ParameterService.setParameterValue("solrevex.remote.inactivity_timeout", "1");
		repositories.get(0).getSubfolders();
		assertTrue(repository.isConnected());
		Thread.sleep(2500);
		assertFalse(repository.isConnected());
		ParameterService.setParameterValue("solrevex.remote.inactivity_timeout", "");
	}
}
