package com.solrevex.extension.modelsimulator.preparation.merge;

import com.solrevex.example.Attribute;
import com.solrevex.extension.modelsimulator.preparation.DataPath;
import com.solrevex.extension.modelsimulator.preparation.statistics.MatchCalculator;
import com.solrevex.extension.modelsimulator.ui.IconAction;
import com.solrevex.extension.modelsimulator.ui.WebButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The panel for selecting a pair of join keys.
 */
class JoinKeyPair extends JPanel {

	private static final long serialVersionUID = -3050841157973281572L;

	/** The combobox for the first join key */
	private JComboBox<JoinKeyIDElement> firstComboBox;

	/** The combobox for the second join key */
	private JComboBox<JoinKeyMatchElement> secondComboBox;

	/** The renderer for the first combobox */
	private JoinKeyIDRenderer firstRenderer;

	/** The renderer for the second combobox */
	private JoinKeyMatchRenderer secondRenderer;

	/** The button for deleting this join key */
	private JButton deleteButton;

	/** The merge control panel */
	private MergeControlPanel mergeControlPanel;

	/** The join keys panel */
	private JoinKeysPanel joinKeysPanel;

	private DataPath firstDataPath;
	private DataPath secondDataPath;

	/**
	 * Creates a new join key pair
	 * 
	 * @param joinKeysPanel
	 *            the join keys panel
	 * @param mergeControlPanel
	 *            the merge control panel
	 * 
	 */
	JoinKeyPair(JoinKeysPanel joinKeysPanel, MergeControlPanel mergeControlPanel) {
		super();
		this.joinKeysPanel = joinKeysPanel;
		this.mergeControlPanel = mergeControlPanel;
		initGUI();
	}

