/*
 * Tests the recommender plug-in's Swing parts against a local recommender service started once for
 * the class. A recursive search over component trees finds labels, panels and buttons, a helper
 * opens the first-use dialog and presses one of its buttons, and another reads the settings file
 * back from disk. Windows are built on the event thread through invokeAndWaitWithResult, and each
 * main frame is disposed there at the end of its test.
 */
package com.solrevex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solrevex.PluginInitRecommender;
import com.solrevex.Process;
import com.solrevex.gui.model.RecommendationModel;
import com.solrevex.gui.model.RecommendationModelTest;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.components.LinkLocalButton;
import com.solrevex.net.LocalRecommenderService;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.ParameterService;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plug-in's GUI behind its integrity check; it needs a display. */
class RecommenderGuiTest {

	@BeforeAll
	static void startService() {
		// In @BeforeAll the assumption skips every test in the class on a headless machine, before
		// the service is started.
		assumeFalse(GraphicsEnvironment.isHeadless());
		LocalRecommenderService.start();
	}

	/**
	 * Depth first, with a component listed before its descendants; the container passed in is not
	 * itself tested.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

	/** As initGui: the viewer goes into the process panel; the free licence gets the join prompt. */
	@Test
	void viewerSitsInTheProcessPanelAndAsksStarterLicencesToJoinInsteadOfRecommending() throws Exception {
		MainFrame mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
		// The viewer attaches to the dockable registered under the key "process_panel".
		Dockable processDockable = mainFrame.getDockingDesktop().getContext().getDockableByKey("process_panel");
		RecommendationModel model = RecommendationModelTest.activatedModel();
		RecommendationViewer viewer = SwingTools.invokeAndWaitWithResult(() -> new RecommendationViewer(model, processDockable));
		// Links the viewer's model to the frame's process events, so that setProcess below starts
		// a fetch.
		mainFrame.addExtendedProcessEditor(viewer.getModel().getProcessEditor());
		// The viewer must sit directly in the process panel's component.
		assertSame(processDockable.getComponent(), viewer.getParent());

		// A non-empty answer shows the service was reached, yet the viewer is still expected to
		// show the join prompt instead of recommendations.
		RecommendationModelTest.awaitAnswer(model, () -> mainFrame.setProcess(new Process()));
		assertFalse(model.getOperatorRecommendations().isEmpty());
		// the viewer hears the model after the test does, then updates on the event thread
		for (int tries = 0; tries < 50 && find(viewer, JLabel.class).stream()
				.noneMatch(label -> label.getText().contains("recommendations.no_member")); tries++) {
			// Sleeps, then runs an empty task on the event thread so the viewer's queued update is
			// done before the next check; 50 tries give about 5 seconds.
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {});
		}
		assertTrue(viewer.isVisible());
		// No recommendation panel may be shown while the join prompt is shown.
		assertTrue(find(viewer, RecommendationPanel.class).isEmpty());
		assertTrue(find(viewer, JLabel.class).stream().anyMatch(label -> label.getText().contains("recommendations.no_member")));
		SwingUtilities.invokeAndWait(mainFrame::dispose);
	}

	/** A viewer that starts collapsed in a short process panel shows no separator line below its header. */
	@Test
	void viewerStartingCollapsedDrawsItsHeaderCollapsed() throws Exception {
		MainFrame mainFrame = SwingTools.invokeAndWaitWithResult(MainFrame::new);
		Dockable processDockable = mainFrame.getDockingDesktop().getContext().getDockableByKey("process_panel");
		// The size is set before the viewer is built, so the viewer finds a short panel and starts
		// collapsed.
		processDockable.getComponent().setPreferredSize(new Dimension(400, 200));
		// A fresh model, neither enabled nor initialized, is enough, since only the header drawing
		// is checked.
		RecommendationViewer viewer = SwingTools.invokeAndWaitWithResult(() -> new RecommendationViewer(new RecommendationModel(), processDockable));
		// The separator line would be a MatteBorder, so no panel in the viewer may carry one.
		assertTrue(find(viewer, JPanel.class).stream().noneMatch(panel -> panel.getBorder() instanceof MatteBorder));
		SwingUtilities.invokeAndWait(mainFrame::dispose);
	}

	/** Opens the first-use dialog, presses its activate or (link) don't-activate button and waits until it is closed. */
	private static void answerInitialDialog(boolean link) throws Exception {
		// invokeLater leaves the test thread free to find and press the dialog's buttons, even if
		// showing the dialog blocks the event thread's caller.
		SwingUtilities.invokeLater(InitialDialog::new);
		JDialog dialog = null;
		// Polls up to 100 times at 100 ms for any showing JDialog; if several are showing, the
		// last one found is taken.
		for (int tries = 0; dialog == null && tries < 100; tries++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog = (JDialog) window;
				}
			}
		}
		// Comparing the instanceof result with link picks the first LinkLocalButton when link is
		// true (don't activate), else the first other button (activate).
		AbstractButton button = find(dialog.getContentPane(), AbstractButton.class).stream()
				.filter(candidate -> candidate instanceof LinkLocalButton == link).findFirst().get();
		SwingUtilities.invokeAndWait(button::doClick);
		// The empty task runs after any events the click queued, so the dialog has had time to
		// close before the check.
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(dialog.isShowing());
	}

	private static Properties savedSettings() throws Exception {
		Properties saved = new Properties();
		// Reads the settings file itself rather than the in-memory values, so the test proves the
		// answer was written to disk.
		try (InputStream in = Files.newInputStream(FileSystemService.getUserConfigFile(ParameterService.SETTINGS_FILE).toPath())) {
			saved.load(in);
		}
		return saved;
	}

	@Test
	void initialDialogActivatesOrDeclinesAndSavesTheAnswer() throws Exception {
		answerInitialDialog(false);
		// Activating saves both flags as "true".
		assertEquals("true", savedSettings().getProperty(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS));
		assertEquals("true", savedSettings().getProperty(PluginInitRecommender.PROPERTY_INITIALIZED));

		answerInitialDialog(true);
		// Declining sets enabled to "false" in the live parameters as well as in the file, while
		// initialized is still saved as "true".
		assertEquals("false", ParameterService.getParameterValue(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS));
		assertEquals("false", savedSettings().getProperty(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS));
		assertEquals("true", savedSettings().getProperty(PluginInitRecommender.PROPERTY_INITIALIZED));
	}
}
