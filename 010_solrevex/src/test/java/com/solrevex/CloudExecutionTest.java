/*
 * Runs one user's session against a CloudServer started on this machine on port 18181, with the
 * plug-in initialised as the program does it and, when a display exists, a visible main frame. The
 * tests share the server, the repository, the login and the process open in the main frame, so
 * they rely on their @Order values. The first three tests meet a refused API level, a blocking
 * broadcast and the terms; later ones work logged in, and the last ones log out. Tests that need
 * windows are skipped through assumeTrue on a headless machine, and several others take a shorter
 * path there. GUI steps run on the event thread: answer watches in the background for a dialog and
 * acts on it, await polls for a result, and find searches component trees.
 */
package com.solrevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.solrevex.cloudserver.CloudServer;
import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.example.table.AttributeFactory;
import com.solrevex.example.utils.ExampleSets;
import com.solrevex.extension.jdbc.tools.jdbc.connection.ConnectionEntry;
import com.solrevex.extension.jdbc.tools.jdbc.connection.DatabaseConnectionService;
import com.solrevex.extension.jdbc.tools.jdbc.connection.JDBCProperties;
import com.solrevex.gui.CloudAccoutDropDownButton;
import com.solrevex.gui.ExecuteInCloudMenu;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.RunActionRegistry;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.actions.ExecuteInCloudAction;
import com.solrevex.gui.actions.LogoutAction;
import com.solrevex.gui.actions.SaveAction;
import com.solrevex.gui.dialog.CloudEULADialog;
import com.solrevex.gui.dialog.CloudExecutionConfirmDialog;
import com.solrevex.gui.dialog.CloudPasswordDialog;
import com.solrevex.gui.dialog.CloudProcessCheckDialog;
import com.solrevex.gui.monitoring.ExecutePanel;
import com.solrevex.gui.monitoring.ProcessNamePanel;
import com.solrevex.gui.monitoring.model.MonitoringModel;
import com.solrevex.gui.security.UserCredential;
import com.solrevex.gui.security.Wallet;
import com.solrevex.gui.tools.CloudGUIUtilities;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkButton;
import com.solrevex.io.process.XMLTools;
import com.solrevex.job.JobUpload;
import com.solrevex.job.entity.Hardware;
import com.solrevex.job.exception.JobInvalidHardwareException;
import com.solrevex.job.monitoring.JobMonitorService;
import com.solrevex.job.monitoring.entity.ExecuteEntry;
import com.solrevex.job.monitoring.exception.JobMonitoringException;
import com.solrevex.maintenance.MaintenanceService;
import com.solrevex.operator.IOObject;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorDescription;
import com.solrevex.operator.internal.ProcessEmbeddingOperator;
import com.solrevex.repository.CloudRepository;
import com.solrevex.repository.Folder;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryManager;
import com.solrevex.tools.BroadcastException;
import com.solrevex.tools.CloudClient;
import com.solrevex.tools.CloudUtilities;
import com.solrevex.tools.EULAException;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.JacksonUtilities;
import com.solrevex.tools.Ontology;
import com.solrevex.tools.OperatorService;
import com.solrevex.tools.ProgressListener;
import com.solrevex.tools.ServerAPILevelIncompatibleException;
import com.solrevex.tools.cipher.KeyGeneratorTool;
import com.solrevex.tools.nexus.NexusConnectionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cloud execution plug-in, started as the program starts it, against the cloud stand-in on this
 * machine: one user's session from a refused login to the logout. With a display, the plug-in's
 * main-window parts and dialogs are used as a user would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CloudExecutionTest {

	/**
	 * The only account the server knows; setup puts the same password in the wallet.
	 */
	private static final String USER = "user@example.com";
	private static final String PASSWORD = "secret";

	/**
	 * Shared by all tests; started once before the first test and stopped after the last.
	 */
	private static CloudServer server;
	private static CloudRepository repository;
	/**
	 * null on a headless machine; tests branch on it or assume it is set.
	 */
	private static MainFrame mainFrame;

	@BeforeAll
	static void startServerAndPlugin(@TempDir Path dataDir) throws Exception {
		// Removing the stored acceptance of the terms makes the third test meet them again.
		Files.deleteIfExists(FileSystemService.getUserConfigFile(NexusConnectionManager.EULA_FILE).toPath());
		server = new CloudServer(18181, dataDir, USER, PASSWORD);
		// change_attribute_role is left off the operator whitelist, so the process checks flag it.
		server.setWhitelist(List.of("process", "mean_or_mode_learner", "execute_process"));
		server.start();
		// the password the user told the program to remember
		Wallet.getInstance().registerCredentials(CloudUtilities.CLOUD_CREDENTIALS_ID,
				new UserCredential(CloudUtilities.CLOUD_CREDENTIALS_URL, USER, PASSWORD.toCharArray()));
		// The plug-in starts only after the server is running and the credentials are in the
		// wallet.
		PluginInitCloudExecution.initPlugin();
		// The plug-in registers the cloud repository under this name, and the location helper
		// builds paths under the same name.
		repository = (CloudRepository) RepositoryManager.getInstance(null).getRepository("Cloud Repository");
		if (!GraphicsEnvironment.isHeadless()) {
			// The UI mode is set before the main frame is built, and the plug-in's GUI parts are
			// added to it on the event thread.
			SolreVex.setExecutionMode(SolreVex.ExecutionMode.UI);
			mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
			SolreVexGUI.setMainFrame(mainFrame);
			SwingTools.invokeAndWait(() -> {
				PluginInitCloudExecution.initGui(mainFrame);
				mainFrame.setSize(1000, 700);
				mainFrame.setVisible(true);
			});
		}
	}

	@AfterAll
	static void stopServer() {
		server.stop();
		if (mainFrame != null) {
			// Every open window is disposed, including the dialogs the tests opened.
			SwingTools.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		}
	}

	/**
	 * An API level both below and above the server's own is refused, and no login state is kept.
	 */
	@Test
	@Order(1)
	void aServerOfAnotherApiLevelIsRefused() {
		try {
			for (int apiLevel : new int[] { 2, 4 }) {
				server.setApiLevel(apiLevel);
				assertThrows(ServerAPILevelIncompatibleException.class, CloudClient.INSTANCE::login);
				assertFalse(CloudClient.INSTANCE.isLoggedIn());
			}
		} finally {
			// The server's own level is restored in finally, so later tests can log in even if
			// this one fails.
			server.setApiLevel(CloudServer.API_LEVEL);
		}
	}

	@Test
	@Order(2)
	void aBlockingBroadcastStopsTheLogin() throws Exception {
		server.setBroadcast("The cloud is closed today.", "blocking");
		try {
			// The watcher is started before the login, so it is already watching when the dialog
			// appears; it waits for an option pane holding the broadcast text and closes it.
			CompletableFuture<Void> shown = answer(JDialog.class, dialog -> dialog.dispose(),
					dialog -> find(dialog, JOptionPane.class, pane -> String.valueOf(pane.getMessage()).contains("closed today")) != null);
			// The exception carries the broadcast text as its message.
			assertEquals("The cloud is closed today.", assertThrows(BroadcastException.class, CloudClient.INSTANCE::login).getMessage());
			assertFalse(CloudClient.INSTANCE.isLoggedIn());
			if (mainFrame != null) {
				// The dialog is expected only with a display, so the watcher's result is awaited
				// only then.
				shown.get(20, TimeUnit.SECONDS);
			}
		} finally {
			// Cleared in finally, so later logins are not blocked.
			server.setBroadcast(null, null);
		}
	}

	@Test
	@Order(3)
	void unacceptedTermsAreShownAndAcceptingThemStoresIt() throws Exception {
		// Setup deleted the stored acceptance, so the first login fails on the terms.
		assertThrows(EULAException.class, CloudClient.INSTANCE::login);
		assertFalse(CloudClient.INSTANCE.isLoggedIn());
		if (mainFrame == null) {
			// Without a display, the acceptance is stored directly and the login is repeated.
			CloudClient.INSTANCE.storeUserAcceptedCloudEULA();
			CloudClient.INSTANCE.login();
		} else {
			CompletableFuture<Void> accepted = answer(CloudEULADialog.class, dialog -> {
				// Scrolls the terms to their end first; then the enabled check box is clicked, and
				// the Accept button only once it is enabled.
				JScrollBar bar = find(dialog, JScrollBar.class, b -> b.getOrientation() == JScrollBar.VERTICAL);
				bar.setValue(bar.getMaximum());
				find(dialog, JCheckBox.class, box -> box.isEnabled()).doClick();
				find(dialog, JButton.class, button -> button.isEnabled() && "Accept".equals(button.getText())).doClick();
			}, dialog -> find(dialog, JTextArea.class, text -> text.getText().startsWith("Terms of service")) != null);
			// loginAndWait meets the terms again and opens the dialog that the watcher answers.
			CloudGUIUtilities.loginAndWait();
			accepted.get(20, TimeUnit.SECONDS);
		}
		// The acceptance is stored for this user and password.
		assertTrue(NexusConnectionManager.INSTANCE.hasUserAcceptedCloudEULA(USER, PASSWORD.toCharArray()));
		// isLoggedIn is polled until it is true, rather than read once.
		await(() -> CloudClient.INSTANCE.isLoggedIn() ? true : null);
	}

	@Test
	@Order(4)
	void theUserSeesHisPlanAndItsHardware() throws Exception {
		CloudClient.INSTANCE.login();
		assertEquals("user", CloudClient.INSTANCE.getUserInfo().getDisplayName());
		assertEquals("Cloud", CloudClient.INSTANCE.getActiveSubscriptionPlan().getName());
		// The plan's hardware comes in server order, small then large, and large costs 4 credits
		// per minute.
		assertEquals(List.of("small", "large"), CloudClient.INSTANCE.getSubscriptionHardware().stream().map(Hardware::getId).collect(Collectors.toList()));
		assertEquals(4, CloudClient.INSTANCE.getHardwareForId("large").getCreditsPerMinute());
	}

	@Test
	@Order(5)
	void theCloudRepositoryStoresLoadsAndMovesProcessesAndData() throws Exception {
		Folder projects = repository.createFolder("projects");
		Process process = process("projects/analysis", "mean_or_mode_learner");
		// SaveAction.save stores the process at the location the process helper gave it.
		assertTrue(SaveAction.save(process));
		projects.createIOObjectEntry("numbers", numbers(), null, null);

		// listed anew from the server
		repository.refresh();
		// The refresh dropped the cached listing, so this load and the locate below go to the
		// server.
		Process loaded = new RepositoryProcessLocation(location("projects/analysis")).load(null);
		// The loaded process must have the same operator names in the same order.
		assertEquals(names(process), names(loaded));
		IOObjectEntry numbers = (IOObjectEntry) repository.locate("projects/numbers");
		// The meta data alone gives the object's class, before the data is fetched.
		assertTrue(ExampleSet.class.isAssignableFrom(numbers.retrieveMetaData().getObjectClass()));
		assertEquals(3, ((ExampleSet) numbers.retrieveData(null)).size());

		repository.locate("projects/analysis").rename("renamed");
		// Moving the data to the repository root keeps its name.
		numbers.move(repository);
		repository.refresh();
		// After the rename, the old path no longer resolves.
		assertNull(repository.locate("projects/analysis"));
		assertEquals(names(process), names(new RepositoryProcessLocation(location("projects/renamed")).load(null)));
		assertEquals(3, ((ExampleSet) ((IOObjectEntry) repository.locate("numbers")).retrieveData(null)).size());

		// Deletes the folder while the renamed process is still in it.
		repository.locate("projects").delete();
		repository.refresh();
		assertNull(repository.locate("projects"));
	}

	@Test
	@Order(6)
	void theProcessCheckReportsOperatorsOffTheWhitelist() throws Exception {
		// The check uses the whitelist fetched from the server.
		CloudUtilities.setWhitelist(CloudClient.INSTANCE.getOperatorWhitelist());
		Process process = process("checked", "mean_or_mode_learner", "change_attribute_role");
		List<ProblemOperator> problems = CloudUtilities.getProblematicOperators(process);
		// Only the off-list operator is reported, as BLACKLISTED.
		assertEquals(1, problems.size());
		assertEquals(ProblemOperator.ProblemType.BLACKLISTED, problems.get(0).getProblemType());
		assertEquals("change_attribute_role", problems.get(0).getOperator().getOperatorDescription().getKey());
	}

	@Test
	@Order(7)
	void anEmptyProcessIsAnErrorThatCannotBeLaunched() throws Exception {
		assumeTrue(mainFrame != null);
		Process empty = process("empty");
		assertTrue(SaveAction.save(empty));
		// The run menu acts on the process open in the main frame.
		SwingTools.invokeAndWait(() -> mainFrame.setProcess(empty));
		CompletableFuture<Void> checked = answer(CloudProcessCheckDialog.class, dialog -> {
			// For an empty process, the check dialog hides its Launch anyway link, so the dialog
			// can only be closed.
			assertFalse(find(dialog, LinkButton.class, link -> "Launch anyway".equals(link.getText())).isVisible());
			dialog.dispose();
		}, dialog -> true);
		// Clicking the Small entry of the cloud menu starts the check.
		click(hardwareItem("Small"));
		checked.get(20, TimeUnit.SECONDS);
	}

	@Test
	@Order(8)
	void aStoredProcessRunsFromTheRunMenuCarryingTheConnectionsAndIsMonitored() throws Exception {
		assumeTrue(mainFrame != null);
		// a database connection of the user, carried encrypted with the job
		ConnectionEntry warehouse = new ConnectionEntry("warehouse", new JDBCProperties("PostgreSQL", false),
				"jdbc:postgresql://db/warehouse", "analyst", "pw".toCharArray());
		// Writes the user's connections file, encrypted with the user key, so the warehouse
		// connection is there when the job is uploaded.
		Files.write(FileSystemService.getUserConfigFile(DatabaseConnectionService.CONNECTIONS_FILE).toPath(), XMLTools
				.toString(DatabaseConnectionService.toXML(List.of(warehouse), KeyGeneratorTool.getUserKey(), null)).getBytes(StandardCharsets.UTF_8));
		Process job = process("job", "mean_or_mode_learner");
		assertTrue(SaveAction.save(job));
		SwingTools.invokeAndWait(() -> mainFrame.setProcess(job));

		// The confirm dialog's Launch button starts the upload.
		CompletableFuture<Void> confirmed = answer(CloudExecutionConfirmDialog.class,
				dialog -> find(dialog, JButton.class, button -> "Launch".equals(button.getText())).doClick(), dialog -> true);
		click(hardwareItem("Small"));
		confirmed.get(20, TimeUnit.SECONDS);
		// The execution of /job is the one this test launched; its hardware is reported by id.
		ExecuteEntry execution = await(() -> executions().stream().filter(e -> "/job".equals(e.getProcessLocation())).findFirst().orElse(null));
		assertEquals("small", execution.getHwSpecs());

		// the monitor lists it; its log shows the job's files, the connection among them
		Container monitor = (Container) mainFrame.getDockingDesktop().getContext().getDockableByKey("cloud_process_monitor").getComponent();
		// The monitor's buttons are found by their action key, and the log button is clicked once
		// one is showing.
		click(await(() -> find(monitor, JButton.class, button -> button.isShowing() && "cloud_monitor.execute.log".equals(key(button)))));
		JTextArea log = find(mainFrame.getLogViewer(), JTextArea.class, text -> true);
		// The log is polled until it lists the connection's name.
		await(() -> log.getText().contains("<name>warehouse</name>") ? log : null);
		assertTrue(log.getText().contains("PENDING"));

		// it is stopped from the monitor
		CompletableFuture<Void> yes = answer(JDialog.class, dialog -> find(dialog, JOptionPane.class, pane -> true).setValue(JOptionPane.YES_OPTION),
				dialog -> find(dialog, JOptionPane.class, pane -> true) != null);
		// The stop button asks for confirmation, which the watcher above answers with yes.
		click(find(monitor, JButton.class, button -> button.isShowing() && "cloud_monitor.execute.stop".equals(key(button))));
		yes.get(20, TimeUnit.SECONDS);
		// The server reports the stopped state under the same execution id.
		await(() -> executions().stream().anyMatch(e -> e.getId().equals(execution.getId()) && "STOPPED".equals(e.getState().getValue())) ? true : null);
	}

	@Test
	@Order(9)
	void theResultsOfAFinishedExecutionOpenFromTheMonitor() throws Exception {
		assumeTrue(mainFrame != null);
		// An object named out is stored at the repository root, so the result can be opened.
		repository.createIOObjectEntry("out", numbers(), null, null);
		// Launches the process still open in the main frame from the previous test.
		CompletableFuture<Void> confirmed = answer(CloudExecutionConfirmDialog.class,
				dialog -> find(dialog, JButton.class, button -> "Launch".equals(button.getText())).doClick(), dialog -> true);
		click(hardwareItem("Small"));
		confirmed.get(20, TimeUnit.SECONDS);
		// The earlier execution was stopped, so the pending one is this launch.
		ExecuteEntry execution = await(() -> executions().stream().filter(e -> "PENDING".equals(e.getState().getValue())).findFirst().orElse(null));
		// the stand-in runs nothing: the execution is marked done with its result
		server.complete(execution.getId(), Map.of("out", numbers().getClass().getName()), null);

		Container monitor = (Container) mainFrame.getDockingDesktop().getContext().getDockableByKey("cloud_process_monitor").getComponent();
		// The result opens in a dialog titled with its name.
		CompletableFuture<Void> shown = answer(JDialog.class, JDialog::dispose, dialog -> "out".equals(dialog.getTitle()));
		click(await(() -> find(monitor, AbstractButton.class, button -> "cloud_monitor.open_result".equals(key(button)))));
		shown.get(20, TimeUnit.SECONDS);
	}

	@Test
	@Order(10)
	void theProcessCheckFollowsEmbeddedProcesses() throws Exception {
		CloudUtilities.setWhitelist(CloudClient.INSTANCE.getOperatorWhitelist());
		// inner holds the off-list operator and is saved to the cloud repository.
		assertTrue(SaveAction.save(process("inner", "change_attribute_role")));
		// outer is not saved, but its location is set, so an operator embedding //Cloud
		// Repository/outer embeds the process itself.
		Process outer = process("outer");
		// Three embeddings: the saved inner process, outer itself, and inner in another
		// repository.
		for (String embedded : new String[] { "//Cloud Repository/inner", "//Cloud Repository/outer", "//Local/inner" }) {
			ProcessEmbeddingOperator operator = new ProcessEmbeddingOperator(new OperatorDescription("execute_process", ProcessEmbeddingOperator.class));
			operator.setParameter(ProcessEmbeddingOperator.PARAMETER_PROCESS_FILE, embedded);
			outer.getRootOperator().getSubprocess(0).addOperator(operator);
		}
		// Collectors.toMap fails on a repeated key, so each problem type must occur exactly once.
		Map<ProblemOperator.ProblemType, String> problems = CloudUtilities.getProblematicOperators(outer).stream()
				.collect(Collectors.toMap(ProblemOperator::getProblemType, problem -> problem.getOperator().getOperatorDescription().getKey()));
		// the other repository is not there either, so the embedded process cannot be read
		assertEquals(Map.of(ProblemOperator.ProblemType.BLACKLISTED, "change_attribute_role", ProblemOperator.ProblemType.POTENTIAL_INFINITE_LOOP,
				"execute_process", ProblemOperator.ProblemType.INVALID_REPOSITORY_USED, "execute_process", ProblemOperator.ProblemType.EXCEPTION,
				"execute_process"), problems);
	}

	@Test
	@Order(11)
	void hardwareTheCloudDoesNotOfferIsRefused() throws Exception {
		// An id that the subscription does not list.
		Hardware gpu = new Hardware();
		gpu.setId("gpu");
		assertThrows(JobInvalidHardwareException.class, () -> new JobUpload(process("job", "mean_or_mode_learner"), gpu, -1).uploadAndExecute(progress()));
	}

	@Test
	@Order(12)
	void aStoppedExecutionCannotBeStoppedAgain() throws Exception {
		// Launched straight through JobUpload without the GUI, so this test also runs headless.
		new JobUpload(process("job", "mean_or_mode_learner"), CloudClient.INSTANCE.getHardwareForId("small"), 1).uploadAndExecute(progress());
		// Earlier executions are stopped or completed by now, so the first pending one is this
		// launch.
		ExecuteEntry pending = executions().stream().filter(e -> "PENDING".equals(e.getState().getValue())).findFirst().get();
		JobMonitorService.INSTANCE.stopExecute(pending.getId());
		// Stopping an already stopped execution again is refused.
		assertThrows(JobMonitoringException.class, () -> JobMonitorService.INSTANCE.stopExecute(pending.getId()));
	}

	/**
	 * Shares order 12 with the test above, and uses no server state.
	 */
	@Test
	@Order(12)
	void aPendingExecutionWithoutResultsIsShownInTheMonitor() throws Exception {
		// An entry parsed as the server would send it, with no results; building its panel on the
		// event thread must not throw.
		ExecuteEntry pending = JacksonUtilities.parseJacksonString(
				"{\"id\":\"7\",\"state\":\"PENDING\",\"submissionDate\":\"0\",\"hwSpecs\":\"small\",\"processLocation\":\"/job\"}", ExecuteEntry.class);
		SwingTools.invokeAndWait(() -> new ExecutePanel(new MonitoringModel(), pending, true));
	}

	@Test
	@Order(13)
	void aMonitorRowNotYetLaidOutCanBeResized() {
		// A row that was never laid out, with a long process path; resizing it must not throw.
		ProcessNamePanel row = new ProcessNamePanel(new MonitoringModel(), "//Cloud Repository", "/projects/quarterly revenue forecast");
		SwingTools.invokeAndWait(row::doResizeUpdate);
	}

	/** Progress nobody follows. */
	private static ProgressListener progress() {
		// Every callback is empty.
		return new ProgressListener() {

			@Override
			public void setTotal(int total) {}

			@Override
			public void setCompleted(int completed) {}

			@Override
			public void complete() {}
		};
	}

	/**
	 * Shares order 13 with the resize test, and only changes the server's maintenance data.
	 */
	@Test
	@Order(13)
	void maintenanceWithinADayIsShown() throws Exception {
		// A window from one to two hours ahead, within the next day.
		server.setMaintenance(System.currentTimeMillis() + 3_600_000L, System.currentTimeMillis() + 7_200_000L, "New disks");
		// forceUpdate makes the service fetch the intervals again; the flag is then polled until
		// it is set.
		MaintenanceService.INSTANCE.forceUpdate();
		MaintenanceService.INSTANCE.getActiveMaintenanceIntervals();
		await(() -> MaintenanceService.INSTANCE.isMaintenanceScheduledSoon() ? true : null);
		assertEquals("New disks", MaintenanceService.INSTANCE.getNextMaintenanceInterval().getDescription());
		if (mainFrame != null) {
			// With a display, the cloud menu gains an entry whose text starts with Cloud
			// maintenance.
			await(() -> Arrays.stream(executeInCloudMenu().getMenuComponents())
					.anyMatch(item -> item instanceof AbstractButton && ((AbstractButton) item).getText().startsWith("Cloud maintenance")) ? true : null);
		}
	}

	@Test
	@Order(14)
	void afterTheLogoutAWrongPasswordIsAskedAgain() throws Exception {
		CloudClient.INSTANCE.logout();
		assertFalse(CloudClient.INSTANCE.isLoggedIn());
		// After logout, the user info is gone as well.
		assertNull(CloudClient.INSTANCE.getUserInfo());
		assumeTrue(mainFrame != null);
		// thenCompose starts watching for the second password dialog only after the first has been
		// answered wrong; the second dialog gets the right password.
		CompletableFuture<Void> answers = answer(CloudPasswordDialog.class, dialog -> logIn(dialog, "wrong"), dialog -> true)
				.thenCompose(none -> answer(CloudPasswordDialog.class, dialog -> logIn(dialog, PASSWORD), dialog -> true));
		CloudClient.INSTANCE.login();
		answers.get(20, TimeUnit.SECONDS);
		assertTrue(CloudClient.INSTANCE.isLoggedIn());
	}

	@Test
	@Order(15)
	void aWrongPasswordFromTheAccountButtonIsReportedAndTheLoginCanBeTriedAgain() throws Exception {
		assumeTrue(mainFrame != null);
		CloudClient.INSTANCE.logout();
		// The account button is put into its own dialog on the main frame, so it shows and can be
		// clicked.
		CloudAccoutDropDownButton button = SwingTools.invokeAndWaitWithResult(() -> {
			CloudAccoutDropDownButton accountButton = new CloudAccoutDropDownButton();
			JDialog holder = new JDialog(mainFrame);
			holder.add(accountButton);
			holder.pack();
			holder.setVisible(true);
			return accountButton;
		});
		click(button);
		// The Log in item is searched for across all windows until one is showing.
		JMenuItem login = await(() -> Arrays.stream(Window.getWindows())
				.map(window -> find(window, JMenuItem.class, item -> item.isShowing() && item.getText().contains("Log in"))).filter(Objects::nonNull)
				.findFirst().orElse(null));
		// Both password dialogs get the wrong password.
		CompletableFuture<Void> answers = answer(CloudPasswordDialog.class, dialog -> logIn(dialog, "wrong"), dialog -> true)
				.thenCompose(none -> answer(CloudPasswordDialog.class, dialog -> logIn(dialog, "wrong"), dialog -> true));
		// After the wrong attempts, an error pane is expected and closed.
		CompletableFuture<Void> reported = answer(JDialog.class, JDialog::dispose,
				dialog -> find(dialog, JOptionPane.class, pane -> pane.getMessageType() == JOptionPane.ERROR_MESSAGE) != null);
		click(login);
		answers.get(20, TimeUnit.SECONDS);
		reported.get(20, TimeUnit.SECONDS);
		// The Log in item is enabled again once the failed login has ended.
		await(() -> login.isEnabled() ? true : null);
		assertFalse(CloudClient.INSTANCE.isLoggedIn());
	}

	@Test
	@Order(16)
	void theAccountButtonsLogoutForgetsTheRememberedPassword() {
		assumeTrue(mainFrame != null);
		// The password is put back into the wallet first, so the test sees the logout remove it.
		Wallet.getInstance().registerCredentials(CloudUtilities.CLOUD_CREDENTIALS_ID,
				new UserCredential(CloudUtilities.CLOUD_CREDENTIALS_URL, USER, PASSWORD.toCharArray()));
		// With true, the logout removes the cloud credentials from the wallet, as the poll below
		// checks.
		new LogoutAction(true, "cloud_account.logout").actionPerformed(null);
		await(() -> CloudUtilities.getCloudCredentialsFromWallet() == null ? true : null);
	}

	private static void click(AbstractButton button) {
		// If the click opens a modal dialog, this call returns only once that dialog is closed,
		// which is why the tests start their watchers before clicking.
		SwingTools.invokeAndWait(button::doClick);
	}

	private static void logIn(CloudPasswordDialog dialog, String password) {
		// The user name goes into the one text field that is not the password field.
		find(dialog, JTextField.class, field -> !(field instanceof JPasswordField)).setText(USER);
		find(dialog, JPasswordField.class, field -> true).setText(password);
		// The default button submits the dialog.
		dialog.getRootPane().getDefaultButton().doClick();
	}

	/** A process with operators of the keys, stored at the path of the Cloud Repository. */
	private static Process process(String path, String... operatorKeys) throws Exception {
		// Only the location is set here; nothing is stored until SaveAction.save.
		Process process = new Process();
		for (String key : operatorKeys) {
			// Operators are created by key and added to the root's first subprocess in the given
			// order.
			process.getRootOperator().getSubprocess(0).addOperator(OperatorService.createOperator(key));
		}
		process.setProcessLocation(new RepositoryProcessLocation(location(path)));
		return process;
	}

	private static RepositoryLocation location(String path) throws Exception {
		return new RepositoryLocation("//Cloud Repository/" + path);
	}

	private static List<String> names(Process process) {
		// The names of all inner operators in order, used to compare a stored process with a
		// loaded one.
		return process.getRootOperator().getAllInnerOperators().stream().map(Operator::getName).collect(Collectors.toList());
	}

	private static IOObject numbers() {
		Attribute x = AttributeFactory.createAttribute("x", Ontology.REAL);
		// One real attribute x with the rows 1, 2 and 3, so size is 3.
		return ExampleSets.from(x).addRow(new double[] { 1 }).addRow(new double[] { 2 }).addRow(new double[] { 3 }).build();
	}

	private static List<ExecuteEntry> executions() {
		try {
			// Checked exceptions are wrapped in IllegalStateException, so the helper can be called
			// inside the lambdas given to await.
			return Arrays.asList(JobMonitorService.INSTANCE.retrieveAllExecuteEntries(-1, -1).getExecuteEntries());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The run button's cloud menu. */
	private static JMenu executeInCloudMenu() {
		// The entries are asked for on each call, and get throws when none of them is the cloud
		// menu.
		return (JMenu) RunActionRegistry.INSTANCE.createMenuEntries().stream().map(entry -> entry.getMenuItem())
				.filter(ExecuteInCloudMenu.class::isInstance).findFirst().get();
	}

	/** The enabled entry of the cloud menu that executes on the hardware of the name. */
	private static AbstractButton hardwareItem(String hardwareName) {
		// Waits until an enabled item shows whose action is ExecuteInCloudAction and whose text
		// starts with the name.
		return await(() -> Arrays.stream(executeInCloudMenu().getMenuComponents()).filter(AbstractButton.class::isInstance)
				.map(AbstractButton.class::cast).filter(item -> item.getAction() instanceof ExecuteInCloudAction && item.isEnabled()
						&& item.getText().startsWith(hardwareName))
				.findFirst().orElse(null));
	}

	/** The resource key of the button's action (its name, where the bundle has no label). */
	private static String key(AbstractButton button) {
		Action action = button.getAction();
		// String.valueOf turns a missing name into "null", which matches no key.
		return action == null ? null : String.valueOf(action.getValue(Action.NAME));
	}

	/** Waits up to 20 s for a result that is not null. */
	private static <T> T await(Supplier<T> result) {
		// The deadline is 20 s from now, with a poll every 100 ms.
		long end = System.currentTimeMillis() + 20_000;
		while (System.currentTimeMillis() < end) {
			// The supplier runs on the event thread, so it may read Swing components.
			T value = SwingTools.invokeAndWaitWithResult(result::get);
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interruption keeps the flag set, and the loop goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// Fails the test when nothing turned up in time.
		throw new AssertionError("Waited in vain");
	}

	/** Waits in the background for a shown window of the type that is ready, and acts on it. */
	private static <T extends Window> CompletableFuture<Void> answer(Class<T> type, Consumer<T> action, Predicate<T> ready) {
		// Runs on the common pool, so the test thread can go on to the step that opens the window.
		return CompletableFuture.runAsync(() -> {
			// Only showing windows of the type that pass ready count, and the first one found is
			// acted on.
			T window = await(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
					.map(type::cast).filter(ready).findFirst().orElse(null));
			// The action runs on the event thread; an exception thrown in it completes the future
			// exceptionally, which get then reports.
			SwingTools.invokeAndWait(() -> action.accept(window));
		});
	}

	/** The first component of the type inside the container that passes the test, or null. */
	private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		// Depth-first: each component is tested before its children, so the outermost match wins.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			// A JMenu's popup items are not among its children here, which is why the cloud menu
			// is read through getMenuComponents instead.
			if (component instanceof Container) {
				T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		// null when nothing in the tree matches.
		return null;
	}
}
