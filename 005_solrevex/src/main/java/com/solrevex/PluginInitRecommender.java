/*
 * Registers the recommender's settings, wires a recommendation viewer and a parameter-statistics
 * decorator into the main frame, downloads parameter statistics in the background and reacts to
 * later setting changes. Two pieces of static state are shared. The model exists only after
 * initGui finds the process view. The statistics map is filled by the download thread in
 * initFinalChecks and read by ParameterStatisticsDecorator. initGui reads the settings that
 * initPlugin registers, and the change listener from initPluginManager ignores model-related keys
 * until initGui has created the model.
 */
package com.solrevex;

import com.solrevex.extension.professional.PluginInitProfessional;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.ParameterStatisticsDecorator;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.RecommendationViewer;
import com.solrevex.gui.ValueFrequencyPanel;
import com.solrevex.gui.model.RecommendationModel;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.license.LicenseManagerRegistry;
import com.solrevex.license.verification.JarVerifier;
import com.solrevex.net.OperatorParameter;
import com.solrevex.net.ParameterStatisticsDownloader;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.settings.Telemetry;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.parameter.ParameterChangeListener;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.Color;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.logging.Level;

public class PluginInitRecommender {

	/**
	 * Keys of the settings registered in initPlugin; the change listener in initPluginManager
	 * dispatches on these same strings.
	 */
	public static final String PROPERTY_INITIALIZED = "solrevex.recommender.initialized_6_5";
	public static final String PROPERTY_ENABLE_RECOMMENDATIONS = "solrevex.recommender.enable_recommendations_6_5";
	public static final String PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY = "solrevex.recommender.parameter.confidence";
	public static final String PROPERTY_PARAMETER_RECOMMENDATION_THRESHOLD = "solrevex.recommender.parameter.threshold";
	public static final String PROPERTY_PARAMETER_HIGHLIGHT_THRESHOLD = "solrevex.recommender.highlight.threshold";

	public static final Color BAR_GREEN = new Color(89, 177, 79);
	public static final Color BAR_GREEN_HOVERED = new Color(68, 135, 61);
	public static final Color BAR_GRAY = new Color(152, 165, 166);
	public static final Color BAR_GRAY_HOVERED = BAR_GRAY.darker();

	/**
	 * Options of the confidence display setting: index 0 is matched by the change listener to
	 * select relative bars, and initPlugin makes index 1 the default.
	 */
	private static final String[] CONFIDENCE_DISPLAY = { "relative", "absolute"};
	private static final int CONFIDENCE_RELATIVE_INDEX = 0;

	/**
	 * Set only by initGui when the process view exists; otherwise it stays null, which is why the
	 * change listener checks it before each use.
	 */
	private static RecommendationModel model;

