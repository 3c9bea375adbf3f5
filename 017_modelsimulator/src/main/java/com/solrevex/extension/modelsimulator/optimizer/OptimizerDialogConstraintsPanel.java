/*
 * A Swing panel that gathers the constraints an optimizer run must respect: global bounds set with
 * check boxes, a standard-deviation multiplier, a fixed lower and upper value typed into text
 * fields, and fixed constant values for chosen attributes. The owning dialog reads these settings
 * back through the package-private getters. Constants live in two maps keyed by attribute name,
 * one for numerical and one for nominal values. Each add or remove rebuilds the "Constant
 * Attributes" row from those maps, so the row always mirrors their current contents.
 * ConstantAttributeDialog is given this panel so it can add entries.
 */
package com.solrevex.extension.modelsimulator.optimizer;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.preparation.statistics.PreparationStatistics;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.Tools;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel for the {@link OptimizerDialog} containing the constraints of the optimization.
 *
 */
class OptimizerDialogConstraintsPanel extends JPanel {

	private static final long serialVersionUID = -7471308471069083494L;
	/**
	 * Loaded once per class and shared by every delete label and add button that
	 * updateConstantPanel creates.
	 */
	private static final Icon ADD_ICON = SwingTools.createIcon("16/plus.png");
	private static final Icon DELETE_ICON = SwingTools.createIcon("16/delete.png");

	/**
	 * Holds one delete label per constant plus the add button, and is emptied and refilled on each
	 * rebuild.
	 */
	private JPanel constantAttributesPanel;

	private JCheckBox standardDeviationAroundAverageBox;
	private JComboBox<Integer> standardDeviationAroundAverageMultiplierComboBox;
	private JCheckBox stayAboveAttributeMin;
	private JCheckBox stayBelowAttributeMax;
	private JCheckBox minimumValueBox;
	private JTextField minimumValueField;
	private JCheckBox maximumValueBox;
	private JTextField maximumValueField;
	/**
	 * These start at 0 and 100 even though their fields start empty, so the getters return them
	 * until the user commits a number.
	 */
	private double minValue = 0.0d;
	private double maxValue = 100.0d;

	/**
	 * Both maps are keyed by attribute name; removeConstant clears a name from both, and
	 * isConstantSet checks both.
	 */
	private Map<String, Double> numericalConstantConstraints = new HashMap<>();
	private Map<String, String> nominalConstantConstraints = new HashMap<>();

	private OptimizerDialog owner;
	private PreparationStatistics statistics;

	/**
	 * Stores the owner and statistics before building the GUI because updateConstantPanel, called
	 * during initGUI, reads statistics to limit the add button.
	 */
	OptimizerDialogConstraintsPanel(OptimizerDialog owner, PreparationStatistics statistics) {
		this.owner = owner;
		this.statistics = statistics;
		initGUI();
	}

