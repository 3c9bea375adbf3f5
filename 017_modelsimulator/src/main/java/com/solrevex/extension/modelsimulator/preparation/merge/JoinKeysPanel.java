package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.gui.tools.ExtendedJScrollPane;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Lets users define the join keys for preparing a merge. Integrates the combo boxes with the two data paths for easy
 * add/remove functionality.
 */
class JoinKeysPanel extends JPanel {

	private static final long serialVersionUID = 1602025748222937921L;

	/** the merge control panel that this panel belongs to */
	private MergeControlPanel mergeControlPanel;

	private DataPath firstData;

	private DataPath secondData;

	/** the main panel */
	private Box mainPanel;

	/**
	 * The list of all join key pairs
	 */
	private List<JoinKeyPair> joinKeyPairs = new LinkedList<>();

	/**
	 * Creates a new join keys panel.
	 * 
	 * @param mergeControlPanel
	 *            the merge control panel that this panel belongs to
	 */
	JoinKeysPanel(MergeControlPanel mergeControlPanel) {
		super();
		this.mergeControlPanel = mergeControlPanel;
		initGUI();
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI() {
		setLayout(new BorderLayout());

		mainPanel = new Box(BoxLayout.Y_AXIS);

		ExtendedJScrollPane mainPane = new ExtendedJScrollPane(mainPanel);
		mainPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mainPane.setBorder(null);
		add(mainPane, BorderLayout.CENTER);

		// firstData and secondData are still null here, so this first pair holds only placeholders
		// until updateDataPaths is called.
		addJoinKey();

		// set all disabled for now because we could not have selected anything yet
		setAllEnabled(false);
	}

	/**
	 * Updates all combo boxes for a new pair of data paths.
	 * 
	 * @param firstData
	 *            the data for the first data set
	 * @param secondData
	 *            the data for the second data set
	 */
	void updateDataPaths(DataPath firstData, DataPath secondData) {
		this.firstData = firstData;
		this.secondData = secondData;

		// The fields are stored before returning. If either is null, the existing pairs keep their
		// old contents, but any pair added later gets the null paths.
		if (this.firstData == null || this.secondData == null) {
			return;
		}

		// New data discards every previous selection and leaves exactly one fresh pair.
		joinKeyPairs.clear();
		mainPanel.removeAll();
		addJoinKey();
	}

	/**
	 * Sets the components enabled/disabled.
	 * 
	 * @param enabled
	 *            the enabled state for all components; delete buttons are only enabled if more than one pair exists
	 */
	void setAllEnabled(boolean enabled) {
		for (JoinKeyPair joinKeyPair : joinKeyPairs) {
			joinKeyPair.setAllEnabled(enabled);
			if (enabled) {
				// Delete buttons are enabled only when more than one pair exists. When disabling,
				// JoinKeyPair.setAllEnabled already turns them off.
				joinKeyPair.setDeleteEnabled(joinKeyPairs.size() > 1);
			}
		}
	}

	/**
	 * Gets the list containing the selected join key pairs. If a pair is not given or incomplete, it will not be
	 * returned.
	 * 
	 * @return the list of join key pairs. If no join keys are selected, the list is empty
	 */
	List<String[]> getJoinKeys() {
		List<String[]> result = new LinkedList<>();
		for (JoinKeyPair joinKeyPair : joinKeyPairs) {
			String first = joinKeyPair.getFirstKey();
			String second = joinKeyPair.getSecondKey();
			// Pairs missing either key are skipped, so the result may be empty. Order follows the
			// on-screen order of the pairs.
			if (first != null && second != null) {
				result.add(new String[] { first, second });
			}
		}
		return result;
	}

	/**
	 * Adds a new join key to the panel.
	 */
	void addJoinKey() {
		JoinKeyPair joinKeyPair = new JoinKeyPair(this, mergeControlPanel);
		// The data paths are applied before the pair is shown, so its combos start with this
		// panel's current columns.
		joinKeyPair.updateDataPaths(firstData, secondData);
		joinKeyPairs.add(joinKeyPair);
		mainPanel.add(joinKeyPair);

		// The previously last pair now needs the larger 16 px margin. Delete enablement must be
		// recomputed because the count changed.
		updateBordersAndStates();

		mainPanel.revalidate();
		mainPanel.repaint();

		mergeControlPanel.checkEnablementStates();
	}

	/**
	 * Removes a join key from the panel.
	 * 
	 * @param joinKeyPair
	 *            the join key pair to remove
	 */
	void removeJoinKey(JoinKeyPair joinKeyPair) {
		// The action is logged even when the removal below is refused.
		UsageStatistics.logTurboPrepAction(UsageStatistics.TP_MERGE_REMOVE_JOIN_KEYS);
		// The last remaining pair is never removed, so at least one pair always exists.
		if (joinKeyPairs.size() <= 1 || joinKeyPair == null) {
			return;
		}

		mainPanel.remove(joinKeyPair);
		joinKeyPairs.remove(joinKeyPair);

		updateBordersAndStates();

		mainPanel.revalidate();
		mainPanel.repaint();

		mergeControlPanel.checkEnablementStates();
	}

	/**
	 * Adds a larger margin to the bottom of each element except for the last and synchronizes the enabled states for
	 * deleting join keys.
	 */
	private void updateBordersAndStates() {
		// fix borders
		for (int i = 0; i < mainPanel.getComponentCount(); i++) {
			// The last pair gets an 8 px bottom margin and all others 16 px. JoinKeyPair adds this
			// inset to its fixed height of 84.
			if (i == mainPanel.getComponentCount() - 1) {
				if (mainPanel.getComponent(i) instanceof JoinKeyPair) {
					JoinKeyPair pair = (JoinKeyPair) mainPanel.getComponent(i);
					pair.setDeleteEnabled(joinKeyPairs.size() > 1);
					pair.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
				}
			} else {
				if (mainPanel.getComponent(i) instanceof JoinKeyPair) {
					JoinKeyPair pair = (JoinKeyPair) mainPanel.getComponent(i);
					pair.setDeleteEnabled(joinKeyPairs.size() > 1);
					pair.setBorder(BorderFactory.createEmptyBorder(0, 0, 16, 0));
				}
			}
		}
	}

}
