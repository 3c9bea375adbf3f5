package com.solrevex.extension.remote.repository.versioned.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.SolreVex;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.core.io.data.source.DataSourceFactoryRegistry;
import com.solrevex.extension.browser.gui.BrowserComponent;
import com.solrevex.extension.remote.PluginInitRemoteRepository;
import com.solrevex.extension.remote.gui.versioning.CallbackAdapterVersioning;
import com.solrevex.extension.remote.gui.versioning.VersioningHistoryDockable;
import com.solrevex.extension.remote.gui.versioning.VersioningHistoryPanel;
import com.solrevex.extension.remote.repository.remote.SolreVexServerConfiguration;
import com.solrevex.extension.remote.repository.remote.client.RMServerClientProvider;
import com.solrevex.extension.remote.repository.remote.client.ServerClient;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryAdapter;
import com.solrevex.extension.remote.repository.versioned.VersionedRepositoryFactory;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitCommitAndPushAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitPullAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitRestoreFileAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitRevertToCommitAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitShowHistoryAction;
import com.solrevex.extension.remote.repository.versioned.gui.actions.GitViewFileAction;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.DockingTools;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.dialogs.MessageDialog;
import com.solrevex.io.process.XMLTools;
import com.solrevex.repository.BlobEntry;
import com.solrevex.repository.CustomRepositoryRegistry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.ProcessEntry;
import com.solrevex.repository.RepositoryException;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.repository.internal.remote.RemoteRepository;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest;
import com.solrevex.repository.internal.remote.VersionedRepositoryRequest.RepositoryPrivilege;
import com.solrevex.teamserver.TeamServer;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.I18N;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.encryption.EncryptionProviderRegistry;
import com.solrevex.tools.encryption.EncryptionType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.js.JsObject;

