/*
 * Registers the recommender's user settings, attaches the recommendation views to the main window,
 * downloads parameter usage statistics in the background and reacts to later setting changes.
 * initPlugin registers the preferences. initGui creates the shared model only when the operator
 * view is found. The listener from initPluginManager pushes changes of those preferences into that
 * model and into the panels' static visualization flags. initFinalChecks fills the static
 * frequency map on a separate thread, and CategoricalRecommendationPanel reads that map, so it
 * stays null until the download succeeds.
 */
package com.solrevex;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.ParameterStatisticsDecorator;
import com.solrevex.gui.RecommendationPanel;
import com.solrevex.gui.RecommendationViewer;
import com.solrevex.gui.ValueFrequencyPanel;
import com.solrevex.gui.model.RecommendationModel;
import com.solrevex.gui.tools.ProgressThread;
import com.solrevex.net.OperatorParameter;
import com.solrevex.net.ParameterStatisticsDownloader;
import com.solrevex.parameter.ParameterTypeBoolean;
import com.solrevex.parameter.ParameterTypeCategory;
import com.solrevex.parameter.ParameterTypeDouble;
import com.solrevex.tools.LogService;
import com.solrevex.tools.ParameterService;
import com.solrevex.tools.parameter.ParameterChangeListener;
import com.vlsolutions.swing.docking.Dockable;

import java.awt.Color;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

public class PluginInitRecommender {

    /**
     * Hidden flag that records whether the user has answered the activation dialog; both buttons
     * of InitialDialog set it to true.
     */
    public static final String PROPERTY_INITIALIZED = "solrevex.recommender.initialized_6_5";
    public static final String PROPERTY_ENABLE_RECOMMENDATIONS = "solrevex.recommender.enable_recommendations_6_5";
    public static final String PROPERTY_CONFIDENCE_OPERATORS_DISPLAY = "solrevex.recommender.confidence";

    public static final String PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY = "solrevex.recommender.parameter.confidence";
    public static final String PROPERTY_PARAMETER_RECOMMENDATION_THRESHOLD = "solrevex.recommender.parameter.threshold";

    public static final String PROPERTY_PARAMETER_HIGHLIGHT_THRESHOLD = "solrevex.recommender.highlight.threshold";

    public static final Color BAR_GREEN = new Color(89, 177, 79);
    public static final Color BAR_GREEN_HOVERED = new Color(68, 135, 61);
    public static final Color BAR_GRAY = new Color(152, 165, 166);
    public static final Color BAR_GRAY_HOVERED = BAR_GRAY.darker();


    /**
     * Choices shared by both confidence display settings. The listener compares incoming values
     * with the entry at CONFIDENCE_RELATIVE_INDEX, so reordering this array changes what stored
     * settings mean.
     */
    private static final String[] CONFIDENCE_DISPLAY = new String[] { "relative", "absolute"};
    private static final int CONFIDENCE_RELATIVE_INDEX = 0;

    /**
     * Set only by initGui when the operator view exists and null otherwise, which is why the
     * listener checks it before the enable and initialized branches.
     */
    private static RecommendationModel model;

    /**
     * Keyed by operator key plus parameter key, each inner map gives a value string's share of
     * users as a fraction, which the panels turn into a percentage. It is written from the
     * download thread and stays null before the download succeeds or after it fails.
     */
    public static Map<OperatorParameter, Map<String, Double>> parameterValueFrequencies;

