/*
 * Builds and runs the left-hand column of the merge view, where the user picks a second data set,
 * a merge type and join keys. `updateDataPath` fills the data-set combo box with every other data
 * path, scored by `calculateDataSetMatch` and sorted. Picking one feeds the join keys panel and
 * rebuilds the merge type list. Every change then goes through `checkEnablementStates`, which
 * invalidates the viewer's last result, enables controls and sets the panel's update button from
 * `readyForCalculation`. `updateTable` hands the current choices to the `MergeViewer`, using
 * `secondDataPathCandidates`, whose entries sit one place behind the combo box entries because of
 * its placeholder.
 */
package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.example.Attribute;
import com.solrevex.example.ExampleSet;
import com.solrevex.extension.modelsimulator.PluginInitModelSimulator;
import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.DataSetsPanel;
import com.solrevex.extension.modelsimulator.preparation.TitleComponent;
import com.solrevex.extension.modelsimulator.preparation.statistics.MatchCalculator;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.SimpleHelpDialog;
import com.solrevex.extension.modelsimulator.ui.WebButton;
import com.solrevex.tools.Tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Represents the left side of the Merge panel containing all UI and logic controlling the Merge
 * panel.
 */
class MergeControlPanel extends JPanel {

	//------------------------
	// UI components
	//------------------------

	private static final long serialVersionUID = -2895564072969817521L;

	/**
	 * Vertical space in pixels placed between the groups of controls (data set, merge type, join
	 * keys).
	 */
	private static final int GROUP_GAP = 36;

	private static final String RESOURCE_PREFIX = "com/solrevex/extension/modelsimulator/resources/turbo_prep/";

	private static Icon WARNING_ICON;
	static {
		// Loaded once when the class is loaded, through `IconAction`'s class loader and the shared
		// resource folder; used by the row count warning label.
		URL warningURL = Tools.getResource(IconAction.class.getClassLoader(), RESOURCE_PREFIX, "warning_icon_16.png");
		WARNING_ICON = new ImageIcon(warningURL);
	}

	private static final String MERGE_TITLE = "Merge";

	private JLabel data2Label;
	/**
	 * Entry 0 is always the "Select a second data set..." placeholder, so entry i (i >= 1) belongs
	 * to `secondDataPathCandidates.get(i - 1)`.
	 */
	private JComboBox<JoinDataMatchElement> data2ComboBox;

	private JLabel mergeTypeLabel;

	/**
	 * Holds either `NONE` alone, when no second data set is chosen, or every `MergeTypes` value
	 * with `NONE` first.
	 */
	private JComboBox<MergeTypes> mergeTypeComboBox;

	private JCheckBox removeDuplicates;

	private JLabel keysLabel;

	private WebButton keyInfoButton;

	private JCheckBox generateIDColumns;
	private JLabel generadeIDWarningLabel;

	private WebButton addJoinKeyButton;

	private JoinKeysPanel joinKeysPanel;

	/**
	 * Kept in a field so it can be detached while the code itself changes the items or selection
	 * of `mergeTypeComboBox`.
	 */
	private MergeTypeListener mergeTypeListener;

	/**
	 * Choices for the merge type combo box; `toString` returns the label shown there, and `NONE`
	 * is the placeholder used while no second data set is selected.
	 */
	public enum MergeTypes {
		NONE("Select a data set first..."), INNER("Inner Join"), OUTER("Outer Join"), LEFT("Left Join"), RIGHT(
				"Right Join"), APPEND("Append");

		private String name;

		private MergeTypes(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Logs the new type, and if Append was picked although the two data sets' columns differ,
	 * resets the selection to index 0, which is `NONE`.
	 */
	private class MergeTypeListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			UsageStatistics.logTurboPrepAction(UsageStatistics.TP_MERGE_CHANGE_TYPE,
					((MergeTypes) mergeTypeComboBox.getSelectedItem()).name());
			if (MergeTypes.APPEND.equals(mergeTypeComboBox.getSelectedItem())) {
				ExampleSet secondExampleSet = null;
				int dataIndex = data2ComboBox.getSelectedIndex();
				if (dataIndex >= 1) {
					dataIndex -= 1;
					secondExampleSet = secondDataPathCandidates.get(dataIndex).getCurrentExampleSet();
				}
				boolean appendPossible = isAppendPossible(firstDataPath.getCurrentExampleSet(), secondExampleSet);
				// If append is not possible, the selection falls back to the first entry before the
				// states are refreshed.
				if (!appendPossible) {
					// Detaching the listener stops the reset from firing this listener again and
					// logging a second type change.
					mergeTypeComboBox.removeActionListener(mergeTypeListener);
					mergeTypeComboBox.setSelectedIndex(0);
					mergeTypeComboBox.addActionListener(mergeTypeListener);
				}
			}
			checkEnablementStates();
		}

	}