	private void initGUI() {
		constantAttributesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		setLayout(new GridBagLayout());

		// One constraints object is reused for every add; GridBagLayout copies the constraints
		// when a component is added, so changing fields afterwards does not affect components
		// already placed.
		GridBagConstraints constraintsC = new GridBagConstraints();
		constraintsC.fill = GridBagConstraints.BOTH;
		constraintsC.weightx = 0;
		constraintsC.weighty = 0;
		constraintsC.anchor = GridBagConstraints.WEST;
		constraintsC.insets = new Insets(10, 10, 10, 10);

		// text fields
		JTextPane  constraintsIntroText = new JTextPane();
		constraintsIntroText.setText("Often you need to define constraints on the model's input attributes." +
				"This ensures that only sensible solutions are created. You can set global constraints which apply to all inputs or you can define constant values for selected attributes.");
		constraintsIntroText.setEditable(false);
		constraintsIntroText.setBorder(null);
		constraintsIntroText.setBackground(getBackground());
		constraintsC.weightx = 1;
		// REMAINDER ends the grid row, so each component added with these constraints sits on its
		// own row, stacked top to bottom.
		constraintsC.gridwidth = GridBagConstraints.REMAINDER;
		add(constraintsIntroText, constraintsC);


		final JPanel globalConstraintsPanel = new JPanel();
		globalConstraintsPanel.setLayout(new BoxLayout(globalConstraintsPanel, BoxLayout.Y_AXIS));
		globalConstraintsPanel.setBorder(new TitledBorder("Global Constraints"));

			this.standardDeviationAroundAverageBox = new JCheckBox();
			this.standardDeviationAroundAverageBox.setSelected(true);
			JLabel standardDeviationAroundAverageLabel1 = new JLabel("Stay within");
			// Clicking the label flips the check box, so the text acts as part of the control, as
			// the other labels in this panel do.
			standardDeviationAroundAverageLabel1.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					standardDeviationAroundAverageBox.setSelected(!standardDeviationAroundAverageBox.isSelected());
				};
			});
			// The combo offers only 1, 2 and 3 and is not editable, so getSelectedItem always
			// returns one of these Integers.
			this.standardDeviationAroundAverageMultiplierComboBox = new JComboBox<>(new Integer[] {1,2,3});
			// Index 1 makes the default multiplier 2.
			this.standardDeviationAroundAverageMultiplierComboBox.setSelectedIndex(1);
			// Picking a multiplier turns the constraint on, since changing it while the box is off
			// would have no effect.
			this.standardDeviationAroundAverageMultiplierComboBox.addActionListener(e -> {
				if (!standardDeviationAroundAverageBox.isSelected()) {
					standardDeviationAroundAverageBox.setSelected(true);
				}
			});
			JLabel standardDeviationAroundAverageLabel2 = new JLabel("standard deviation around average (numerical)");
			standardDeviationAroundAverageLabel2.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					standardDeviationAroundAverageBox.setSelected(!standardDeviationAroundAverageBox.isSelected());
				};
			});
			// A ChangeListener fires on every model change of the button, including press, arm and
			// rollover, not only on selection, so one click can log several times.
			standardDeviationAroundAverageBox.addChangeListener(e -> UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CHECKBOX_CHANGED, "stay_within_standard_dev"));
			final JPanel standardDeviationAroundAveragePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			standardDeviationAroundAveragePanel.add(standardDeviationAroundAverageBox);
			standardDeviationAroundAveragePanel.add(standardDeviationAroundAverageLabel1);
			standardDeviationAroundAveragePanel.add(standardDeviationAroundAverageMultiplierComboBox);
			standardDeviationAroundAveragePanel.add(standardDeviationAroundAverageLabel2);
			standardDeviationAroundAveragePanel.add(Box.createHorizontalGlue());
			standardDeviationAroundAveragePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			standardDeviationAroundAveragePanel.setAlignmentX(LEFT_ALIGNMENT);
			globalConstraintsPanel.add(standardDeviationAroundAveragePanel);

			// On by default, like the standard-deviation and maximum boxes; the two fixed-value
			// boxes below start off.
			this.stayAboveAttributeMin = new JCheckBox();
			this.stayAboveAttributeMin.setSelected(true);
			JLabel stayAboveAttributeMinLabel = new JLabel("Stay above all attribute minimum values (numerical)");
			stayAboveAttributeMinLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					stayAboveAttributeMin.setSelected(!stayAboveAttributeMin.isSelected());
				};
			});
			stayAboveAttributeMin.addChangeListener(e -> UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CHECKBOX_CHANGED, "stay_above_global_min"));
			final JPanel stayAboveAttributeMinPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			stayAboveAttributeMinPanel.add(stayAboveAttributeMin);
			stayAboveAttributeMinPanel.add(stayAboveAttributeMinLabel);
			stayAboveAttributeMinPanel.add(Box.createHorizontalGlue());
			stayAboveAttributeMinPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			stayAboveAttributeMinPanel.setAlignmentX(LEFT_ALIGNMENT);
			globalConstraintsPanel.add(stayAboveAttributeMinPanel);

			this.stayBelowAttributeMax = new JCheckBox();
			this.stayBelowAttributeMax.setSelected(true);
			JLabel stayBelowAttributeMaxLabel = new JLabel("Stay below all attribute maximum values (numerical)");
			stayBelowAttributeMaxLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					stayBelowAttributeMax.setSelected(!stayBelowAttributeMax.isSelected());
				};
			});
			stayBelowAttributeMax.addChangeListener(e -> UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CHECKBOX_CHANGED, "stay_below_global_max"));
			final JPanel stayBelowAttributeMaxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			stayBelowAttributeMaxPanel.add(stayBelowAttributeMax);
			stayBelowAttributeMaxPanel.add(stayBelowAttributeMaxLabel);
			stayBelowAttributeMaxPanel.add(Box.createHorizontalGlue());
			stayBelowAttributeMaxPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			stayBelowAttributeMaxPanel.setAlignmentX(LEFT_ALIGNMENT);
			globalConstraintsPanel.add(stayBelowAttributeMaxPanel);

			this.minimumValueBox = new JCheckBox();
			this.minimumValueBox.setSelected(false);
			JLabel minimumValueLabel1 = new JLabel("Stay above");
			minimumValueLabel1.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
				minimumValueBox.setSelected(!minimumValueBox.isSelected());
				};
			});
			// Eight columns sets the preferred width only; it places no limit on what the user can
			// type.
			this.minimumValueField = new JTextField(8);
			JLabel minimumValueLabel2 = new JLabel("(numerical)");
			minimumValueBox.addChangeListener(e -> UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CHECKBOX_CHANGED, "stay_above_specific_value"));
			// minValue changes only when the field fires its action event (Enter or leaving the field). Until then
			// getMinValue returns the initial 0.0, even though the field starts empty. Text that
			// does not parse is replaced with the last accepted value.
			minimumValueField.addActionListener(e -> {
				try {
					minValue = Double.parseDouble(minimumValueField.getText());
				} catch (NumberFormatException nfe) {
					minimumValueField.setText(Tools.formatIntegerIfPossible(minValue));
				}
			});
			// Posting the action event on focus loss sends leaving the field through the same
			// parse-or-restore listener as pressing Enter.
			minimumValueField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent e) {
					minimumValueField.postActionEvent();
				}
			});
			final JPanel minimumValuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			minimumValuePanel.add(minimumValueBox);
			minimumValuePanel.add(minimumValueLabel1);
			minimumValuePanel.add(minimumValueField);
			minimumValuePanel.add(minimumValueLabel2);
			minimumValuePanel.add(Box.createHorizontalGlue());
			minimumValuePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			minimumValuePanel.setAlignmentX(LEFT_ALIGNMENT);
			globalConstraintsPanel.add(minimumValuePanel);

			this.maximumValueBox = new JCheckBox();
			this.maximumValueBox.setSelected(false);
			JLabel maximumValueLabel1 = new JLabel("Stay below");
			maximumValueLabel1.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					maximumValueBox.setSelected(!maximumValueBox.isSelected());
				};
			});
			this.maximumValueField = new JTextField(8);
			JLabel maximumValueLabel2 = new JLabel("(numerical)");
			maximumValueBox.addChangeListener(e -> UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CHECKBOX_CHANGED, "stay_below_specific_value"));
			// As with the minimum field, maxValue changes only on Enter or leaving the field and starts at 100.0. Text
			// that does not parse is replaced with the last accepted value.
			maximumValueField.addActionListener(e -> {
				try {
					maxValue = Double.parseDouble(maximumValueField.getText());
				} catch (NumberFormatException nfe) {
					maximumValueField.setText(Tools.formatIntegerIfPossible(maxValue));
				}
			});
			// Same focus-loss handling as the minimum field, so tabbing away commits or restores
			// the text.
			maximumValueField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(final FocusEvent e) {
					maximumValueField.postActionEvent();
				}
			});
			final JPanel maximumValuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			maximumValuePanel.add(maximumValueBox);
			maximumValuePanel.add(maximumValueLabel1);
			maximumValuePanel.add(maximumValueField);
			maximumValuePanel.add(maximumValueLabel2);
			maximumValuePanel.add(Box.createHorizontalGlue());
			maximumValuePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
			maximumValuePanel.setAlignmentX(LEFT_ALIGNMENT);
			globalConstraintsPanel.add(maximumValuePanel);

		constraintsC.weightx = 1;
		constraintsC.gridwidth = GridBagConstraints.REMAINDER;
		add(globalConstraintsPanel, constraintsC);

			// The panel is rebuilt here with its titled border before the first
			// updateConstantPanel call, which fills it with just the add button because both maps
			// are still empty.
			constantAttributesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			constantAttributesPanel.setBorder(new TitledBorder("Constant Attributes"));
			updateConstantPanel();

		// Both this panel and the trailing glue get vertical weight 1, so extra height is split
		// between them instead of stretching the global section.
		constraintsC.weightx = 1.0;
		constraintsC.weighty = 1.0;
		constraintsC.gridwidth = GridBagConstraints.REMAINDER;
		add(constantAttributesPanel, constraintsC);

		// add an invisible component to make sure everything is aligned nicely on the TOP
		constraintsC.weightx = 1.0;
		constraintsC.weighty = 1.0;
		constraintsC.gridwidth = GridBagConstraints.REMAINDER;
		add(Box.createVerticalGlue(), constraintsC);
	}

	/**
	 * Rebuilds the constant row from scratch: one clickable label per numerical constant, then one
	 * per nominal constant, then the add button. HashMap iteration order is not insertion order,
	 * so labels may change position between rebuilds.
	 */
	private void updateConstantPanel() {
		constantAttributesPanel.removeAll();

		for (String key : this.numericalConstantConstraints.keySet()) {
			double constant = this.numericalConstantConstraints.get(key);

			// The whole label, text and delete icon together, is the click target for removing the
			// constant.
			JLabel constantLabel = new JLabel(key + " = " + Tools.formatIntegerIfPossible(constant), DELETE_ICON, SwingConstants.LEFT);
			constantLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					// removeConstant already rebuilds the panel, so the listener's own later
					// updateConstantPanel rebuilds it once more.
					removeConstant(key);
					UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CONSTANT_DELETED);
					updateConstantPanel();
				}
			});
			this.constantAttributesPanel.add(constantLabel);
		}

		for (String key : this.nominalConstantConstraints.keySet()) {
			String constant = this.nominalConstantConstraints.get(key);

			JLabel constantLabel = new JLabel(key + " = " + constant, DELETE_ICON, SwingConstants.LEFT);
			constantLabel.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(final MouseEvent e) {
					removeConstant(key);
					UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CONSTANT_DELETED);
					updateConstantPanel();
				}
			});
			this.constantAttributesPanel.add(constantLabel);
		}

		JButton addConstantAttributeButton = new JButton(ADD_ICON);
		addConstantAttributeButton.addActionListener(e -> {
			// A new dialog is built on each click and handed this panel, which lets it reach
			// addNumericalConstant and addNominalConstant.
			ConstantAttributeDialog constantAttributeDialog = new ConstantAttributeDialog(owner, this, statistics);
			constantAttributeDialog.setVisible(true);
			// This is logged only after setVisible returns.
			UsageStatistics.logOptimizerAction(UsageStatistics.OPTIMIZER_DEFINE_CONSTRAINTS_CONSTANT_ADDED);
		});
		this.constantAttributesPanel.add(addConstantAttributeButton);

		int nominalConstantSize = this.nominalConstantConstraints.size();
		int numericalConstantSize = this.numericalConstantConstraints.size();
		// The add button is disabled once the number of constants reaches the known attribute
		// count minus the known role count. With 10 known attributes and 2 known roles, the limit
		// is 8: after 8 constants the button goes grey, and deleting one enables it again on the
		// next rebuild.
		if (nominalConstantSize + numericalConstantSize >= this.statistics.getKnownAttributes().size() - this.statistics.getKnownRoles().size()) {
			addConstantAttributeButton.setEnabled(false);
		} else {
			addConstantAttributeButton.setEnabled(true);
		}
		// After removeAll and add on a container that is already showing, revalidate recomputes
		// the layout and repaint clears the old labels; without them the row can show stale
		// content.
		this.constantAttributesPanel.revalidate();
		this.constantAttributesPanel.repaint();
	}

	/**
	 * True if the name has a non-null value in either map; the caller can use it to avoid offering
	 * an attribute twice.
	 */
	boolean isConstantSet(String attributeName) {
		return this.numericalConstantConstraints.get(attributeName) != null || this.nominalConstantConstraints.get(attributeName) != null;
	}

	/**
	 * put replaces an existing numerical value for the same name. It does not touch the nominal
	 * map, so this method alone does not remove a nominal constant with that name.
	 */
	void addNumericalConstant(String attributeName, double constant) {
		this.numericalConstantConstraints.put(attributeName, constant);
		updateConstantPanel();
	}

	/**
	 * Like addNumericalConstant, it overwrites only within the nominal map and then rebuilds the
	 * row.
	 */
	void addNominalConstant(String attributeName, String constant) {
		this.nominalConstantConstraints.put(attributeName, constant);
		updateConstantPanel();
	}

	private void removeConstant(String attributeName) {
		this.numericalConstantConstraints.remove(attributeName);
		this.nominalConstantConstraints.remove(attributeName);
		updateConstantPanel();
	}

	/**
	 * Returns the live map rather than a copy, so later additions or deletions in this panel show
	 * up in any reference the caller keeps.
	 */
	Map<String, Double> getNumericalConstantConstraints() {
		return this.numericalConstantConstraints;
	}

	Map<String, String> getNominalConstantConstraints() {return this.nominalConstantConstraints;	}

	boolean isConstrainedAroundAverage() {
		return this.standardDeviationAroundAverageBox.isSelected();
	}

	int getNumberOfStandardDeviationsAroundAverage() {
		// The cast is safe because the combo holds only Integer items and always has one selected
		// after construction.
		return (Integer) this.standardDeviationAroundAverageMultiplierComboBox.getSelectedItem();
	}

	boolean isGlobalMinimum() {
		return this.stayAboveAttributeMin.isSelected();
	}

	boolean isGlobalMaximum() {
		return this.stayBelowAttributeMax.isSelected();
	}

	boolean isMinimumValue() { return this.minimumValueBox.isSelected(); }

	/**
	 * The last parsed value of the minimum field, or 0.0 if nothing has been committed. It is
	 * returned whether or not the minimum box is checked, so callers should check isMinimumValue
	 * first.
	 */
	double getMinValue() {
		return this.minValue;
	}

	boolean isMaximumValue() {
		return this.maximumValueBox.isSelected();
	}

	/**
	 * The last parsed value of the maximum field, defaulting to 100.0, and likewise independent of
	 * isMaximumValue.
	 */
	double getMaxValue() {
		return this.maxValue;
	}

}