/**
 * 001_com's versioned projects against the team-server stand-in on this machine, which serves their
 * git repositories with JGit's git and LFS servers: the user's jobs as the plug-in's actions, panels
 * and dialogs do them, the dialogs answered as a user does. The plug-in's integrity check refuses this
 * unsigned build, so the tests do what its hooks do and start behind it. They need a display (CI runs
 * them under Xvfb) and are skipped without one.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VersionedProjectTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/** The messages shown (and closed at once, as a user does). */
	static final List<String> messages = new CopyOnWriteArrayList<>();

	@TempDir
	static Path tmp;
	static TeamServer server;
	static String base;
	static SolreVex.ExecutionMode executionMode = SolreVex.getExecutionMode();

	@BeforeAll
	static void startProgram() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "the projects' dialogs need a display");
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, tmp.resolve("user").toString());
		SolreVex.setExecutionMode(SolreVex.ExecutionMode.UI);
		server = TeamServer.start(Map.of("port", "0", "user", "alice:secret:users", "data", tmp.resolve("data").toString(),
				"git", tmp.resolve("git").toString()));
		base = "http://127.0.0.1:" + server.getPort() + "/";
		Throwable refused = assertThrows(ExceptionInInitializerError.class, () -> Class.forName(PluginInitRemoteRepository.class.getName()));
		assertTrue(refused.getCause().getCause() instanceof GeneralSecurityException, refused.toString());
		// what initPlugin and initGui do for projects
		CustomRepositoryRegistry.INSTANCE.register(new VersionedRepositoryFactory());
		MainFrame mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
		SolreVexGUI.setMainFrame(mainFrame);
		SwingTools.invokeAndWaitWithResult(() -> {
			mainFrame.getDockingDesktop().registerDockable(new VersioningHistoryDockable());
			mainFrame.setSize(900, 600);
			mainFrame.setVisible(true);
			return null;
		});
		Thread closer = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100);
					SwingTools.invokeAndWaitWithResult(() -> {
						for (Window window : Window.getWindows()) {
							for (JOptionPane pane : window.isShowing() ? components((Container) window, JOptionPane.class) : List.<JOptionPane> of()) {
								if (pane.getOptionType() == JOptionPane.DEFAULT_OPTION) {
									messages.add(String.valueOf(pane.getMessage()));
									pane.setValue(JOptionPane.OK_OPTION);
								}
							}
						}
						return null;
					});
				} catch (Exception e) {
					return;
				}
			}
		}, "message closer");
		closer.setDaemon(true);
		closer.start();
	}

	@AfterAll
	static void stopServer() {
		SolreVex.setExecutionMode(executionMode);
		if (server != null) {
			server.stop();
		}
	}

	static SolreVexServerConfiguration alice() throws Exception {
		return new SolreVexServerConfiguration(new URL(base), "server", "alice", "secret".toCharArray(), RemoteRepository.AuthenticationType.BASIC);
	}

	/** Creates a project on the server in which the group has the privilege; returns its git URL. */
	static String createOnServer(String name, RepositoryPrivilege privilege, boolean lfs) throws Exception {
		VersionedRepositoryRequest.RepositoryPermission permission = new VersionedRepositoryRequest.RepositoryPermission();
		permission.setGroupName("users");
		permission.setPrivilege(privilege);
		ServerClient client = (ServerClient) RMServerClientProvider.INSTANCE.getClient(alice());
		return client.createVersionedRepository(name, name, "", null, List.of(permission), lfs).getCloneUrl();
	}

	/** Connects to the project through the new-project panel, as its dialog's OK does. */
	static VersionedRepositoryAdapter newProject(String gitUrl) throws Exception {
		VersionedRepositoryConfigurationPanel panel = SwingTools.invokeAndWaitWithResult(() -> {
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

	/** Whether the button runs the action of the resource key. */
	static boolean runs(AbstractButton button, String actionKey) {
		String label = I18N.getMessageOrNull(I18N.getGUIBundle(), "gui.action." + actionKey + ".label");
		return button.getAction() != null && (label != null ? label : actionKey).equals(button.getAction().getValue(Action.NAME));
	}

	static void clickAction(Window window, String actionKey) throws Exception {
		SwingTools.invokeAndWaitWithResult(() -> {
			components(window, AbstractButton.class).stream().filter(b -> runs(b, actionKey)).findFirst().orElseThrow().doClick();
			return null;
		});
	}

	static void clickText(Window window, String text) throws Exception {
		SwingTools.invokeAndWaitWithResult(() -> {
			components(window, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow().doClick();
			return null;
		});
	}

	/** Enters the commit message in the commit dialog and pushes. */
	static void commit(String message) throws Exception {
		GitCommitDialog dialog = await(GitCommitDialog.class, d -> true);
		SwingTools.invokeAndWaitWithResult(() -> {
			components(dialog.getContentPane(), JTextArea.class).get(0).setText(message);
			return null;
		});
		clickAction(dialog, "versioning.push");
	}

	static ExampleSet exampleSet() {
		Attribute value = AttributeFactory.createAttribute("value", Ontology.REAL);
		return ExampleSets.from(new Attribute[] { value }).addRow(new double[] { 1.5 }).addRow(new double[] { 2.5 }).build();
	}

	static void awaitTrue(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Waited in vain for " + what);
			}
			Thread.sleep(100);
		}
	}

	/** The question (confirm dialog) shown next. */
	static JOptionPane question() throws Exception {
		JDialog dialog = await(JDialog.class, d -> !components(d, JOptionPane.class).isEmpty()
				&& components(d, JOptionPane.class).get(0).getOptionType() != JOptionPane.DEFAULT_OPTION);
		return components(dialog, JOptionPane.class).get(0);
	}

	static void answer(JOptionPane question, int answer) throws Exception {
		SwingTools.invokeAndWaitWithResult(() -> {
			question.setValue(answer);
			return null;
		});
	}

	static Object field(Object object, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static void write(VersionedRepositoryAdapter project, String file, String content) throws Exception {
		Files.writeString(project.getRoot().resolve(file), content);
	}

	static String read(VersionedRepositoryAdapter project, String file) throws Exception {
		return Files.readString(project.getRoot().resolve(file));
	}

	/** Commits and pushes all changes of the project with the message, through its action and dialog. */
	static void push(VersionedRepositoryAdapter project, String message) throws Exception {
		CompletableFuture<Boolean> pushed = GitCommitAndPushAction.gitCommitAndPush(project);
		commit(message);
		assertTrue(pushed.get(60, TimeUnit.SECONDS));
	}

	/** Another clone of the project's git repository, opened as a project too. */
	static VersionedRepositoryAdapter otherClone(VersionedRepositoryAdapter project, String alias) throws Exception {
		return (VersionedRepositoryAdapter) VersionedRepositoryFactory.createRepository(alias, tmp.resolve(alias), project.getGitUrl().toString(),
				alice(), true, project.getEncryptionContext(), project.getUid(), project.getStatus().isLfsEnabled(), false);
	}

	@Test
	@Order(1)
	void createProjectStoreAndPush() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("alpha", RepositoryPrivilege.WRITE, true));
		assertTrue(RepositoryManager.getInstance(null).getRepositories().contains(project));
		assertNotNull(EncryptionProviderRegistry.INSTANCE.getKeysetHandle(project.getEncryptionContext(), EncryptionType.SYMMETRIC));
		assertFalse(project.isReadOnly());
		assertTrue(project.getStatus().isLfsEnabled());

		project.createProcessEntry("flow", "<process version=\"1\"/>");
		RepositoryManager.getInstance(null).store(exampleSet(),
				new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation("//alpha/data"), null);
		byte[] large = new byte[3 << 20];
		new Random(7).nextBytes(large);
		try (OutputStream out = project.createBlobEntry("large").openOutputStream("application/octet-stream")) {
			out.write(large);
		}
		push(project, "first snapshot");

		VersionedRepositoryAdapter other = otherClone(project, "alpha copy");
		assertEquals("<process version=\"1\"/>", other.locateData("/flow", ProcessEntry.class, false).retrieveXML());
		ExampleSet data = (ExampleSet) other.locateData("/data", IOObjectEntry.class, false).retrieveData(null);
		assertEquals(2, data.size());
		assertArrayEquals(large, Files.readAllBytes(other.getRoot().resolve("large.blob")));
		try (Git server = Git.open(tmp.resolve("git/alpha.git").toFile()); ObjectReader reader = server.getRepository().newObjectReader()) {
			ObjectId blob = server.getRepository().resolve("master:large.blob");
			assertTrue(reader.getObjectSize(blob, Constants.OBJ_BLOB) < 200, "the server keeps a pointer to the large file");
		}

		// a deleted entry is deleted in the other clone too
		project.locateData("/large", BlobEntry.class, false).delete();
		push(project, "without the large file");
		assertTrue(GitPullAction.gitPull(other).get(60, TimeUnit.SECONDS));
		assertFalse(Files.exists(other.getRoot().resolve("large.blob")));
		project.delete();
		other.delete();
	}

	@Test
	@Order(2)
	void readOnlyProjectRefusesCommitAndPush() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("beta", RepositoryPrivilege.READ, false));
		assertTrue(project.isReadOnly());
		assertThrows(RepositoryException.class, () -> project.createProcessEntry("flow", "<process/>"));
		write(project, "notes.txt", "copied in");
		assertFalse(GitCommitAndPushAction.gitCommitAndPush(project).get(30, TimeUnit.SECONDS));
		awaitTrue("the refusal", () -> messages.contains(I18N.getGUIMessage("gui.dialog.error.versioning.commit_and_push_read_only.message")));
		try (Git server = Git.open(tmp.resolve("git/beta.git").toFile())) {
			assertEquals(1, StreamSupport.stream(server.log().call().spliterator(), false).count());
		}
		project.delete();
	}

	@Test
	@Order(3)
	void pullFastForwardAndResolveConflictsInTheDialog() throws Exception {
		VersionedRepositoryAdapter mine = newProject(createOnServer("gamma", RepositoryPrivilege.WRITE, false));
		VersionedRepositoryAdapter theirs = otherClone(mine, "gamma theirs");
		write(theirs, "flow.rmp", "<process version=\"1\"/>\n");
		write(theirs, "notes.txt", "first\n");
		push(theirs, "theirs first");
		assertTrue(GitPullAction.gitPull(mine).get(60, TimeUnit.SECONDS));
		assertEquals("first\n", read(mine, "notes.txt"));

		write(theirs, "flow.rmp", "<process version=\"theirs\"/>\n");
		write(theirs, "notes.txt", "theirs\n");
		push(theirs, "theirs second");
		write(mine, "flow.rmp", "<process version=\"mine\"/>\n");
		write(mine, "notes.txt", "mine\n");
		// behind the server, a push asks to pull first
		CompletableFuture<Boolean> refused = GitCommitAndPushAction.gitCommitAndPush(mine);
		answer(question(), JOptionPane.NO_OPTION);
		assertFalse(refused.get(30, TimeUnit.SECONDS));
		CompletableFuture<Boolean> pulled = GitPullAction.gitPull(mine);
		// the local changes must be committed before the merge
		MessageDialog notice = await(MessageDialog.class, d -> true);
		clickText(notice, I18N.getGUIMessage("gui.action.ok.label"));
		commit("mine second");
		GitConflictDialog conflicts = await(GitConflictDialog.class, d -> true);
		assertEquals(2, components(conflicts, JRadioButton.class).stream()
				.filter(b -> b.getText().equals(I18N.getGUILabel("versioning.conflict_resolution.select_theirs.label"))).count());

		// the diff of flow.rmp between their and my snapshot
		String showDiff = "versioning.conflict_resolution.show_diff";
		awaitTrue("the diff links", () -> components(conflicts, AbstractButton.class).stream()
				.filter(b -> runs(b, showDiff) && b.isVisible()).count() == 2);
		SwingTools.invokeAndWaitWithResult(() -> {
			conflictRow(conflicts, "flow.rmp").stream().filter(b -> runs(b, showDiff)).findFirst().orElseThrow().doClick();
			return null;
		});
		GitDiffDialog diff = await(GitDiffDialog.class, d -> true);
		Browser browser = (Browser) field(field(diff, GitDiffDialog.class, "browserComponent"), BrowserComponent.class, "browser");
		String page = browser.mainFrame().orElseThrow().html();
		assertTrue(page.contains("-<process version=\"theirs\"/>\n+<process version=\"mine\"/>"), page);
		assertTrue(page.contains("Diff2Html"), "the page holds the diff2html script");
		SwingTools.invokeAndWaitWithResult(() -> {
			diff.dispose();
			return null;
		});

		// theirs for flow.rmp, mine (the default) for notes.txt
		SwingTools.invokeAndWaitWithResult(() -> {
			conflictRow(conflicts, "flow.rmp").stream().filter(b -> b.getText().equals(I18N.getGUILabel("versioning.conflict_resolution.select_theirs.label")))
					.findFirst().orElseThrow().doClick();
			return null;
		});
		clickAction(conflicts, "versioning.solve_conflicts");
		assertTrue(pulled.get(60, TimeUnit.SECONDS));
		assertEquals("<process version=\"theirs\"/>\n", read(mine, "flow.rmp"));
		assertEquals("mine\n", read(mine, "notes.txt"));

		// the merge was pushed
		assertTrue(GitPullAction.gitPull(theirs).get(60, TimeUnit.SECONDS));
		assertEquals("mine\n", read(theirs, "notes.txt"));
		assertEquals("<process version=\"theirs\"/>\n", read(theirs, "flow.rmp"));
		mine.delete();
		theirs.delete();
	}

	/** The buttons of the conflict dialog's row of the file. */
	static List<AbstractButton> conflictRow(GitConflictDialog dialog, String file) {
		for (JLabel label : components(dialog, JLabel.class)) {
			if (label.getText() != null && label.getText().endsWith("</html>" + file)) {
				Container row = label.getParent().getParent();
				return components(row, AbstractButton.class);
			}
		}
		throw new AssertionError("No conflict row of " + file);
	}

	@Test
	@Order(4)
	void historyDiscardRestoreAndViewFiles() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("delta", RepositoryPrivilege.WRITE, false));
		write(project, "flow.rmp", "<process version=\"1\"/>");
		push(project, "version 1");
		String first = project.versioning().log().findFirst().orElseThrow().getCommitHash();
		write(project, "flow.rmp", "<process version=\"2\"/>");
		push(project, "version 2");

		GitShowHistoryAction.showHistoryForRepository(project);
		VersioningHistoryPanel panel = ((VersioningHistoryDockable) DockingTools.getDockableState(VersioningHistoryDockable.VERSION_HISTORY_PANEL_DOCK_KEY)
				.getDockable()).getHistoryPanel();
		Browser browser = (Browser) field(panel, VersioningHistoryPanel.class, "browser");
		awaitTrue("the history page", () -> browser.mainFrame().orElseThrow().html() != null
				&& browser.mainFrame().orElseThrow().html().contains("rm_api.getHistory")
				&& ((JsObject) browser.mainFrame().orElseThrow().executeJavaScript("window")).property("rm_api").isPresent());
		assertEquals("resources://com/solrevex/extension/resources/html5/history/index.html", browser.mainFrame().orElseThrow().url());
		JsObject window = browser.mainFrame().orElseThrow().executeJavaScript("window");
		CallbackAdapterVersioning history = (CallbackAdapterVersioning) window.property("rm_api").orElseThrow();

		// uncommitted changes come first, then the snapshots, newest first
		write(project, "flow.rmp", "<process version=\"3\"/>");
		awaitTrue("the local change", history::checkUncommittedChanges);
		JsonNode local = MAPPER.readTree(history.loadUncommittedChanges());
		assertTrue(local.path("uncommitted").asBoolean());
		assertEquals("MODIFY", local.path("files").get(0).path("type").asText());
		JsonNode snapshots = MAPPER.readTree(history.getHistory(0, 10));
		assertEquals(List.of("version 2", "version 1", "Project created"),
				StreamSupport.stream(snapshots.spliterator(), false).map(e -> e.path("message").asText()).collect(Collectors.toList()));
		assertEquals(3, history.getTotalHistorySize());
		JsonNode details = MAPPER.readTree(history.getHistoryEntryForHash(first));
		assertEquals("flow.rmp", details.path("files").get(0).path("newLocation").asText());
		assertEquals("ADD", details.path("files").get(0).path("type").asText());
		assertFalse(GitRevertToCommitAction.gitRevertToCommit(project, first).get(30, TimeUnit.SECONDS), "no restore over local changes");

		// discard the local change
		history.discardUncommittedChanges();
		GitDiscardDialog discard = await(GitDiscardDialog.class, d -> true);
		clickAction(discard, "versioning.reset_hard");
		awaitTrue("the discarded change", () -> "<process version=\"2\"/>".equals(readQuietly(project, "flow.rmp")));

		// view the file as it was in the first snapshot: it opens from a temporary repository
		history.viewFileFromCommit(first, "flow.rmp");
		awaitTrue("the opened process", () -> SolreVexGUI.getMainFrame().getProcess().getRepositoryLocation() != null
				&& SolreVexGUI.getMainFrame().getProcess().getRepositoryLocation().getAbsoluteLocation().equals("//.delta.gitTmp/flow"));
		assertEquals("<process version=\"1\"/>", ((ProcessEntry) SolreVexGUI.getMainFrame().getProcess().getRepositoryLocation().locateEntry()).retrieveXML());

		// restore the first snapshot
		history.pageChanged(CallbackAdapterVersioning.DETAIL_PAGE, first);
		history.restoreSnapshot(first);
		answer(question(), JOptionPane.YES_OPTION);
		awaitTrue("the restored snapshot", () -> "<process version=\"1\"/>".equals(readQuietly(project, "flow.rmp")));

		// restore the second snapshot's file under another name
		String second = project.versioning().log().findFirst().orElseThrow().getCommitHash();
		history.restoreFileFromCommit(second, "flow.rmp");
		JOptionPane chooser = question();
		SwingTools.invokeAndWaitWithResult(() -> {
			components(chooser, JTextField.class).get(0).setText("//delta/restored");
			return null;
		});
		answer(chooser, JOptionPane.OK_OPTION);
		awaitTrue("the restored file", () -> "<process version=\"2\"/>".equals(readQuietly(project, "restored.rmp")));
		project.delete();
	}

	static String readQuietly(VersionedRepositoryAdapter project, String file) {
		try {
			return read(project, file);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	@Order(5)
	void projectOfAnotherEncryptionContextIsNotFetched() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("epsilon", RepositoryPrivilege.WRITE, false));
		VersionedRepositoryAdapter stranger = (VersionedRepositoryAdapter) VersionedRepositoryFactory.createRepository("epsilon stranger",
				tmp.resolve("epsilon-stranger"), project.getGitUrl().toString(), alice(), true, "epsilon other", project.getUid(), false, false);
		write(project, "notes.txt", "new");
		push(project, "not for strangers");

		stranger.connect();
		awaitTrue("the refused encryption context", () -> !stranger.getStatus().isEncryptionContextKnown());
		assertTrue(stranger.getState().endsWith(I18N.getGUIMessage("gui.repository.versioned_new.state_encryption_unknown.label")));
		assertEquals(0, stranger.versioning().trackingBranchLog().count(), "nothing was fetched");
		assertTrue(GitPullAction.gitPull(stranger).isCancelled());
		project.delete();
		stranger.delete();
	}

	@Test
	@Order(6)
	void projectIsSavedAndOpenedAgain() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("eta", RepositoryPrivilege.READ, true));
		Document document = XMLTools.createDocument();
		Element saved = project.createXML(document);
		RepositoryManager.getInstance(null).removeRepository(project);
		VersionedRepositoryAdapter opened = (VersionedRepositoryAdapter) new VersionedRepositoryFactory().fromXML(saved);
		assertEquals(project.getRoot(), opened.getRoot());
		assertEquals(project.getGitUrl(), opened.getGitUrl());
		assertEquals(project.getEncryptionContext(), opened.getEncryptionContext());
		assertTrue(opened.isReadOnly());
		assertTrue(opened.getStatus().isLfsEnabled());
		assertEquals("Project created", opened.versioning().log().findFirst().orElseThrow().getCommitMessage());
		RepositoryManager.getInstance(null).addRepository(opened);
		RepositoryException duplicate = assertThrows(RepositoryException.class, () -> new VersionedRepositoryFactory().fromXML(saved));
		assertEquals(I18N.getMessage(I18N.getErrorBundle(), "repository.repository_creation_duplicate_location", "eta"), duplicate.getMessage());
		opened.delete();
	}

	@Test
	@Order(7)
	void statusTimerShowsAheadAndBehind() throws Exception {
		// the host's start registers its data sources; the fetch timer waits for them
		DataSourceFactoryRegistry.INSTANCE.register("blob", new Object());
		VersionedRepositoryAdapter mine = newProject(createOnServer("zeta", RepositoryPrivilege.WRITE, false));
		VersionedRepositoryAdapter theirs = otherClone(mine, "zeta theirs");
		write(theirs, "notes.txt", "theirs");
		push(theirs, "theirs");
		write(mine, "mine.txt", "mine");
		awaitTrue("one change ahead and one snapshot behind", () -> mine.getStatus().getNumberOfCommitsBehind() == 1
				&& mine.getStatus().getNumberOfLocalChanges() == 1);
		assertTrue(mine.getStatus().isConnected());
		String state = mine.getState();
		assertTrue(state.contains(I18N.getGUIMessage("gui.repository.versioned_new.state_behind.label", 1)), state);
		assertTrue(state.contains(I18N.getGUIMessage("gui.repository.versioned_new.state_ahead.label", 1)), state);
		mine.delete();
		theirs.delete();
	}

	@Test
	@Order(8)
	void theRestoreFileActionAsksForTheSnapshotThenForThePath() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("theta", RepositoryPrivilege.WRITE, false));
		write(project, "flow.rmp", "<process version=\"1\"/>");
		push(project, "version 1");
		String first = project.versioning().log().findFirst().orElseThrow().getCommitHash();
		CompletableFuture.runAsync(() -> new GitRestoreFileAction(null, VersionedRepositoryAdapter.class, true, "versioning.restore_file")
				.actionPerformed(project));
		JOptionPane hashPrompt = question();
		assertEquals(I18N.getGUIMessage("gui.dialog.versioning.restore_file_input_hash.message"), hashPrompt.getMessage());
		input(hashPrompt, first);
		JOptionPane pathPrompt = question();
		assertEquals(I18N.getGUIMessage("gui.dialog.versioning.restore_file_input_path.message"), pathPrompt.getMessage());
		input(pathPrompt, "flow.rmp");
		// the chooser of the location to restore to
		answer(question(), JOptionPane.CANCEL_OPTION);
		project.delete();
	}

	static void input(JOptionPane prompt, String text) throws Exception {
		SwingTools.invokeAndWaitWithResult(() -> {
			prompt.setInputValue(text);
			prompt.setValue(JOptionPane.OK_OPTION);
			return null;
		});
	}

	@Test
	@Order(9)
	void aFolderDeletedInTheViewedSnapshotIsShownAsItWasBefore() throws Exception {
		VersionedRepositoryAdapter project = newProject(createOnServer("iota", RepositoryPrivilege.WRITE, false));
		Files.createDirectories(project.getRoot().resolve("sub"));
		write(project, "sub/flow.rmp", "<process version=\"1\"/>");
		push(project, "with the folder");
		Files.delete(project.getRoot().resolve("sub/flow.rmp"));
		Files.delete(project.getRoot().resolve("sub"));
		push(project, "without the folder");
		String deleted = project.versioning().log().findFirst().orElseThrow().getCommitHash();

		GitViewFileAction.loadAndViewFile(project, deleted, "sub");
		GitFolderConflictInfoDialog folder = await(GitFolderConflictInfoDialog.class, d -> true);
		JTree tree = components(folder, JTree.class).get(0);
		assertEquals(1, tree.getModel().getChildCount(tree.getModel().getRoot()), "the folder's file before it was deleted");
		SwingTools.invokeAndWaitWithResult(() -> {
			folder.dispose();
			return null;
		});
		project.delete();
	}
}
