package com.solrevex.extension.modelsimulator.modelwizard;

import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.tools.LogService;
import com.solrevex.tools.RMUrlHandler;
import com.solrevex.tools.Tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

/**
 * This {@link JPanel} enhances the step view with a help view.
 */
public class HelpViewPanel extends JPanel {

	/** default serial */
	private static final long serialVersionUID = -5751991547600815297L;

	/** the prefix for help content resources*/
	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/wizard_help/";

	/** the constant representing the help for the select data step */
	public static final String SELECT_DATA_RESOURCE = "select_data.html";

	/** the constant representing the help for the select task step */
	public static final String SELECT_TASK_RESOURCE = "select_task.html";

	/** the constant representing the help for the target preparation step in regression*/
	public static final String PREPARE_TARGET_REGRESSION_RESOURCE = "prep_target_regression.html";

	/** the constant representing the help for the target preparation step in classification*/
	public static final String PREPARE_TARGET_CLASSIFICATION_RESOURCE = "prep_target_classification.html";

	/** the constant representing the help for the input selection step*/
	public static final String SELECT_INPUTS_RESOURCE = "select_inputs.html";

	/** the constant representing the help for the model type selection step in regression*/
	public static final String MODEL_TYPES_REGRESSION_RESOURCE = "model_types_regression.html";

	/** the constant representing the help for the model type selection step in classification*/
	public static final String MODEL_TYPES_CLASSIFICATION_RESOURCE = "model_types_classification.html";

	/** the constant representing the help for the clustering type selection step*/
	public static final String MODEL_TYPES_CLUSTERING_RESOURCE = "model_types_clustering.html";
	/**
	 * the constant representing the help for the outlier detection type selection step
	 */
	public static final String MODEL_TYPES_OUTLIERS_RESOURCE = "model_types_outliers.html";

	/** the constant representing the help for the results step in regression*/
	public static final String RESULTS_REGRESSION_RESOURCE = "results_regression.html";

	/** the constant representing the help for the results step in classification*/
	public static final String RESULTS_CLASSIFICATION_RESOURCE = "results_classification.html";

	/** the constant representing the help for the clustering results step*/
	public static final String RESULTS_CLUSTERING_RESOURCE = "results_clustering.html";
	/** the constant representing the help for the outliers results step*/
	public static final String RESULTS_OUTLIERS_RESOURCE = "results_outliers.html";

	/**
	 * the editor pane for the help text
	 *
	 */
	private final JEditorPane editor = new JEditorPane("text/html", "<html>-</html>");

	/**
	 * the constructor
	 *
	 */
	public HelpViewPanel() {
		setLayout(new BorderLayout());
		// Help is read-only. Links still react through the hyperlink listener below.
		editor.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		// The kit's stylesheet is replaced by the shared one, which gives resources the default
		// header styles.
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		editor.setEditorKit(hed);
		// The editor takes the panel background so the help text blends into the step view.
		editor.setBackground(this.getBackground());
		editor.setContentType("text/html");

		// Only clicks (ACTIVATED) are handled; hover events are ignored. The raw link description
		// goes to RMUrlHandler.
		editor.addHyperlinkListener(e -> {
			if(e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
				RMUrlHandler.handleUrl(e.getDescription());
			}
		});

	    ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(editor);
	    // Minimum and preferred size are equal, so the help area starts at and never shrinks below
	    // 300 x 100.
	    scrollPane.setMinimumSize(new Dimension(300, 100));
	    scrollPane.setPreferredSize(new Dimension(300, 100));
	    scrollPane.setBorder(null);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * sets the help text to the given resource. Notice that a resource is not allowed to contain
	 * styles but can use the default header styles.
	 *
	 * @param textResource
	 *            the name of the help resource
	 */
	void setStep(String textResource) {
		// textResource is resolved under RESOURCE_PREFIX with this class's loader. It is meant to
		// be one of the constants above.
		URL resourceURL = Tools.getResource(getClass().getClassLoader(), RESOURCE_PREFIX, textResource);
		try {
			// A missing or unreadable resource is only logged, and the previously shown text
			// remains.
			editor.setPage(resourceURL);
		} catch (IOException e) {
			LogService.getRoot().log(Level.SEVERE, "Cannot read the help text for " + textResource, e);
		}
	}

}
