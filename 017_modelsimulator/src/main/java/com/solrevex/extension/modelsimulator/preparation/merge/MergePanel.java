/*
 * Builds the merge screen: an action bar with commit and cancel, a control panel for the left bar,
 * and a card-switched content area that shows either the merge preview or a wait screen with an
 * indeterminate progress bar. The control panel and the MergeViewer both get a reference to this
 * panel, and the package-private methods below let classes in this package toggle the update
 * button, swap the cards and refresh the commit state. Commit sends the viewer's current merge
 * operator, example set and column widths to the MainView. Cancel asks for confirmation only when
 * a merge operator exists. updateDataPath feeds a newly selected data path to the control panel
 * and the viewer.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.MainView;
import com.solrevex.extension.modelsimulator.preparation.MergeDataPathOperator;
import com.solrevex.extension.modelsimulator.preparation.ViewProvider;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.ActionBar;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.tools.FontTools;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * UI component for the merge operator.
 */
public class MergePanel extends JPanel implements ViewProvider {

	private static final long serialVersionUID = -5700670693140969080L;
	/**
	 * Each key is both the action's label and the name used to look the action up again in the
	 * action bar, so renaming one changes both.
	 */
	private static final String MERGE_ACTION_KEY = "Commit Merge";
	private static final String CANCEL_ACTION_KEY = "Cancel";
	/**
	 * Card names for contentLayout; show() must get exactly these strings to switch between the
	 * preview and the wait screen.
	 */
	private static final String MERGE_VIEW = "merge";
	private static final String PREP_VIEW = "prep";

	/**
	 * The label is always present. It is made visible or invisible by switching its foreground
	 * between the warning colour and white on the white panel.
	 */
	private static final String UPDATE_WARNING = "-  Update the preview to see the result of this merge.";

	private MergeControlPanel mergeControlPanel;

	private ActionBar actionBar;

	private MainView mainView;

	private WebButton updateButton;
	private JLabel updateWarningLabel;

	private MergeViewer mergeViewer;

	private JPanel contentPanel;
	private CardLayout contentLayout;

	/**
	 * Commits the merge previewed in the viewer. If the viewer has no merge operator yet, it only
	 * logs the click and does nothing else.
	 */
	private class MergeAction extends IconAction {

		private static final long serialVersionUID = 1779706649336664481L;

		MergeAction() {
			super(MERGE_ACTION_KEY, "merge_icon_16.png", "merge_highlight_icon_16.png", "merge_disabled_icon_16.png", "merge_white_icon_16.png");
			putValue(SHORT_DESCRIPTION, "Commit all changes to this data set - the merge will be computed on the full data set and you will go back to the main view.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_MERGE_COMMIT);
			MergeDataPathOperator currentMerge = mergeViewer.getCurrentMergeOperator();
			if (currentMerge != null) {
				// check if transformations exist
				List<DataPathOperator> mergeList = new LinkedList<>();
				mergeList.add(currentMerge);
				Map<String, Integer> desiredWidths = mergeViewer.getColumnWidths();
				// The preview's current column widths, keyed by column name, are passed along with
				// the single operator and the viewer's example set.
				mainView.applyTransformations(mergeList, mergeViewer.getCurrentExampleSet(), null, true, desiredWidths);
			}
		}
	}

	/**
	 * Leaves the merge screen through mainView.cancel().
	 */
	private class CancelAction extends AbstractAction {

		private static final long serialVersionUID = -5253815946201411277L;