	/**
	 * Initializes the GUI
	 */
	private void initGUI() {
		setLayout(new BorderLayout());

		Box comboBoxPanel = new Box(BoxLayout.Y_AXIS);
		comboBoxPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 8));

		firstComboBox = new JComboBox<JoinKeyIDElement>();
		firstComboBox.setToolTipText("Select a column from the first data set which should be used as a join key.");
		firstRenderer = new JoinKeyIDRenderer();
		firstComboBox.setRenderer(firstRenderer);
		comboBoxPanel.add(firstComboBox);

		comboBoxPanel.add(Box.createVerticalStrut(8));

		secondComboBox = new JComboBox<JoinKeyMatchElement>();
		secondComboBox.setToolTipText("Select a column from the second data set which should be used as a join key.");
		secondRenderer = new JoinKeyMatchRenderer();
		secondComboBox.setRenderer(secondRenderer);
		comboBoxPanel.add(secondComboBox);
		// Picking a disabled entry (a column of the wrong value type) snaps back to the
		// placeholder. The nested setSelectedIndex(0) re-enters this listener, but index 0 fails
		// the > 0 test, so it does not loop.
		secondComboBox.addActionListener(e -> {
			if (secondComboBox.getSelectedIndex() > 0) {
				JoinKeyMatchElement joinKeyMatchElement = (JoinKeyMatchElement) secondComboBox.getSelectedItem();
				if (joinKeyMatchElement != null) {
					if (!joinKeyMatchElement.isEnabled()) {
						secondComboBox.setSelectedIndex(0);
					}
				}
			}
			mergeControlPanel.checkEnablementStates();
		});

		add(comboBoxPanel, BorderLayout.CENTER);

		class DeleteAction extends IconAction {

			private static final long serialVersionUID = -2455185980491509214L;

			DeleteAction() {
				super(null, "garbage_16.png", "garbage_highlight_16.png", "garbage_disabled_16.png",
						"garbage_white_16.png");
				putValue(Action.SHORT_DESCRIPTION, "Delete this join key pair.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				joinKeysPanel.removeJoinKey(JoinKeyPair.this);
			}

		}

		deleteButton = new WebButton(new DeleteAction());
		add(deleteButton, BorderLayout.EAST);

	}

	@Override
	public Dimension getPreferredSize() {
		// The height is fixed at 84 plus the bottom border inset that JoinKeysPanel sets. That
		// gives 84 + 8 = 92 for the last pair and 84 + 16 = 100 for the others. The width is 20
		// less than the layout's own value.
		return new Dimension(super.getPreferredSize().width - 20,
				84 + (getBorder() != null ? getBorder().getBorderInsets(this).bottom : 0));
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(super.getMinimumSize().width - 20,
				84 + (getBorder() != null ? getBorder().getBorderInsets(this).bottom : 0));
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(super.getMaximumSize().width - 20,
				84 + (getBorder() != null ? getBorder().getBorderInsets(this).bottom : 0));
	}

	/**
	 * Sets the enabled state of the delete button.
	 * 
	 * @param enabled
	 *            the new enabled state
	 */
	void setDeleteEnabled(boolean enabled) {
		deleteButton.setEnabled(enabled);
	}

	private class FirstComboActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Index 0 is the placeholder, so no first key is chosen and the second combo is
			// cleared and disabled.
			int selectedIndex = firstComboBox.getSelectedIndex();
			if (selectedIndex == 0) {
				updateSecondKeyComboBox(null);
			} else {
				JoinKeyIDElement firstSelection = (JoinKeyIDElement) firstComboBox.getSelectedItem();
				if (firstSelection != null) {
					updateSecondKeyComboBox(firstSelection.getKey());
				} else {
					updateSecondKeyComboBox(null);
				}
			}
			mergeControlPanel.checkEnablementStates();
		}

	}

	private FirstComboActionListener firstComboActionListener = new FirstComboActionListener();

	/**
	 * Updates the combo boxes for a new pair of data paths.
	 * 
	 * @param firstData
	 *            the data for the first data set
	 * @param secondData
	 *            the data for the second data set
	 */
	void updateDataPaths(DataPath firstData, DataPath secondData) {
		this.firstDataPath = firstData;
		this.secondDataPath = secondData;

		// The listener is detached while repopulating. Otherwise removeAllItems, addItem and
		// setSelectedIndex would each run updateSecondKeyComboBox and checkEnablementStates. It is
		// attached only here, never in initGUI.
		firstComboBox.removeActionListener(firstComboActionListener);

		firstComboBox.removeAllItems();
		// The placeholder always sits at index 0, and every caller treats index 0 as "no key
		// selected". It is added before sorting, so it stays first.
		firstComboBox.addItem(new JoinKeyIDElement("Select first key column...", Double.NaN));
		if (firstData != null) {
			List<JoinKeyIDElement> joinKeyElements = new LinkedList<>();
			Iterator<Attribute> firstIterator = firstData.getCurrentExampleSet().getAttributes().allAttributes();
			while (firstIterator.hasNext()) {
				Attribute attribute = firstIterator.next();
				double idNess = firstData.getStatistics().getQualityMeasurementsHandler().getIDNess(attribute);
				// A NaN ID-ness becomes -1, so every element has a finite value before sorting.
				joinKeyElements.add(new JoinKeyIDElement(attribute.getName(), Double.isNaN(idNess) ? -1 : idNess));
			}
			Collections.sort(joinKeyElements);
			for (JoinKeyIDElement element : joinKeyElements) {
				firstComboBox.addItem(element);
			}
		}
		// Resetting to the placeholder, together with updateSecondKeyComboBox(null) below, leaves
		// the second combo disabled until a first key is picked.
		firstComboBox.setSelectedIndex(0);

		updateSecondKeyComboBox(null);

		firstComboBox.addActionListener(firstComboActionListener);
	}

	/**
	 * Updates the second comboBox.
	 * 
	 * @param firstSelection
	 *            the key selected in the first combo box or {@code null} if none is selected
	 */
	private void updateSecondKeyComboBox(String firstSelection) {
		secondComboBox.removeAllItems();
		// As in the first combo, index 0 is a placeholder that getSecondKey reports as null.
		secondComboBox.addItem(new JoinKeyMatchElement("Select second key column...", Double.NaN, Double.NaN, true));
		if (firstSelection == null) {
			secondComboBox.setEnabled(false);
			secondRenderer.setEnabled(false);
		} else {
			// With no second data path, the combo holds only the placeholder but is still enabled.
			if (secondDataPath != null) {
				List<JoinKeyMatchElement> joinKeyMatchElements = new LinkedList<>();
				List<JoinKeyMatchElement> wrongValueTypeElements = new LinkedList<>();
				// A non-null firstSelection can only come from items filled from firstDataPath, so
				// firstDataPath is non-null here.
				Attribute firstAttribute = firstDataPath.getCurrentExampleSet().getAttributes().get(firstSelection);
				Iterator<Attribute> secondIterator = secondDataPath.getCurrentExampleSet().getAttributes()
						.allAttributes();
				while (secondIterator.hasNext()) {
					Attribute attribute = secondIterator.next();
					// Only columns whose value type equals the first key's get ID-ness and match
					// scores. The others are listed as disabled entries with NaN scores.
					if (firstAttribute.getValueType() == attribute.getValueType()) {
						double idNess = secondDataPath.getStatistics().getQualityMeasurementsHandler()
								.getIDNess(attribute);
						double match = MatchCalculator.calculateMatch(firstAttribute, attribute,
								firstDataPath.getStatistics(), secondDataPath.getStatistics());
						joinKeyMatchElements.add(new JoinKeyMatchElement(attribute.getName(), idNess, match, true));
					} else {
						wrongValueTypeElements
								.add(new JoinKeyMatchElement(attribute.getName(), Double.NaN, Double.NaN, false));
					}
				}
				Collections.sort(joinKeyMatchElements);
				for (JoinKeyMatchElement element : joinKeyMatchElements) {
					secondComboBox.addItem(element);
				}
				// Wrong-type entries are not sorted. They follow all matching entries, in
				// attribute order.
				for (JoinKeyMatchElement element : wrongValueTypeElements) {
					secondComboBox.addItem(element);
				}
			}
			secondComboBox.setEnabled(true);
			secondRenderer.setEnabled(true);
		}
		secondComboBox.setSelectedIndex(0);
	}

	/**
	 * Sets the enabled states of all elements, including the delete button.
	 * 
	 * @param enabled
	 *            the new enabled state for all components
	 */
	void setAllEnabled(boolean enabled) {
		firstComboBox.setEnabled(enabled);
		firstRenderer.setEnabled(enabled);
		// The second combo and its renderer are enabled only once a first key is chosen, whatever
		// the requested state.
		secondComboBox.setEnabled(enabled && firstComboBox.getSelectedIndex() > 0);
		secondRenderer.setEnabled(enabled && firstComboBox.getSelectedIndex() > 0);
		deleteButton.setEnabled(enabled);
	}

	/**
	 * Gets the first join key.
	 * 
	 * @return the first join key or {@code null} if none has been selected
	 */
	String getFirstKey() {
		int selectedIndex = firstComboBox.getSelectedIndex();
		// Index 0 (the placeholder) and an empty combo (-1) both yield null.
		if (selectedIndex > 0) {
			JoinKeyIDElement firstElement = (JoinKeyIDElement) firstComboBox.getSelectedItem();
			if (firstElement != null) {
				return firstElement.getKey();
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Gets the second join key.
	 * 
	 * @return the second join key or {@code null} if none has been selected
	 */
	String getSecondKey() {
		// Same rule as getFirstKey: the placeholder or no selection yields null.
		int selectedIndex = secondComboBox.getSelectedIndex();
		if (selectedIndex > 0) {
			JoinKeyMatchElement secondElement = (JoinKeyMatchElement) secondComboBox.getSelectedItem();
			if (secondElement != null) {
				return secondElement.getKey();
			} else {
				return null;
			}
		}
		return null;
	}

}
