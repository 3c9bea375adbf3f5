package com.solrevex.extension.remote.repository.versioned.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.SolreVex;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.remote.gui.versioning.VersioningHistoryDockable;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryFactory;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitCommitAndPushAction;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.repository.CustomRepositoryRegistry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.encryption.EncryptionProviderRegistry;
import com.solrevex.tools.encryption.EncryptionType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 001_com's versioned projects against the team-server stand-in on this machine, which serves their
 * git repositories with JGit's git and LFS servers: the user's jobs as the plug-in's actions, panels
 * and dialogs do them, the dialogs answered as a user does. The plug-in's integrity check refuses this
 * unsigned build, so the tests do what its hooks do and start behind it. They need a display (CI runs
 * them under Xvfb) and are skipped without one.
 */
class VersionedProjectTest {

	@TempDir
	static Path tmp;
	static TeamServer server;
	static String base;

	@BeforeAll
	static void startProgram() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the projects' dialogs need a display");
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, tmp.resolve("user").toString());
		SolreVex.setExecutionMode(SolreVex.ExecutionMode.UI);
		server = TeamServer.start(Map.of("port", "0", "user", "alice:secret:users;bob:secret:viewers", "data", tmp.resolve("data").toString(),
				"git", tmp.resolve("git").toString()));
		base = "http://127.0.0.1:" + server.getPort() + "/";
		// initPlugin and initGui
		CustomRepositoryRegistry.INSTANCE.register(new VersionedRepositoryFactory());
		MainFrame mainFrame = onEdt(MainFrame::new);
		SolreVexGUI.setMainFrame(mainFrame);
		onEdt(() -> {
			mainFrame.getDockingDesktop().registerDockable(new VersioningHistoryDockable());
			mainFrame.setSize(900, 600);
			mainFrame.setVisible(true);
			return null;
		});
	}

	@AfterAll
	static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	static <T> T onEdt(Supplier<T> supplier) throws Exception {
		List<T> result = new ArrayList<>();
		try {
			SwingUtilities.invokeAndWait(() -> result.add(supplier.get()));
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
		return result.get(0);
	}

	static SolreVexServerConfiguration alice() throws Exception {
		return new SolreVexServerConfiguration(new URL(base), "server", "alice", "secret".toCharArray(), RemoteRepository.AuthenticationType.BASIC);
	}

	/** Creates a project on the server in which the group has the privilege; returns its git URL. */
	static String createOnServer(String name, VersionedRepositoryRequest.RepositoryPrivilege privilege) throws Exception {
		VersionedRepositoryRequest.RepositoryPermission permission = new VersionedRepositoryRequest.RepositoryPermission();
		permission.setGroupName("users");
		permission.setPrivilege(privilege);
		ServerClient client = (ServerClient) RMServerClientProvider.INSTANCE.getClient(alice());
		return client.createVersionedRepository(name, name, "", null, List.of(permission), false).getCloneUrl();
	}

	/** Connects to the project through the new-project panel, as its dialog's OK does. */
	static VersionedRepositoryAdapter newProject(String gitUrl) throws Exception {
		VersionedRepositoryConfigurationPanel panel = onEdt(() -> {
			VersionedRepositoryConfigurationPanel p = new VersionedRepositoryConfigurationPanel(gitUrl, true);
			p.usernameField.setText("alice");
			p.passwordField.setText("secret");
			return p;
		});
		return panel.createRepository();
	}

	/** The window of the type, once it is shown. */
	static <T extends Window> T await(Class<T> type, Predicate<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing() && condition.test(type.cast(window))) {
					return type.cast(window);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " shown");
	}

	static <T extends Component> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}

	/** Enters the commit message in the commit dialog and pushes. */
	static void commit(String message) throws Exception {
		GitCommitDialog dialog = await(GitCommitDialog.class, d -> true);
		onEdt(() -> {
			components(dialog.getContentPane(), JTextArea.class).get(0).setText(message);
			components(dialog.getContentPane(), AbstractButton.class).get(0).doClick();
			return null;
		});
	}

	static ExampleSet exampleSet() {
		Attribute value = AttributeFactory.createAttribute("value", Ontology.REAL);
		return ExampleSets.from(new Attribute[] { value }).addRow(new double[] { 1.5 }).addRow(new double[] { 2.5 }).build();
	}

	@Test
	void createProjectStoreAndPush() throws Exception {
		String gitUrl = createOnServer("alpha", VersionedRepositoryRequest.RepositoryPrivilege.WRITE);
		VersionedRepositoryAdapter project = newProject(gitUrl);
		assertTrue(RepositoryManager.getInstance(null).getRepositories().contains(project));
		assertNotNull(EncryptionProviderRegistry.INSTANCE.getKeysetHandle(project.getEncryptionContext(), EncryptionType.SYMMETRIC));
		assertFalse(project.isReadOnly());
		assertTrue(Files.isDirectory(project.getRoot().resolve(".git")));

		project.createProcessEntry("flow", "<process version=\"1\"/>");
		project.createIOObjectEntry("data", exampleSet(), null, null);
		var pushed = GitCommitAndPushAction.gitCommitAndPush(project);
		commit("first snapshot");
		assertTrue(pushed.get(60, TimeUnit.SECONDS));

		VersionedRepositoryAdapter other = (VersionedRepositoryAdapter) VersionedRepositoryFactory.createRepository("alpha copy",
				tmp.resolve("alpha-copy"), gitUrl, alice(), true, project.getEncryptionContext(), project.getUid(), false, false);
		assertEquals("<process version=\"1\"/>", ((ProcessEntry) other.locateData("/flow", ProcessEntry.class, false)).retrieveXML());
		ExampleSet data = (ExampleSet) ((IOObjectEntry) other.locateData("/data", IOObjectEntry.class, false)).retrieveData(null);
		assertEquals(2, data.size());
	}
}