		CancelAction() {
			super(CANCEL_ACTION_KEY);
			putValue(SHORT_DESCRIPTION, "Cancels the current pivot and changes back to the main view without changing the data.");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_MERGE_CANCEL);
			// Asks for confirmation only when a merge result exists. Without one there is nothing
			// to lose, so it cancels at once.
			if (mergeViewer.getCurrentMergeOperator() != null) {
				int result = JOptionPane.showConfirmDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						"You have merged two data sets.  Would you really like to discard those changes?",
						"Discard Changes?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION) {
						mainView.cancel();
				}
			} else {
				mainView.cancel();
			}
				
		}

	}

	public MergePanel(MainView mainView) {
		this.mainView = mainView;
		initGUI();
	}

	/**
	 * Builds the components in order: the control panel and action bar, then the preview card and
	 * the wait card, and finally shows the preview. The control panel is created first because the
	 * update action reads the mergeControlPanel field when it is clicked.
	 */
	private void initGUI() {
		mergeControlPanel = new MergeControlPanel(this);

		actionBar = new ActionBar();
		actionBar.addAction(MERGE_ACTION_KEY, new MergeAction(), true);
		// Commit stays disabled until updateActionStates sees a merge operator in the viewer.
		actionBar.setActionEnabled(MERGE_ACTION_KEY, false);
		actionBar.addAction(CANCEL_ACTION_KEY, new CancelAction());

        this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());

		// panels
		contentLayout = new CardLayout();
		contentPanel = new JPanel(contentLayout);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		contentPanel.setBackground(Color.WHITE);
		add(contentPanel, BorderLayout.CENTER);

		// merge panel with preview
		JPanel mergePanel = new JPanel(new BorderLayout());
		// Asks the control panel to recompute the preview table when the button is pressed.
		class UpdatePreviewAction extends IconAction {

			private static final long serialVersionUID = -2441033910940853084L;

			UpdatePreviewAction() {
				super("Update Preview", "refresh_icon_16.png", "refresh_highlight_icon_16.png", "refresh_disabled_icon_16.png", "refresh_white_icon_16.png");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStatistics.logTurboPrepAction(UsageStatistics.TP_MERGE_UPDATE_PREVIEW);
				mergeControlPanel.updateTable();
			}
		}
		updateButton = new WebButton(new UpdatePreviewAction());
		updateButton.setToolTipText("This will update the preview of the result.  After you made sure that the correct and desired result has been created, you can commit the merge above.");
		JPanel updateButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		updateButtonPanel.setBackground(Color.WHITE);
		updateButtonPanel.add(updateButton);
		updateWarningLabel = new JLabel(UPDATE_WARNING);
		// White on the white background hides the warning until setUpdateButtonEnabled(true) gives
		// it the warning colour.
		updateWarningLabel.setForeground(Color.WHITE);
		updateWarningLabel.setFont(FontTools.getFont(Font.MONOSPACED, Font.PLAIN, 12));
		updateButtonPanel.add(updateWarningLabel);
		mergePanel.add(updateButtonPanel, BorderLayout.NORTH);
		mergeViewer = new MergeViewer(this);
		mergePanel.add(mergeViewer, BorderLayout.CENTER);
		contentPanel.add(mergePanel, MERGE_VIEW);

		// prep panel
		JPanel dataPrepPanel = new JPanel(new GridBagLayout());
		dataPrepPanel.setBackground(Color.WHITE);

		GridBagConstraints prepC = new GridBagConstraints();
		prepC.fill = GridBagConstraints.BOTH;
		prepC.weightx = 1.0d;
		// The top glue takes 45% of the spare height and the bottom glue takes 55%, so the label
		// and bar sit slightly above the centre. For example, 1000 spare pixels gives 450 above
		// and 550 below.
		prepC.weighty = 0.45d;
		prepC.anchor = GridBagConstraints.NORTHWEST;
		prepC.gridwidth = GridBagConstraints.REMAINDER;
		prepC.insets = new Insets(0, 0, 1, 0);

		dataPrepPanel.add(Box.createVerticalGlue(), prepC);

		prepC.weighty = 0;

		JLabel prepLabel = new JLabel("Performing Merge...");
		prepLabel.setFont(prepLabel.getFont().deriveFont(Font.ITALIC));
		JPanel labelCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labelCenterPanel.setBackground(Color.WHITE);
		labelCenterPanel.add(prepLabel);
		dataPrepPanel.add(labelCenterPanel, prepC);

		JProgressBar indeterminateProgressBar = new JProgressBar();
		indeterminateProgressBar.setIndeterminate(true);
		JPanel barCenterPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		barCenterPanel.setBackground(Color.WHITE);
		barCenterPanel.add(indeterminateProgressBar);
		dataPrepPanel.add(barCenterPanel, prepC);
		prepC.weighty = 0.55d;
		dataPrepPanel.add(Box.createVerticalGlue(), prepC);

		contentPanel.add(dataPrepPanel, PREP_VIEW);

		// The preview card is shown first. The wait card appears only after
		// switchToPreparationWaitScreen.
		contentLayout.show(contentPanel, MERGE_VIEW);
	}

	@Override
	public ActionBar getActionBar() {
		return actionBar;
	}

	@Override
	public Component getLeftBarComponent() {
		return mergeControlPanel;
	}

	@Override
	public Component getMainComponent() {
		return this;
	}

	@Override
	public void cleanUp() {
		// nothing to do
	}

	/**
	 * Unifies the attribute types of the selected path's current example set before the control
	 * panel and the viewer see it.
	 */
	public void updateDataPath(DataPath selectedDataPath) {
		DataPath.performTypeUnification(selectedDataPath.getCurrentExampleSet());
		mergeControlPanel.updateDataPath(selectedDataPath, mainView.getDataSetsPanel());
		mergeViewer.updateDataPath(selectedDataPath);
	}

	/**
	 * Null checks let this run even before initGUI has assigned the fields. Enabling the button
	 * also reveals the warning, and disabling it hides the warning again.
	 */
	void setUpdateButtonEnabled(boolean enabled) {
		if (updateButton != null) {
			updateButton.setEnabled(enabled);
		}
		if (updateWarningLabel != null) {
			updateWarningLabel.setForeground(enabled ? ChartTools.WARNING_COLOR : Color.WHITE);
		}
	}

	/**
	 * Disables every action and control before showing the wait card, so no commit or edit can
	 * start while the merge is being prepared.
	 */
	void switchToPreparationWaitScreen() {
		actionBar.setAllActionsEnabled(false);
		mergeControlPanel.setAllEnabled(false);
		contentLayout.show(contentPanel, PREP_VIEW);
	}

	void switchToMergeScreen() {
		mergeControlPanel.setAllEnabled(true);
		actionBar.setAllActionsEnabled(true);
		mainView.setInfoLine(MainView.Views.MERGE);

		contentLayout.show(contentPanel, MERGE_VIEW);
		// This must run after setAllActionsEnabled(true). That call also enables commit, and
		// updateActionStates narrows it back to whether a merge operator exists.
		updateActionStates();
	}

    MergeViewer getMergeViewer() {
    	return mergeViewer;
    }
    
    
  	/**
  	 * Both branches null-check the fields because this can run before initGUI has finished
  	 * assigning them.
  	 */
  	void updateActionStates()
  	{

  		if (mergeViewer != null)
  		{

  			// Once a merge result exists, the "update the preview" warning is hidden.
  			if (mergeViewer.getCurrentMergeOperator() != null)
  			{
  				updateWarningLabel.setForeground(Color.WHITE);
  			}

  			if (actionBar != null)
  				actionBar.setActionEnabled(MERGE_ACTION_KEY, mergeViewer.getCurrentMergeOperator() != null);
  		}
  	}
}
