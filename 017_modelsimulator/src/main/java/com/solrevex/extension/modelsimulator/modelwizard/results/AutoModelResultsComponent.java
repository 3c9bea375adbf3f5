/*
 * Builds the panel that sums up one Auto Model result object: an HTML summary at the top and a
 * button below it that reopens the full results. The summary shows the same fields as
 * AutoModelResults.toString, marked up as HTML, and its text is built once when the panel is
 * constructed. The button's action turns the results location into a repository folder location.
 * It then switches to the model wizard perspective and hands the folder to the wizard panel,
 * unless the wizard is already on its results step.
 */
package com.solrevex.extension.modelsimulator.modelwizard.results;

import com.solrevex.extension.modelsimulator.PerspectiveManager;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardPanel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.tools.StylesheetProvider;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.gui.tools.ExtendedHTMLEditorKit;
import com.solrevex.gui.tools.ExtendedJScrollPane;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.RepositoryLocationType;
import com.solrevex.tools.LogService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows an overview over the Auto Model results in the results view.
 *
 */
class AutoModelResultsComponent extends JPanel {

	private static final long serialVersionUID = -5082987025254267169L;

	AutoModelResultsComponent(AutoModelResults autoModelResults) {
		initGUI(autoModelResults);
	}

	private void initGUI(AutoModelResults autoModelResults) {
		setBackground(Color.WHITE);
		setLayout(new BorderLayout());

		// The placeholder text "<html>-</html>" is replaced once the summary has been built.
		JEditorPane editor = new JEditorPane("text/html", "<html>-</html>");
		editor.setEditable(false);
		ExtendedHTMLEditorKit hed = new ExtendedHTMLEditorKit();
		// The stylesheet is run through StylesheetProvider before the kit is installed, so the
		// summary is drawn with those styles.
		hed.setStyleSheet(StylesheetProvider.updateStyleSheet(hed.getStyleSheet()));
		editor.setEditorKit(hed);
		editor.setBackground(Color.WHITE);
		editor.setContentType("text/html");
		StringBuilder builder = new StringBuilder("<html>");
		builder.append("<h1>Auto Model Results</h1>");
		// getResultsLocation prefers the folder of the repository entry this object was loaded
		// from, and falls back to the location stored in the object.
		builder.append("<p><i>Location:</i> ").append(autoModelResults.getResultsLocation()).append("</p>");
		builder.append("<p><i>Number of analytical processes:</i> ").append(autoModelResults.getAnalyticsProcesses().size()).append("</p>");
		builder.append("<p><i>Type:</i> ").append(autoModelResults.getProcessModel().getTaskType()).append("</p>");
		builder.append("<p><i>Data:</i> ").append(autoModelResults.getProcessModel().getRepositoryLocation()).append("</p>");
		builder.append("<p><i>Models:</i><ul>");
		for (ModelWizardProcessModel.ModelType modelType : autoModelResults.getProcessModel().getModelTypes()) {
			builder.append("<li>").append(modelType).append("</li>");
		}
		builder.append("</ul></p></html>");
		// The text is set after setEditorKit because installing a kit replaces the editor's
		// document, which would drop any earlier text.
		editor.setText(builder.toString());
		ExtendedJScrollPane editorPane = new ExtendedJScrollPane(editor);
		editorPane.setBackground(Color.WHITE);
		editorPane.getViewport().setBackground(Color.WHITE);
		editorPane.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		// The summary takes the top of the panel and the button row fills the rest below it.
		add(editorPane, BorderLayout.NORTH);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setBackground(Color.WHITE);
		Action openResultsAction = new AbstractAction() {

			private static final long serialVersionUID = -6045762190130843307L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// If the location cannot be parsed, resultsFolder stays null and the click ends
				// after the warning is logged.
				RepositoryLocation resultsFolder = null;
				try {
					resultsFolder = new RepositoryLocationBuilder()
							.withLocationType(RepositoryLocationType.FOLDER)
							.buildFromAbsoluteLocation(autoModelResults.getResultsLocation());
				} catch (MalformedRepositoryLocationException ex) {
					LogService.getRoot().log(Level.WARNING, "Cannot created auto model results folder location", ex);
				}

				if (resultsFolder != null) {
					ModelWizardPanel modelWizardPanel = PluginInitModelSimulator.getModelWizardPanel();
					// If no wizard panel is available, the click is ignored without any message.
					if (modelWizardPanel != null) {
						// abort if recursion
						if (ModelWizardPanel.WizardStep.STEP6_RESULTS.equals(modelWizardPanel.getCurrentStep())) {
							// The user is told in a dialog over the main application frame, and
							// the results already on screen are left in place.
							JOptionPane
									.showMessageDialog(
											PluginInitModelSimulator.getMainApplicationFrame(),
											"It seems that Auto Model is currently already showing results.\n"
													+ "Please load these results from the first step of Auto Model instead.",
											"Result loading aborted", JOptionPane.INFORMATION_MESSAGE);
						} else {
							// The perspective is switched before openResults is called, so the
							// wizard is on screen when it loads the folder.
							PerspectiveManager.showPerspective("model_wizard");
							modelWizardPanel.openResults(resultsFolder);
						}
					}
				}
			}
		};
		// Action.NAME and Action.SHORT_DESCRIPTION are the standard Swing keys for a label and
		// tooltip text.
		openResultsAction.putValue(Action.NAME, "Open Full Results");
		openResultsAction.putValue(Action.SHORT_DESCRIPTION, "Opens the full results in the Auto Model view.");
		WebButton openResultsButton = new WebButton(openResultsAction);
		openResultsButton.setHighlighted(true);
		buttonPanel.add(openResultsButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 16, 16, 16));
		add(buttonPanel, BorderLayout.CENTER);
	}
}
