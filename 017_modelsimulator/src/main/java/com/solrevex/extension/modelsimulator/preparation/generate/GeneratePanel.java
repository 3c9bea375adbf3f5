/*
 * Builds the Swing view for generating a new column, made of three parts: a control panel handed
 * out as the left bar, an action bar with Commit, Clear All and Cancel, and a card-layout area
 * that switches between the GenerateViewer preview and a "Performing Generation..." wait card. The
 * control panel and the viewer share one ColumnNameTransferHandler. The viewer is given this panel
 * when it is built. The package-private switch methods toggle between the two cards and also lock
 * or unlock the controls. updateDataPath feeds the selected data path's example set into the
 * viewer. Commit is enabled only while the viewer reports a current generate operator, and
 * committing hands that one operator to the MainView.
 */
package com.solrevex.extension.modelsimulator.preparation.generate;

import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.SimpleDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.ViewProvider;
import com.solrevex.extension.modelsimulator.preparation.columndrag.ColumnNameTransferHandler;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.ui.IconAction;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * GUI panel for changing the Generate
 */
public class GeneratePanel extends JPanel implements ViewProvider {

	private static final long serialVersionUID = -4251904160150596336L;

	/**
	 * These keys serve as the actions' display names and also as the ids the ActionBar uses to
	 * enable or disable each action.
	 */
	private static final String GENERATE_ACTION_KEY = "Commit Generate";
	private static final String CLEAR_ACTION_KEY = "Clear All";
	private static final String CANCEL_ACTION_KEY = "Cancel";

	/**
	 * Card names for contentLayout; they must match the names passed to contentPanel.add for show
	 * to find the cards.
	 */
	private static final String GENERATE_VIEW = "generate";
	private static final String PREP_VIEW = "prep";

	// Panel components
	private GenerateControlPanel GenerateControlPanel;
	private ActionBar actionBar;

	private MainView mainView;
	private GenerateViewer GenerateViewer;

	private JPanel contentPanel;
	private CardLayout contentLayout;


	/** Action to commit the current generate to the current data set. */
	private class GenerateAction extends IconAction {
		private static final long serialVersionUID = 1696705115847321225L;

		GenerateAction() {
			super(GENERATE_ACTION_KEY, "generate_icon_16.png", "generate_highlight_icon_16.png", "generate_disabled_icon_16.png", "generate_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Commit all changes to this data set - the generated columns will be computed on the full data set and you will go back to the main view.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_GENERATE_COMMIT);
			// A null operator means nothing has been generated yet, so the click only logs the
			// event. Otherwise the single operator is wrapped in a list, because
			// applyTransformations takes a list, and is applied together with the viewer's current
			// example set.
			SimpleDataPathOperator currentAggregation = GenerateViewer.getCurrentGenerateOperator();
			if (currentAggregation != null) {
				List<DataPathOperator> allTransformations = new LinkedList<>();
				allTransformations.add(currentAggregation);
				mainView.applyTransformations(allTransformations, GenerateViewer.getCurrentExampleSet(), null, false, null);
			}
		}
	}

	/** Action to clear all settings. */
	private class ClearAction extends AbstractAction {
		private static final long serialVersionUID = -1205757511434456365L;

		ClearAction() {
			super(CLEAR_ACTION_KEY);
			putValue(SHORT_DESCRIPTION, "Clears the current name and formula and let you start over.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_GENERATE_CLEAR_ALL);
			// Confirmation is asked only when a generated column exists and would be lost. With no
			// operator, everything is cleared at once.
			if (GenerateViewer.getCurrentGenerateOperator() != null) {
				int result = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						"You have generate a new column for this data.  Would you really like to discard those changes?",
						"Discard Changes?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION) {
					clearAll();
				}
			} else {
				clearAll();
			}
		}
	}

	/** Action to cancel making any changes. */
	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = -5253815946201411277L;

		CancelAction() {
			super(CANCEL_ACTION_KEY);
			putValue(SHORT_DESCRIPTION, "Cancels the current generation and changes back to the main view without changing the data.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_GENERATE_CANCEL);
			// The same rule as Clear: the dialog appears only when the viewer holds an operator.
			// Any route to mainView.cancel leaves the data unchanged.
			if (GenerateViewer.getCurrentGenerateOperator() != null) {
				int result = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						"You have made an aggregation of this data.  Would you really like to discard those changes?",
						"Discard Changes?",
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

				if (result == JOptionPane.OK_OPTION) {
					mainView.cancel();
				}
			} else {
				mainView.cancel();
			}
		}
	}


	/**
	 * Creates a new GeneratePanel.
	 *
	 * @param mainView
	 *            the main view
	 */
	public GeneratePanel(MainView mainView) {
		this.mainView = mainView;
		initGUI();
	}