	static {
		// Runs once, before any member of this class is used; a GeneralSecurityException from the
		// check is rethrown unchecked, so class initialization fails and no method here can run.
		try {
			JarVerifier.verify(LicenseManagerRegistry.INSTANCE.get().getClass(), SolreVex.class,
					PluginInitProfessional.class, PluginInitRecommender.class);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parameter values for operator parameters
	 */
	public static Map<OperatorParameter, Map<String, Double>> parameterValueFrequencies;

	/**
	 * Defaults: hidden initialized flag false, recommendations off, confidence shown as absolute,
	 * and both thresholds 0.2 within the range 0 to 1.
	 */
	public static void initPlugin() {

		ParameterTypeBoolean initialized = new ParameterTypeBoolean(PROPERTY_INITIALIZED, "Has the extension been initialized?",
				false);
		// Hidden because the initial dialog sets this flag, not the user.
		initialized.setHidden(true);
		ParameterService.registerParameter(initialized);

		ParameterService.registerParameter(new ParameterTypeBoolean(PROPERTY_ENABLE_RECOMMENDATIONS, "Enable recommendations when building processes?", false));

		ParameterService.registerParameter(new ParameterTypeCategory(PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY, "Select how to visualize parameter recommendation confidence. You can switch between absolute or relative to the highest confidence.",
				CONFIDENCE_DISPLAY, 1));

		ParameterService.registerParameter(
				new ParameterTypeDouble(PROPERTY_PARAMETER_RECOMMENDATION_THRESHOLD, "Show parameter recommendation when more than this fraction of users changed the default.", 0.0, 1.0, 0.2));

		ParameterService.registerParameter(
				new ParameterTypeDouble(PROPERTY_PARAMETER_HIGHLIGHT_THRESHOLD, "Highlight parameter recommendation when more than this fraction of users changed the default.", 0.0, 1.0, 0.2));
	}

	public static void initGui(MainFrame mainFrame) {
		// Without the process panel no model or viewer is created, but the decorator is still
		// added below.
		Dockable processDockable = mainFrame.getDockingDesktop().getContext().getDockableByKey("process_panel");
		if (processDockable != null) {
			model = new RecommendationModel();

			// parseBoolean yields false for null or any text other than "true" in any case, so a
			// missing value counts as not initialized.
			model.setInitialized(Boolean.parseBoolean(ParameterService.getParameterValue(PROPERTY_INITIALIZED)));
			model.setEnabled(isEnabled());

			// add operator view
			RecommendationViewer viewer = new RecommendationViewer(model, processDockable);

			mainFrame.addExtendedProcessEditor(viewer.getModel().getProcessEditor());
			mainFrame.getPerspectiveController().getModel().addPerspectiveChangeListener(viewer.getModel().getPerspectiveChangeListener());

			RecommendationViewer.startProcessResizeTimer(viewer, 1000);
		} else {
			LogService.getRoot().log(Level.WARNING, "Could not find Operator view, cannot display operator recommendations!");
		}

		// Added in both branches; the decorator itself decides per parameter through isEnabled and
		// the downloaded statistics.
		mainFrame.getPropertyPanel().addPropertyEditorDecorator(new ParameterStatisticsDecorator());
	}

	public static boolean isEnabled() {
		// True only when the stored setting is "true" and the telemetry category is not denied.
		return Boolean.parseBoolean(ParameterService.getParameterValue(PROPERTY_ENABLE_RECOMMENDATIONS)) && !Telemetry.WISDOM_OF_CROWDS.isDenied();
	}

	/**
	 * parameterValueFrequencies stays null until the download finishes; on IOException or
	 * RuntimeException it keeps its previous value and only a warning is logged, and the decorator
	 * treats null as no statistics.
	 */
	public static void initFinalChecks() {
		ProgressThread statisticsDownloadThread = new ProgressThread("download_statistics") {
			@Override
			public void run() {
				try {
					parameterValueFrequencies = ParameterStatisticsDownloader.INSTANCE.getParameterStatistics();
				} catch (IOException | RuntimeException e) {
					LogService.getRoot().log(Level.WARNING, "Parameter statistics download failed.", e);
				}
			}
		};
		statisticsDownloadThread.start();

	}

	public static void initPluginManager() {
		ParameterService.registerParameterChangeListener(new ParameterChangeListener() {

			@Override
			public void informParameterSaved() {
			}

			@Override
			public void informParameterChanged(String key, String value) {
				if (PROPERTY_ENABLE_RECOMMENDATIONS.equals(key)) {
					// refresh recommendation enabled model and fetch if enabled
					Boolean enabled = Boolean.parseBoolean(value) && !Telemetry.WISDOM_OF_CROWDS.isDenied();

					// A change arriving before initGui, or when the process view was missing,
					// returns here and skips the resize timer too.
					if (model == null) {
						return;
					}
					model.setEnabled(enabled);

					// Recommendations are fetched only when switching on; switching off only
					// updates the flag.
					if (enabled) {
						model.fetchRecommendations();
					}

					//trigger recalculation of split position
					RecommendationViewer.startProcessResizeTimer(SolreVexGUI.getMainFrame(), 100);
				} else if (PROPERTY_INITIALIZED.equals(key)) {
					Boolean initialized = Boolean.parseBoolean(value);
					if (model != null) {
						model.setInitialized(initialized);
					}
				} else if (PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY.equals(key)) {
					// Only the exact text of option 0 selects relative bars; any other value,
					// including null, selects absolute.
					if (CONFIDENCE_DISPLAY[CONFIDENCE_RELATIVE_INDEX].equals(value)) {
						ValueFrequencyPanel.setRelativeVisualization(true);
					} else {
						ValueFrequencyPanel.setRelativeVisualization(false);
					}
				}
			}
		});
	}

	public static void initPluginTests() {

	}

	public static Boolean showAboutBox() {
		return false;
	}
}
