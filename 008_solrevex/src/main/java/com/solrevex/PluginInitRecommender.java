/*
 * Registers the recommender's settings, builds the recommendation model and viewer on the process
 * panel, downloads parameter statistics in the background, and keeps the model in step with later
 * setting changes. initPlugin must run before initGui, which reads the enable and initialized
 * settings, and the listener from initPluginManager only touches the model once initGui has
 * created it. The model and the downloaded frequencies are shared static state: the frequencies
 * stay null until the download thread finishes, and stay null if it fails. The colors are public
 * for other components, such as the confidence label of each recommendation panel.
 */
package com.solrevex;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.ParameterStatisticsDecorator;
import com.solrevex.gui.SolreVexGUI;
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
   * Keys under which the settings are stored in ParameterService; the change listener compares
   * incoming keys against them.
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
   * Choices for the confidence display setting; the registered default index 1 selects "absolute".
   */
  private static final String[] CONFIDENCE_DISPLAY = new String[] {"relative", "absolute"};
  /**
   * Index of "relative" in CONFIDENCE_DISPLAY; only an exact match with that string switches the
   * frequency panels to relative display.
   */
  private static final int CONFIDENCE_RELATIVE_INDEX = 0;

  /**
   * Null until initGui finds the process panel, and stays null if that panel is missing.
   */
  private static RecommendationModel model;
  /**
   * Set by the background download in initFinalChecks; readers must allow null before the download
   * ends or after it fails.
   */
  public static Map<OperatorParameter, Map<String, Double>> parameterValueFrequencies;

  public static void initPlugin() {
    // The initialized flag is marked hidden and defaults to false, as does the enable setting.
    ParameterTypeBoolean initialized = new ParameterTypeBoolean(PROPERTY_INITIALIZED, "Has the extension been initialized?", false);
    initialized.setHidden(true);
    ParameterService.registerParameter(initialized);
    ParameterService.registerParameter(new ParameterTypeBoolean(PROPERTY_ENABLE_RECOMMENDATIONS, "Enable recommendations when building processes?", false));
    ParameterService.registerParameter(new ParameterTypeCategory(PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY, "Select how to visualize parameter recommendation confidence. "
        + "You can switch between absolute or relative to the highest confidence.", CONFIDENCE_DISPLAY, 1));
    // Both thresholds accept fractions between 0 and 1 with a default of 0.2.
    ParameterService.registerParameter(new ParameterTypeDouble(PROPERTY_PARAMETER_RECOMMENDATION_THRESHOLD,
        "Show parameter recommendation when more than this fraction of users changed the default.", 0, 1, 0.2));
    ParameterService.registerParameter(new ParameterTypeDouble(PROPERTY_PARAMETER_HIGHLIGHT_THRESHOLD,
        "Highlight parameter recommendation when more than this fraction of users changed the default.", 0, 1, 0.2));
  }
    
  public static void initGui(final MainFrame mainFrame) {
    // Without the process panel dockable, no model or viewer is built and only a warning is
    // logged.
    Dockable processDockable = mainFrame.getDockingDesktop().getContext().getDockableByKey("process_panel");
    if (processDockable != null) {
    	// The model is only created when the process panel exists, so the listener from
    	// initPluginManager checks it for null.
    	model = new RecommendationModel();
    	// Settings are read as strings; any value other than "true", ignoring case, parses as
    	// false, and so does null.
    	Boolean enableRecommendations = Boolean.parseBoolean(ParameterService.getParameterValue(PROPERTY_ENABLE_RECOMMENDATIONS));
    	Boolean initialized = Boolean.parseBoolean(ParameterService.getParameterValue(PROPERTY_INITIALIZED));
    	model.setInitialized(initialized);
    	model.setEnabled(enableRecommendations);
    	RecommendationViewer viewer = new RecommendationViewer(model, processDockable);
        mainFrame.addExtendedProcessEditor(viewer.getModel().getProcessEditor());
        mainFrame.getPerspectiveController().getModel().addPerspectiveChangeListener(viewer.getModel().getPerspectiveChangeListener());
        RecommendationViewer.startProcessResizeTimer(viewer, 1000);
    } else
      LogService.getRoot().log(Level.WARNING, "Could not find Operator view, cannot display operator recommendations!");
    // The statistics decorator is added to the property panel even when the process panel is
    // missing.
    mainFrame.getPropertyPanel().addPropertyEditorDecorator(new ParameterStatisticsDecorator());
  }

  public static void initFinalChecks() {
	  // The download runs on a ProgressThread so the caller does not wait; IO and runtime failures
	  // are only logged and leave parameterValueFrequencies unchanged.
	  ProgressThread statisticsDownloadThread = new ProgressThread("download_statistics") {
		     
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
	  // Reacts to single setting changes; saving needs no action.
	  ParameterService.registerParameterChangeListener(new ParameterChangeListener() {
			
			@Override
			public void informParameterSaved() {}
			
			@Override
			public void informParameterChanged(String key, String value) {
				// Enabling also fetches recommendations at once, while disabling only updates the
				// model; in both cases the resize timer is started again with the main frame and
				// 100.
				if (PROPERTY_ENABLE_RECOMMENDATIONS.equals(key) && model != null){
					Boolean enabled = Boolean.parseBoolean(value);
					model.setEnabled(Boolean.parseBoolean(value));
					if (enabled){
						model.fetchRecommendations();
					}
		    		RecommendationViewer.startProcessResizeTimer(SolreVexGUI.getMainFrame(), 100);
				} else if (PROPERTY_INITIALIZED.equals(key) && model != null){
					Boolean initialized = Boolean.parseBoolean(value);
					model.setInitialized(initialized);
				} else if (PROPERTY_CONFIDENCE_PARAMETERS_DISPLAY.equals(key)){
					if (CONFIDENCE_DISPLAY[CONFIDENCE_RELATIVE_INDEX].equals(value)){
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

	/**
	 * Always answers false.
	 */
	public static Boolean showAboutBox() {
		return false;
	}


    
}