	/** Initializes the graphical user interface. */
	private void initGUI() {
		// One handler instance is passed to both the control panel and the viewer, so both sides
		// use the same transfer logic for column names.
		ColumnNameTransferHandler transferHandler = new ColumnNameTransferHandler();

		// generation panel at left
		GenerateControlPanel = new GenerateControlPanel(transferHandler);
		// actions
		actionBar = new ActionBar();
		actionBar.addAction(GENERATE_ACTION_KEY, new GenerateAction(), true);
		// Commit starts disabled because no operator exists yet; updateActionStates turns it on
		// later.
		actionBar.setActionEnabled(GENERATE_ACTION_KEY, false);
		actionBar.addAction(CLEAR_ACTION_KEY, new ClearAction());
		actionBar.addAction(CANCEL_ACTION_KEY, new CancelAction());



		// main content
		this.setBackground(Color.WHITE);
		setLayout(new BorderLayout());
		contentLayout = new CardLayout();
		contentPanel = new JPanel(contentLayout);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));	// padding above table and below ActionBar
		contentPanel.setBackground(Color.WHITE);
		add(contentPanel, BorderLayout.CENTER);

		// main generate panel
		GenerateViewer = new GenerateViewer(this, transferHandler);
		contentPanel.add(GenerateViewer, GENERATE_VIEW);

		// waiting panel for generates
		JPanel dataPrepPanel = new JPanel(new GridBagLayout());
		dataPrepPanel.setBackground(Color.WHITE);
		GridBagConstraints prepC = new GridBagConstraints();
		prepC.fill = GridBagConstraints.BOTH;
		prepC.weightx = 1.0;
		// The top glue takes weight .45 and the bottom glue .55, while the label and bar rows take
		// 0. This places the label and progress bar slightly above the vertical centre.
		prepC.weighty = .45;
		prepC.anchor = GridBagConstraints.NORTHWEST;
		// REMAINDER puts every component added with prepC on its own row.
		prepC.gridwidth = GridBagConstraints.REMAINDER;
		prepC.insets = new Insets(0, 0, 1, 0);
		dataPrepPanel.add(Box.createVerticalGlue(), prepC);		// put blank space above rows
		// labels
		prepC.weighty = 0;
		JLabel prepLabel = new JLabel("Performing Generation...");
		prepLabel.setFont(prepLabel.getFont().deriveFont(Font.ITALIC));
		JPanel labelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labelCenterPanel.setBackground(Color.WHITE);
		labelCenterPanel.add(prepLabel);
		dataPrepPanel.add(labelCenterPanel, prepC);
		// progress bars
		JProgressBar indeterminateProgressBar = new JProgressBar();
		indeterminateProgressBar.setIndeterminate(true);
		JPanel barCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		barCenterPanel.setBackground(Color.WHITE);
		barCenterPanel.add(indeterminateProgressBar);
		dataPrepPanel.add(barCenterPanel, prepC);
		prepC.weighty = .55;
		dataPrepPanel.add(Box.createVerticalGlue(), prepC);		// put blank space beneath rows

		contentPanel.add(dataPrepPanel, PREP_VIEW);

		// complete
		contentLayout.show(contentPanel, GENERATE_VIEW);
	}


	@Override
	public ActionBar getActionBar() {
		return actionBar;
	}

	@Override
	public Component getLeftBarComponent() {
		return GenerateControlPanel;
	}

	@Override
	public Component getMainComponent() {
		// The panel itself is the main component, while the control panel is returned separately
		// as the left bar.
		return this;
	}

	@Override
	public void cleanUp() {
		// do nothing
	}


	/** Updates the data path. */
	public void updateDataPath(DataPath selectedDataPath) {
		// selectedDataPath is dereferenced, so it must not be null. The column name panel is
		// updated before the viewer gets the new example set, and the commit state is recomputed
		// last.
		GenerateControlPanel.getColumnNamePanel().updateDataPath(selectedDataPath);
		ExampleSet exampleSet = selectedDataPath.getCurrentExampleSet();
		GenerateViewer.setOriginalExampleSet(exampleSet);
		updateActionStates();
	}

	/** Called when the user previews the generation. */
	void switchToPreparationWaitScreen() {
		// Everything is disabled, Commit included, so no action or control can fire while the wait
		// card is up.
		actionBar.setAllActionsEnabled(false);
		GenerateControlPanel.setAllEnabled(false);
		contentLayout.show(contentPanel, PREP_VIEW);
	}

	/** Called when the screen is showing the generate. */
	void switchToGenerateScreen() {
		GenerateControlPanel.setAllEnabled(true);
		// Enabling all actions also turns Commit on. The updateActionStates call at the end
		// switches it off again when there is no operator, so it must stay after this line.
		actionBar.setAllActionsEnabled(true);
		mainView.setInfoLine(MainView.Views.GENERATE);
		contentLayout.show(contentPanel, GENERATE_VIEW);
		updateActionStates();
	}

	/** Updates which actions are enabled. */
	void updateActionStates() {
		// The only rule for Commit: it is enabled exactly when the viewer holds a generate
		// operator.
		actionBar.setActionEnabled(GENERATE_ACTION_KEY, GenerateViewer.getCurrentGenerateOperator() != null);
	}

	/** Clears all settings. */
	private void clearAll() {
		// Resetting is delegated entirely to the viewer.
		GenerateViewer.clearAll();
	}

}
