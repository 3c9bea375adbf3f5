/*
 * Drives AltairLicenseDetection's start-up and dialogs against a temporary user folder. A
 * SecurityManager installed for the whole class records and blocks System.exit and process starts.
 * Start-up runs on a background pool while the test thread finds shown windows by type and title,
 * clicks buttons by their translated labels, and polls until a condition holds. Settings and
 * licence files are written into the user folder before a run and read back afterwards. Tests that
 * need a display are skipped when headless, and every window is disposed after each test.
 */
package com.solrevex.gui.license.altair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.altair.license.AltairLicenseTools;
import com.solrevex.altair.license.AltairUserLicenseConfig;
import com.solrevex.altair.license.StudioConstraintsManager;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.dialogs.ConfirmDialog;
import com.solrevex.gui.tools.dialogs.ExtendedErrorDialog;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.I18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start-up detection and the dialogs of the units licence, whose licence server always refuses. */
class AltairLicenseDetectionTest {

	/**
	 * Settings key that holds the preferred licence.
	 */
	private static final String PREFERRED = "solrevex.license.preferred_license";

	/** Notes each System.exit and each start of another program, and stops them. */
	private static final class NoExit extends SecurityManager {

		/**
		 * Copy-on-write lists, because background and event threads add entries while the test
		 * thread reads them.
		 */
		final List<Integer> exits = new CopyOnWriteArrayList<>();
		final List<String> started = new CopyOnWriteArrayList<>();

		@Override
		public void checkPermission(Permission permission) {
			// everything else is allowed
		}

		@Override
		public void checkExit(int status) {
			exits.add(status);
			// Throwing stops the exit. The SecurityException then surfaces in the calling thread,
			// as the failure-dialog and headless tests expect.
			throw new SecurityException("exit " + status);
		}

		@Override
		public void checkExec(String command) {
			started.add(command);
			// The command is recorded before the start is blocked, so a test can see that a
			// restart was attempted.
			throw new SecurityException("exec " + command);
		}
	}

	/**
	 * Start-up runs on this pool so the test thread stays free to find and click the dialogs it
	 * opens.
	 */
	private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
	private static NoExit noExit;
	private Path userDir;

	@BeforeAll
	@SuppressWarnings("removal")
	static void stopExits() {
		noExit = new NoExit();
		// Installed once for the class; the suppression covers the SecurityManager API being
		// deprecated for removal.
		System.setSecurityManager(noExit);
	}

	@AfterAll
	@SuppressWarnings("removal")
	static void allowExits() {
		System.setSecurityManager(null);
	}

	@BeforeEach
	void userFolder(@TempDir Path dir) {
		userDir = dir;
		// Points the user folder at the temporary one, so settings.cfg and the licences folder
		// resolve there.
		System.setProperty(FileSystemService.PROPERTY_USER_DIR, dir.toString());
		// noExit is shared by all tests, so its records are cleared before each one.
		noExit.exits.clear();
		noExit.started.clear();
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Windows are disposed on the event thread, so a test leaves no dialog for the next one to
		// find.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	private void settings(String text) throws IOException {
		Files.writeString(userDir.resolve("settings.cfg"), text);
	}

	private String settings() throws IOException {
		return Files.readString(userDir.resolve("settings.cfg"));
	}

	@Test
	void startsOnOwnLicenceWhenItIsPreferred() throws Exception {
		settings(PREFERRED + "=SolreVex License\n");
		// The 20-second limit keeps a stuck start-up from hanging the test.
		CompletableFuture.runAsync(AltairLicenseDetection::detectLicenseManger, BACKGROUND).get(20, TimeUnit.SECONDS);
		assertTrue(StudioConstraintsManager.isSolreVexLicense());
		assertTrue(noExit.exits.isEmpty());
	}