    public static void initPlugin() {

        //register parameter so that we can select whether we want to display recommendations or not
        ParameterTypeBoolean initialized = new ParameterTypeBoolean(PROPERTY_INITIALIZED, "Has the extension been initialized?", false);
        initialized.setHidden(true);
        ParameterService.registerParameter(initialized);
        ParameterService.registerParameter(new ParameterTypeBoolean(PROPERTY_ENABLE_RECOMMENDATIONS, "Enable recommendations when building processes?", false));

        // The operator display defaults to index 0, which is "relative".
        ParameterService.registerParameter(new ParameterTypeCategory(PROPERTY_CONFIDENCE_OPERATORS_DISPLAY, "Select how to visualize operator recommendation confidence. " +
                "You can switch between absolute or relative to the highest confidence.", CONFIDENCE_DISPLAY, CONFIDENCE_RELATIVE_INDEX));

        // The parameter display defaults to index 1, which is "absolute".
        ParameterService.registerParameter(new ParameterTypeCategory(PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY, "Select how to visualize parameter recommendation confidence. " +
                "You can switch between absolute or relative to the highest confidence.", CONFIDENCE_DISPLAY, 1));

        ParameterService.registerParameter(new ParameterTypeDouble(PROPERTY_PARAMETER_RECOMMENDATION_THRESHOLD, "Show parameter recommendation when more than this fraction of users changed the default.", 0d, 1d, 0.2d));
        // CategoricalRecommendationPanel grays out its popup when the default value is the top
        // choice with a share above 1 minus this value. With the default 0.2, that means kept by
        // more than 80% of users.
        ParameterService.registerParameter(new ParameterTypeDouble(PROPERTY_PARAMETER_HIGHLIGHT_THRESHOLD, "Highlight parameter recommendation when more than this fraction of users changed the default.", 0d, 1d, 0.2d));
    }

    public static void initGui(final MainFrame mainFrame) {

        // Looks up the operator view by its docking key. Without it, no model or viewer is built
        // and only the statistics decorator is added.
        Dockable operatorDockable = mainFrame.getDockingDesktop().getContext().getDockableByKey("new_operator");

        if(operatorDockable != null) {

            model = new RecommendationModel();

            // Stored settings arrive as strings, and parseBoolean yields false for anything but
            // "true" in any case, including null.
            final Boolean enableRecommendations = Boolean.parseBoolean(ParameterService.getParameterValue(PluginInitRecommender.PROPERTY_ENABLE_RECOMMENDATIONS));
            final Boolean initialized = Boolean.parseBoolean(ParameterService.getParameterValue(PluginInitRecommender.PROPERTY_INITIALIZED));

            // Collect properties of the SolreVex Studio session
            model.setInitialized(initialized);
            model.setEnabled(enableRecommendations);
            final RecommendationViewer viewer = new RecommendationViewer(model, operatorDockable);
            mainFrame.addExtendedProcessEditor(viewer.getModel().getProcessEditor());
            mainFrame.getPerspectives().addPerspectiveChangeListener(viewer.getModel().getPerspectiveChangeListener());
        } else {
            LogService.getRoot().log(Level.WARNING, "Could not find Operator view, cannot display operator recommendations!");
        }

        // Added whether or not the operator view was found, so parameter statistics are shown even
        // without operator recommendations.
        mainFrame.getPropertyPanel().addPropertyEditorDecorator(new ParameterStatisticsDecorator());

    }

    public static void initFinalChecks() {
        // The download runs on its own thread, so this method returns at once and the map fills in
        // later.
        ProgressThread statisticsDownloadThread = new ProgressThread("download_statistics") { //$NON-NLS-1$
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
            public void informParameterSaved() { }

            @Override
            public void informParameterChanged(String key, String value) {
                // Enabling asks the model to fetch recommendations right away, while disabling
                // only clears the flag.
                if(PROPERTY_ENABLE_RECOMMENDATIONS.equals(key) && model != null) {
                    Boolean enabled = Boolean.parseBoolean(value);
                    model.setEnabled(Boolean.parseBoolean(value));
                    if(enabled) {
                        model.fetchRecommendations();
                    }
                }
                else if (PROPERTY_INITIALIZED.equals(key) && model != null) {
                    Boolean initialized = Boolean.parseBoolean(value);
                    model.setInitialized(initialized);
                } else if(PROPERTY_CONFIDENCE_OPERATORS_DISPLAY.equals(key)) {
                    // Any value other than "relative", including null, switches to absolute bars.
                    if(CONFIDENCE_DISPLAY[CONFIDENCE_RELATIVE_INDEX].equals(value)) {
                        RecommendationPanel.setRelativeVisualization(true);
                    } else {
                        RecommendationPanel.setRelativeVisualization(false);
                    }
                } else if (PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY.equals(key)) {
                    if (CONFIDENCE_DISPLAY[CONFIDENCE_RELATIVE_INDEX].equals(value)) {
                        ValueFrequencyPanel.setRelativeVisualization(true);
                    } else {
                        ValueFrequencyPanel.setRelativeVisualization(false);
                    }
                }
            }
        });
    }

    public static void initPluginTests() {}

    public static Boolean showAboutBox() {
        return false;
    }

}