	/**
	 * Draws the Append entry greyed out, with a warning tooltip, whenever `isAppendPossible`
	 * rejects the two current data sets.
	 */
	private class MergeTypeRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 7538700154424007792L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel result = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// The renderer component is reused for every cell, so the tooltip is cleared first to
			// keep Append's warning off the other entries.
			result.setToolTipText(null);
			if (MergeTypes.APPEND.equals(value)) {
				ExampleSet secondExampleSet = null;
				int dataIndex = data2ComboBox.getSelectedIndex();
				if (dataIndex >= 1) {
					dataIndex -= 1;
					secondExampleSet = secondDataPathCandidates.get(dataIndex).getCurrentExampleSet();
				}
				boolean appendPossible = isAppendPossible(firstDataPath.getCurrentExampleSet(), secondExampleSet);
				result.setEnabled(appendPossible);
				// A disabled Append entry keeps the plain list background even when highlighted,
				// so it never looks selectable.
				if (isSelected && appendPossible) {
					setBackground(list.getSelectionBackground());
				} else {
					setBackground(list.getBackground());
				}
				if (!appendPossible) {
					result.setToolTipText("<html><span color=\"" + ChartTools.toHex(ChartTools.WARNING_COLOR)
							+ "\"><b>Append not possible:</b> only available if both datasets have exactly the same columns and column types.</span></html>");
				}
			}
			return result;
		}

	}

	//-----------------------------
	// Internal data keeping
	//-----------------------------

	private List<DataPath> secondDataPathCandidates = new LinkedList<>();

	/**
	 * The data set being merged into; null until `updateDataPath` is first called.
	 */
	private DataPath firstDataPath;

	private MergePanel mergePanel;

	/**
	 * `mergePanel` is only used through null checks in `checkEnablementStates`, and its viewer is
	 * also checked for null before each invalidation.
	 */
	MergeControlPanel(MergePanel mergePanel) {
		this.mergePanel = mergePanel;
		initGUI();
	}

	/**
	 * Lays everything out in a single GridBag column: `REMAINDER` puts each component on its own
	 * row, and only `joinKeysPanel` gets vertical weight.
	 */
	private void initGUI() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0d;
		c.weighty = 0.0d;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 0, 0, 0);
		c.gridwidth = GridBagConstraints.REMAINDER;

		TitleComponent titleLabel = new TitleComponent(ChartTools.NEUTRAL3_COLOR, getBackground());
		titleLabel.setTitle(MERGE_TITLE);
		add(titleLabel, c);
		add(Box.createVerticalStrut(72), c); // title always has a height of 72

		data2Label = new JLabel("Merge With");
		data2Label.setToolTipText("This is the second data set you want to merge this data set with.");
		data2Label.setForeground(ChartTools.NEUTRAL3_COLOR);
		data2Label.setFont(data2Label.getFont().deriveFont(Font.BOLD, 18f));
		data2Label.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		add(data2Label, c);
		data2ComboBox = new JComboBox<>();
		data2ComboBox.setToolTipText("This is the second data set you want to merge this data set with.");
		data2ComboBox.setRenderer(new JoinDataMatchRenderer());
		add(data2ComboBox, c);
		add(Box.createVerticalStrut(GROUP_GAP), c);

		// merge type
		mergeTypeListener = new MergeTypeListener();
		mergeTypeLabel = new JLabel("Merge Type");
		mergeTypeLabel.setToolTipText(
				"Select here how you want to merge the two data sets, either by using a join or by appending the rows of the second data to the first one.");
		mergeTypeLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		mergeTypeLabel.setFont(mergeTypeLabel.getFont().deriveFont(Font.BOLD, 18f));
		mergeTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
		add(mergeTypeLabel, c);
		mergeTypeComboBox = new JComboBox<MergeTypes>() {

			private static final long serialVersionUID = 2301701365362561856L;

			@Override
			public Dimension getPreferredSize() {
				return new Dimension(150, super.getPreferredSize().height + 12);
			}
		};
		mergeTypeComboBox.setToolTipText(
				"Select here how you want to merge the two data sets, either by using a join or by appending the rows of the second data to the first one.");
		mergeTypeComboBox.setRenderer(new MergeTypeRenderer());
		add(mergeTypeComboBox, c);
		add(Box.createVerticalStrut(6), c);

		removeDuplicates = new JCheckBox("Remove Duplicate Columns", true);
		removeDuplicates.setToolTipText(
				"Indicates if columns in the second data set which have the same name as columns in the first data set should be removed.");
		add(removeDuplicates, c);
		add(Box.createVerticalStrut(GROUP_GAP), c);

		// keys
		JPanel keysLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		keysLabel = new JLabel("Join Keys");
		keysLabel.setToolTipText(
				"Join key columns are pairs of columns, one from each data set, which must have the same value in order to join their rows.");
		keysLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		keysLabel.setFont(keysLabel.getFont().deriveFont(Font.BOLD, 18f));
		keysLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 1));
		keysLabelPanel.add(keysLabel);
		class InfoAction extends IconAction {

			private static final long serialVersionUID = -3601547016631742935L;

			InfoAction() {
				super(null, "information_icon_16.png", "information_highlight_icon_16.png",
						"information_disabled_icon_16.png", "information_white_icon_16.png");
				putValue(SHORT_DESCRIPTION, "Shows information about join keys.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				SimpleHelpDialog helpDialog = new SimpleHelpDialog(PluginInitModelSimulator.getMainApplicationFrame(),
						"join_keys_help.html");
				helpDialog.setSize(600, 400);
				helpDialog.setLocationRelativeTo(PluginInitModelSimulator.getMainApplicationFrame());
				helpDialog.setVisible(true);
			}

		}
		keyInfoButton = new WebButton(new InfoAction());
		keyInfoButton.setToolTipText("Show more information about join keys and how to use them.");
		keysLabelPanel.add(keyInfoButton);
		add(keysLabelPanel, c);

		generateIDColumns = new JCheckBox("Use Row Numbers as Keys");
		generateIDColumns.setToolTipText(
				"Indicates if new ID columns should be generated based on the row numbers instead of using existing columns from the data as Join keys.");
		generateIDColumns.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
		add(generateIDColumns, c);

		generadeIDWarningLabel = new JLabel("Data set sizes do not match.", WARNING_ICON, SwingConstants.LEFT);
		generadeIDWarningLabel.setFont(generadeIDWarningLabel.getFont().deriveFont(Font.ITALIC));
		generadeIDWarningLabel.setForeground(ChartTools.NEUTRAL3_COLOR);
		generadeIDWarningLabel.setVisible(false);
		add(generadeIDWarningLabel, c);

		add(Box.createVerticalStrut(6), c);

		// Created before `AddJoinKeyAction`, whose handler adds keys to it, but added to the
		// layout last so it can take the remaining height.
		joinKeysPanel = new JoinKeysPanel(this);

		class AddJoinKeyAction extends IconAction {

			private static final long serialVersionUID = -4464310135443176166L;

			AddJoinKeyAction() {
				super("Add Join Keys", "add_data_icon_16.png", "add_data_highlight_icon_16.png",
						"add_data_disabled_icon_16.png", "add_data_white_icon_16.png");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				UsageStatistics.logTurboPrepAction(UsageStatistics.TP_MERGE_ADD_JOIN_KEYS);
				joinKeysPanel.addJoinKey();
			}

		}
		addJoinKeyButton = new WebButton(new AddJoinKeyAction());
		addJoinKeyButton.setToolTipText("Adds a new pair of join keys.");
		addJoinKeyButton.setHorizontalAlignment(SwingConstants.LEFT);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.add(addJoinKeyButton);
		add(buttonPanel, c);

		// Only the join keys panel grows vertically; every row above it stays at its preferred
		// height.
		c.weighty = 1.0d;
		add(joinKeysPanel, c);

		// listeners
		data2ComboBox.addActionListener(e -> {
			// Index 0 (or -1 while the box is empty) means no second data set. Then the keys panel
			// gets only the first data path and the merge type list is reduced to `NONE`.
			int selectedIndex = data2ComboBox.getSelectedIndex();
			if (selectedIndex < 1) {
				joinKeysPanel.updateDataPaths(firstDataPath, null);
				updateMergeTypes(null);
			} else {
				DataPath secondDataPath = secondDataPathCandidates.get(selectedIndex - 1);
				joinKeysPanel.updateDataPaths(firstDataPath, secondDataPath);
				updateMergeTypes(secondDataPath.getCurrentExampleSet());
			}
			checkEnablementStates();
		});

		mergeTypeComboBox.addActionListener(mergeTypeListener);

		removeDuplicates.addActionListener(e -> checkEnablementStates());

		// The size warning is only shown for a join using row numbers as keys. For example, 100
		// rows against 120 shows it, while equal sizes, Append or an unchecked box hide it.
		generateIDColumns.addActionListener(e -> {
			MergeTypes mergeType = (MergeTypes) mergeTypeComboBox.getSelectedItem();
			if (!MergeTypes.APPEND.equals(mergeType) && generateIDColumns.isSelected()) {
				// check if data sets have same length (or no data is available yet)
				int dataIndex = data2ComboBox.getSelectedIndex();
				if (dataIndex >= 1) {
					dataIndex -= 1;
					ExampleSet data2 = secondDataPathCandidates.get(dataIndex).getCurrentExampleSet();
					// Lengths are only compared when a real second data set is selected; with the
					// placeholder the warning is simply hidden.
					if (data2.size() != firstDataPath.getCurrentExampleSet().size()) {
						generadeIDWarningLabel.setVisible(true);
						checkEnablementStates();
						return;
					}
				}
			}
			generadeIDWarningLabel.setVisible(false);
			checkEnablementStates();
		});

		// Sets the starting state: only the placeholder-free, empty combo boxes exist, so the
		// merge type and join key controls start disabled.
		checkEnablementStates();
	}

	/**
	 * Rebuilds the list of merge partners for a newly selected data path. `firstDataPath` is
	 * assigned before the combo box is emptied because its listener, fired by these changes, reads
	 * it.
	 */
	void updateDataPath(DataPath selectedDataPath, DataSetsPanel dataSetsPanel) {
		// update possible data sets
		firstDataPath = selectedDataPath;
		this.secondDataPathCandidates.clear();
		data2ComboBox.removeAllItems(); // empty, no second data set selected yet
		data2ComboBox.addItem(new JoinDataMatchElement("Select a second data set...", Double.NaN, null));

		List<JoinDataMatchElement> dataSetCandidates = new LinkedList<>();
		for (int i = 0; i < dataSetsPanel.getNumberOfDataPaths(); i++) {

			DataPath dataPath = dataSetsPanel.getDataPath(i);
			// Run on every data path, the first one included, before its match is scored.
			DataPath.performTypeUnification(dataPath.getCurrentExampleSet());

			// determine best match
			String name = dataPath.getDataName();
			// Computed for every data path, but only kept for those whose name differs from the
			// first data set's.
			double match = calculateDataSetMatch(firstDataPath, dataPath);

			// only add if not first data path
			if (!firstDataPath.getDataName().equals(name)) {
				dataSetCandidates.add(new JoinDataMatchElement(name, match, dataPath));
			}
		}
		// Sorting the elements, then filling the combo box and `secondDataPathCandidates` in the
		// same loop, keeps the two aligned one index apart.
		Collections.sort(dataSetCandidates);
		for (JoinDataMatchElement element : dataSetCandidates) {
			data2ComboBox.addItem(element);
			secondDataPathCandidates.add(element.getDataPath());
		}

		data2ComboBox.setSelectedIndex(0); // this also calls checkEnablementStates
		// Forces the merge type list back to `NONE` and clears the row number option, whatever the
		// selection event already did.
		updateMergeTypes(null);
	}

	/**
	 * Switches every control on or off together, then re-applies the per-control rules of
	 * `checkEnablementStates`.
	 */
	void setAllEnabled(boolean enabled) {
		data2Label.setEnabled(enabled);
		data2ComboBox.setEnabled(enabled);

		mergeTypeLabel.setEnabled(enabled);
		mergeTypeComboBox.setEnabled(enabled);

		removeDuplicates.setEnabled(enabled);

		keysLabel.setEnabled(enabled);
		keyInfoButton.setEnabled(enabled);
		generateIDColumns.setEnabled(enabled);
		generadeIDWarningLabel.setEnabled(enabled);
		addJoinKeyButton.setEnabled(enabled);
		joinKeysPanel.setAllEnabled(enabled);

		// supply false to avoid invalidating last operation
		checkEnablementStates(false);
	}

	/**
	 * Scores how well two data sets could be joined as the best `MatchCalculator` score over every
	 * pair of attributes, one from each set. NaN scores are skipped. For example, pair scores NaN,
	 * 0.4 and 0.7 give 0.7. If either path is null or every pair is NaN, the result is NaN.
	 */
	private double calculateDataSetMatch(DataPath firstDataPath, DataPath secondDataPath) {
		if (firstDataPath == null) {
			return Double.NaN;
		}
		if (secondDataPath == null) {
			return Double.NaN;
		}

		double bestMatch = Double.NaN;
		Iterator<Attribute> first = firstDataPath.getCurrentExampleSet().getAttributes().allAttributes();
		while (first.hasNext()) {
			Attribute firstAttribute = first.next();
			// A fresh iterator over the second set is needed for each attribute of the first,
			// giving one score per pair, so 5 by 8 attributes means 40 calls.
			Iterator<Attribute> second = secondDataPath.getCurrentExampleSet().getAttributes().allAttributes();
			while (second.hasNext()) {
				Attribute secondAttribute = second.next();
				double currentMatch = MatchCalculator.calculateMatch(firstAttribute, secondAttribute,
						firstDataPath.getStatistics(), secondDataPath.getStatistics());
				if (!Double.isNaN(currentMatch)) {
					if (Double.isNaN(bestMatch)) {
						bestMatch = currentMatch;
					} else {
						bestMatch = Math.max(bestMatch, currentMatch);
					}
				}
			}
		}
		return bestMatch;
	}

	/**
	 * Refills the merge type box: just `NONE` for a null example set, otherwise every type. Index
	 * 0, which is `NONE` in both cases, is selected, so the user must choose a type explicitly.
	 */
	private void updateMergeTypes(ExampleSet exampleSet) {
		// The listener is detached so that refilling neither logs a type change nor runs the
		// Append check.
		mergeTypeComboBox.removeActionListener(mergeTypeListener);
		mergeTypeComboBox.removeAllItems();
		if (exampleSet == null) {
			mergeTypeComboBox.addItem(MergeTypes.NONE);
		} else {
			for (MergeTypes type : MergeTypes.values()) {
				mergeTypeComboBox.addItem(type);
			}
		}
		mergeTypeComboBox.setSelectedIndex(0);
		mergeTypeComboBox.addActionListener(mergeTypeListener);

		// clean it
		generateIDColumns.setSelected(false);
		generadeIDWarningLabel.setVisible(false);

		checkEnablementStates();
	}

	/**
	 * A wrapper method for {@link #checkEnablementStates(boolean)},
	 * set the boolean to <code>true</code> to force {@link MergePanel#getMergeViewer()}
	 * {@link MergeViewer#invalidateLastOperation()} in the process.
	 */
	void checkEnablementStates() {
		checkEnablementStates(true);
	}

	/**
	 * Central rule set for the controls. The join controls are active only when a real second data
	 * set is chosen and the merge type is a join, not `NONE` or Append. The null checks let it run
	 * before those fields are assigned.
	 */
	private void checkEnablementStates(boolean invalidateLastOperation) {
		if (invalidateLastOperation && mergePanel != null && mergePanel.getMergeViewer() != null) {
			mergePanel.getMergeViewer().invalidateLastOperation();
		}
		// Index 0 is the placeholder entry, so choosing a merge type needs a real second data set
		// first.
		mergeTypeLabel.setEnabled(data2ComboBox.getSelectedIndex() != 0);
		mergeTypeComboBox.setEnabled(data2ComboBox.getSelectedIndex() != 0);
		MergeTypes mergeType = (MergeTypes) mergeTypeComboBox.getSelectedItem();
		boolean joinKeysEnabled = data2ComboBox.getSelectedIndex() != 0 && !MergeTypes.APPEND.equals(mergeType)
				&& !MergeTypes.NONE.equals(mergeType);
		removeDuplicates.setEnabled(joinKeysEnabled);
		keysLabel.setEnabled(joinKeysEnabled);
		keyInfoButton.setEnabled(joinKeysEnabled);
		generateIDColumns.setEnabled(joinKeysEnabled);
		if (!joinKeysEnabled) {
			generadeIDWarningLabel.setVisible(false);
		}
		// With row numbers as keys, no manual join keys can be added or edited.
		if (addJoinKeyButton != null && generateIDColumns != null) {
			addJoinKeyButton.setEnabled(joinKeysEnabled && !generateIDColumns.isSelected());
		}

		if (joinKeysPanel != null && generateIDColumns != null) {
			// if this is enabled, the attribute panels are enabled, except if generate ID is selected!
			joinKeysPanel.setAllEnabled(joinKeysEnabled && !generateIDColumns.isSelected());
		}
		// The panel's update button follows `readyForCalculation`, and the panel refreshes its own
		// action states after each change.
		if (mergePanel != null) {
			mergePanel.setUpdateButtonEnabled(readyForCalculation());
			mergePanel.updateActionStates();
		}
	}

	/**
	 * Append needs identical columns. It checks the counts first, then that every attribute name
	 * in each set exists in the other with the same value type. For example, {id: integer, name:
	 * nominal} against {id: integer, name: text} fails on the name column.
	 */
	private boolean isAppendPossible(ExampleSet exampleSet1, ExampleSet exampleSet2) {
		if (exampleSet1.getAttributes().allSize() != exampleSet2.getAttributes().allSize()) {
			return false;
		}

		Iterator<Attribute> attributeIterator = exampleSet1.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			Attribute second = exampleSet2.getAttributes().get(attribute.getName());
			if (second == null) {
				return false;
			}
			if (attribute.getValueType() != second.getValueType()) {
				return false;
			}
		}

		// Checks the reverse direction as well, so a name present only in the second set is also
		// rejected.
		attributeIterator = exampleSet2.getAttributes().allAttributes();
		while (attributeIterator.hasNext()) {
			Attribute attribute = attributeIterator.next();
			Attribute first = exampleSet1.getAttributes().get(attribute.getName());
			if (first == null) {
				return false;
			}
			if (attribute.getValueType() != first.getValueType()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True once a second data set and a merge type other than `NONE` are chosen and, for a join,
	 * either row numbers are used as keys or at least one join key pair exists. Append needs
	 * neither.
	 */
	private boolean readyForCalculation() {
		int dataIndex = data2ComboBox.getSelectedIndex();
		if (dataIndex < 1) {
			// no second data set
			return false;
		}
		MergeTypes mergeType = (MergeTypes) mergeTypeComboBox.getSelectedItem();
		if (MergeTypes.NONE.equals(mergeType)) {
			return false;
		}

		// either we are appending
		// or a join is happening, then either generate ids is selected or there are join keys defined
		if (generateIDColumns != null && joinKeysPanel != null) {
			return (MergeTypes.APPEND.equals(mergeType) || generateIDColumns.isSelected()
					|| joinKeysPanel.getJoinKeys().size() > 0);
		} else {
			// Reached only while the row number box or keys panel is not yet assigned, so only the
			// first two checks apply.
			return true;
		}
	}

	/**
	 * Sends the full merge settings to the viewer when they are complete. Otherwise it shows just
	 * the first data set, and it does nothing if none has been chosen.
	 */
	void updateTable() {
		boolean readyForCalculation = readyForCalculation();
		if (readyForCalculation) {
			MergeTypes mergeType = (MergeTypes) mergeTypeComboBox.getSelectedItem();
			// The combo box index minus one selects the matching data path, since
			// `readyForCalculation` has already ensured the index is at least 1.
			mergePanel.getMergeViewer().updateTable(firstDataPath,
					secondDataPathCandidates.get(data2ComboBox.getSelectedIndex() - 1), mergeType,
					removeDuplicates.isSelected(), generateIDColumns.isSelected(), joinKeysPanel.getJoinKeys());
		} else if (firstDataPath != null) {
			mergePanel.getMergeViewer().updateDataPath(firstDataPath);
		}
	}

}