	@Test
	void withoutChoiceTheWizardOpensAndItsChoiceIsSaved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		CompletableFuture<Void> start = CompletableFuture.runAsync(AltairLicenseDetection::detectLicenseManger, BACKGROUND);
		// The wizard opens because no preferred licence is set.
		JDialog wizard = await(JDialog.class, d -> I18N.getGUIMessage("gui.dialog.select_license.title").equals(d.getTitle()));
		click(button(wizard, "gui.action.select_license.solrevex.label"));
		click(button(wizard, "gui.action.select_license.next.label"));
		start.get(20, TimeUnit.SECONDS);
		assertTrue(settings().contains(PREFERRED + "=SolreVex License"), settings());
		assertTrue(StudioConstraintsManager.isSolreVexLicense());
	}

	@Test
	void anOwnLicenceFileSkipsTheWizard() throws Exception {
		Files.createDirectories(userDir.resolve("licenses/solrevex-studio"));
		Files.writeString(userDir.resolve("licenses/solrevex-studio/studio.lic"), "licence");
		// a settings file longer than the one written back: its other settings stay, nothing of it is left over
		settings("# " + "studio settings, kept by hand ".repeat(5) + "\nsolrevex.altair.license.cores=4\n");
		CompletableFuture.runAsync(AltairLicenseDetection::detectLicenseManger, BACKGROUND).get(20, TimeUnit.SECONDS);
		Properties saved = new Properties();
		saved.load(new StringReader(settings()));
		// Loading as properties compares keys and values only, and the comment line is dropped by
		// the parser. Text left over past the shorter content written back would parse as an extra
		// entry and fail the equality.
		assertEquals(Map.of(PREFERRED, "SolreVex License", "solrevex.altair.license.cores", "4"), saved, settings());
	}

	@Test
	void preferredUnitsAreRefusedAndTheFailureDialogOffersConfigureOrTheOwnLicence() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		settings(PREFERRED + "=Altair Units\n");
		Files.createDirectories(userDir.resolve("licenses"));
		// A manual configuration names a server that always refuses, so start-up fails and shows
		// the error dialog.
		Files.writeString(userDir.resolve("licenses/units-license.properties"), "manual=true\nserver=6200@licences\n");
		CompletableFuture<Void> start = CompletableFuture.runAsync(AltairLicenseDetection::detectLicenseManger, BACKGROUND);
		ExtendedErrorDialog dialog = await(ExtendedErrorDialog.class, d -> true);
		assertTrue(texts(dialog).contains("The licence server 6200@licences refused"), texts(dialog));
		// Looked up but not clicked: button fails the test if the configure choice is missing.
		button(dialog, "gui.action.license.configure_altair.label");
		click(button(dialog, "gui.action.altair_license.prefer_solrevex_license.label"));
		// Choosing the own licence saves it and tries to start a new process, which NoExit records
		// and blocks.
		awaitTrue(() -> !noExit.started.isEmpty());
		assertTrue(settings().contains(PREFERRED + "=SolreVex License"), settings());
		SwingUtilities.invokeLater(dialog::dispose);
		// Once the dialog closes, start-up calls System.exit(0). The blocked exit ends the
		// background task, so get throws with a SecurityException as cause.
		ExecutionException exit = assertThrows(ExecutionException.class, () -> start.get(20, TimeUnit.SECONDS));
		assertTrue(exit.getCause() instanceof SecurityException);
		assertEquals(List.of(0), noExit.exits);
	}

	@Test
	void headlessFallsBackToTheOwnLicenceOrExitsWhenUnitsArePreferred() throws Exception {
		// With no settings file, headless start-up falls back without exiting.
		AltairLicenseDetection.detectLicenseMangerHeadless();
		assertTrue(noExit.exits.isEmpty());

		settings(PREFERRED + "=Altair Units\n");
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures System.err to check the message; the finally block restores it even if the
		// assertion fails.
		System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			assertThrows(SecurityException.class, AltairLicenseDetection::detectLicenseMangerHeadless);
		} finally {
			System.setErr(err);
		}
		// With units preferred and refused, headless start-up exits with status 1 and prints the
		// setting to switch to.
		assertEquals(List.of(1), noExit.exits);
		String message = out.toString(StandardCharsets.UTF_8);
		assertTrue(message.contains("Failed to load Altair Units"), message);
		assertTrue(message.contains(PREFERRED + "=SolreVex License"), message);
	}

	@Test
	void configurationDialogKeepsItsValuesAndShowsTheRefusal() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		CompletableFuture<Boolean> saved = CompletableFuture.supplyAsync(() -> AltairLicenseDetection.showEditLicenseConfig(null),
				BACKGROUND);
		JDialog dialog = await(JDialog.class, d -> I18N.getGUIMessage("gui.dialog.altair_license_config.title").equals(d.getTitle()));
		JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
		// The third tab stays disabled until the manual source is chosen in the two-item combo
		// box.
		assertFalse(tabs.isEnabledAt(2));
		onEdt(() -> find(dialog, JComboBox.class, c -> c.getItemCount() == 2 && c.getItemAt(1)
				.equals(I18N.getGUILabel("altair_license_config.source.manual.label"))).setSelectedIndex(1));
		assertTrue(tabs.isEnabledAt(2));
		onEdt(() -> tabs.setSelectedIndex(2));
		// The server field is found through the label that points at it.
		JTextField server = (JTextField) find(dialog, JLabel.class,
				l -> I18N.getGUILabel("onprem.server.label").equals(l.getText())).getLabelFor();
		onEdt(() -> server.setText("6200@licences"));
		click(button(dialog, "gui.action.altair_license_config.save.label"));
		// Saving tests the server. The refusal text appears while the dialog stays on the same tab
		// with the entered value.
		awaitTrue(() -> texts(dialog).contains("The licence server 6200@licences refused to check units out."));
		assertEquals(2, tabs.getSelectedIndex());
		assertEquals("6200@licences", server.getText());
		SwingUtilities.invokeLater(dialog::dispose);
		// Disposing the dialog makes the call return false, yet the manual settings were already
		// stored, as readLicenseConfig shows.
		assertFalse(saved.get(20, TimeUnit.SECONDS));
		AltairUserLicenseConfig stored = AltairLicenseTools.readLicenseConfig();
		assertTrue(stored.useManualLicenseConfiguration().getValue());
		assertEquals("6200@licences", stored.getLicenseServer().getValue());
	}

	@Test
	void licenceLostRetryAsksAgainAndQuitCloses() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		MainFrame mainFrame = mainFrame();
		AtomicInteger asked = new AtomicInteger();
		// The supplier stands for the reconnect attempt. The first call returns false and the
		// second true, so the first Retry shows the failure and the second closes the dialog while
		// the main frame stays open.
		licenseLostAction().accept(() -> asked.incrementAndGet() > 1);
		JDialog dialog = await(JDialog.class, d -> I18N.getGUIMessage("gui.dialog.altair_license_lost.title").equals(d.getTitle()));
		AbstractButton retry = button(dialog, "gui.action.altair_license_lost.retry.label");
		click(retry);
		awaitTrue(() -> texts(dialog).contains(I18N.getGUILabel("altair_license_lost.reconnect_failed.label")) && retry.isEnabled());
		click(retry);
		awaitTrue(() -> !dialog.isDisplayable());
		assertEquals(2, asked.get());
		assertTrue(mainFrame.isDisplayable());

		licenseLostAction().accept(() -> false);
		// A second lost-licence dialog with the same title, told apart from the first one by
		// identity.
		JDialog lost = await(JDialog.class, d -> d != dialog && d.getTitle().equals(dialog.getTitle()));
		click(button(lost, "gui.action.altair_license_lost.quit.label"));
		// Quit disposes the main frame and exits with status 0.
		awaitTrue(() -> !mainFrame.isDisplayable() && noExit.exits.contains(0));
	}

	@Test
	void reducedCoresAreConfirmedWithOneButton() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The method is private and takes boxed Integer parameters, so it is reached by reflection
		// with exactly these types.
		Method dialogMethod = AltairLicenseDetection.class.getDeclaredMethod("reducedCoreCountDialog", Integer.class, Integer.class);
		dialogMethod.setAccessible(true);
		// 8 cores asked for, 2 checked out.
		dialogMethod.invoke(null, 8, 2);
		ConfirmDialog dialog = await(ConfirmDialog.class, d -> true);
		assertTrue(texts(dialog).contains("Units for 8 cores were asked for, but only 2 could be checked out."), texts(dialog));
		List<AbstractButton> buttons = new ArrayList<>();
		collect(dialog, AbstractButton.class, b -> true, buttons);
		// Collects every button in the dialog to prove there is exactly one.
		assertEquals(1, buttons.size());
		click(buttons.get(0));
		awaitTrue(() -> !dialog.isDisplayable());
	}

	@Test
	void activatedUnitsAreTestedAndOfferConfigurationAndRestart() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		mainFrame();
		// Simulates the preferred-licence setting changing to units.
		new AltairLicenseActivatedListener().informParameterChanged(PREFERRED, "Altair Units");
		JDialog dialog = await(JDialog.class, d -> I18N.getGUIMessage("gui.dialog.altair_license_activate.title").equals(d.getTitle()));
		awaitTrue(() -> texts(dialog).contains(I18N.getGUILabel("altair_license_activate.failure.label")));
		click(button(dialog, "gui.action.license.configure_altair.label"));
		JDialog config = await(JDialog.class, d -> I18N.getGUIMessage("gui.dialog.altair_license_config.title").equals(d.getTitle()));
		SwingUtilities.invokeLater(config::dispose);
		JDialog restart = await(JDialog.class, d -> I18N.getGUIMessage("gui.dialog.confirm.settings_changed.restart.title").equals(d.getTitle()));
		// Answering No to the restart leaves no exit and no process start.
		click(find(restart, AbstractButton.class, b -> UIManager.getString("OptionPane.noButtonText").equals(b.getText())));
		awaitTrue(() -> !restart.isDisplayable());
		assertTrue(noExit.exits.isEmpty());
		assertTrue(noExit.started.isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static Consumer<BooleanSupplier> licenseLostAction() throws Exception {
		Method actionMethod = AltairLicenseDetection.class.getDeclaredMethod("licenseLostAction");
		actionMethod.setAccessible(true);
		// The private factory is called by reflection; its result is cast to the consumer type the
		// tests feed suppliers into.
		return (Consumer<BooleanSupplier>) actionMethod.invoke(null);
	}

	private static MainFrame mainFrame() throws Exception {
		MainFrame[] mainFrame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			// The frame is created on the event thread; the one-element array carries it out of
			// the lambda.
			mainFrame[0] = new MainFrame();
			mainFrame[0].setVisible(true);
		});
		SolreVexGUI.setMainFrame(mainFrame[0]);
		return mainFrame[0];
	}

	private static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Clicks later on the event thread, as the click may open a modal dialog. */
	private static void click(AbstractButton button) {
		// invokeAndWait would block the test until such a modal dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void awaitTrue(Supplier<Boolean> condition) throws InterruptedException {
		// 400 tries, 50 milliseconds apart, give about 20 seconds before the test fails.
		for (int i = 0; i < 400; i++) {
			if (condition.get()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static <T extends Window> T await(Class<T> type, Predicate<T> test) throws InterruptedException {
		List<T> found = new ArrayList<>();
		awaitTrue(() -> {
			for (Window window : Window.getWindows()) {
				// isShowing skips hidden and disposed windows, so a disposed dialog with the same
				// title is not picked.
				if (type.isInstance(window) && window.isShowing() && test.test(type.cast(window))) {
					found.add(type.cast(window));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	private static AbstractButton button(Container container, String labelKey) {
		return find(container, AbstractButton.class, b -> I18N.getGUIMessage(labelKey).equals(b.getText()));
	}

	private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		List<T> found = new ArrayList<>();
		collect(container, type, test, found);
		if (found.isEmpty()) {
			// The failure message lists the container's texts to show what was on screen.
			fail("no " + type.getSimpleName() + " in " + texts(container));
		}
		return found.get(0);
	}

	private static <T extends Component> void collect(Container container, Class<T> type, Predicate<T> test, List<T> found) {
		// Depth first, each component before its children, so find returns the first match in that
		// order.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				collect((Container) component, type, test, found);
			}
		}
	}

	/** The texts of the labels and text areas shown in the container. */
	private static String texts(Container container) {
		StringBuilder texts = new StringBuilder();
		for (Component component : container.getComponents()) {
			// Labels count only when visible, while text components count regardless.
			if (component instanceof JLabel && component.isVisible()) {
				texts.append(((JLabel) component).getText()).append('\n');
			} else if (component instanceof javax.swing.text.JTextComponent) {
				texts.append(((javax.swing.text.JTextComponent) component).getText()).append('\n');
			}
			if (component instanceof Container) {
				texts.append(texts((Container) component));
			}
		}
		return texts.toString();
	}
}
