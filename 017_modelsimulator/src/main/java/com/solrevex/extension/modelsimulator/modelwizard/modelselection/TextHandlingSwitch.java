/*
 * Lets the user turn text feature extraction on or off, choose which columns are treated as text,
 * and set how many features to extract. initializeSelectionState fills the candidate columns from
 * the process model's selected nominal attributes, preselects the auto-identified text columns,
 * and switches extraction on only when at least one exists. Toggling the switch updates the
 * warning label, notifies listeners, enables or disables the settings controls and logs usage. The
 * select-columns action opens a dialog and replaces the selection on confirm. Other classes in the
 * package read the results through the package-private getters.
 */
package com.solrevex.extension.modelsimulator.modelwizard.modelselection;

import com.solrevex.extension.modelsimulator.UsageStatistics;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel;
import com.solrevex.extension.modelsimulator.modelwizard.ModelWizardProcessModel.ModelType;
import com.solrevex.extension.modelsimulator.tools.ChartTools;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchButton;
import com.solrevex.extension.modelsimulator.ui.switches.SwitchComponent;
import com.solrevex.tools.Tools;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A switch component for text handling.
 *
 */
public class TextHandlingSwitch extends SwitchComponent {

	/**
	 * unique id for serialization
	 */
	private static final long serialVersionUID = -600080407707340522L;

	/**
	 * Starting spinner value, used at construction and again on every initializeSelectionState
	 * reset; the spinner allows 0 to 5000 in steps of 100.
	 */
	private static final int DEFAULT_NUMBER_OF_EXTRACTED_TEXT_FEATURES = 1000;

	/** for activating/deactivating the model (and feature engineering) */
	private SwitchButton textSwitch;

	/** for showing the error label */
	private JLabel errorLabel;
	/**
	 * Enabled only while the switch is on; after updateSelectColumnsButton runs, its text shows
	 * how many text columns are selected.
	 */
	private JButton selectColumnsButton;

	/**
	 * These controls are enabled and disabled together with the switch in checkSettingsEnabled.
	 */
	private JLabel numberOfFeaturesLabel;
	private JSpinner numberOfFeaturesSpinner;
	private JCheckBox languageBox;
	private JCheckBox sentimentBox;

	/** all attributes which are selected and can be used to be selected as text attributes*/
	private Collection<String> allPossibleColumns = new LinkedList<>();

	/** all currently selected text columns*/
	private Collection<String> selectedTextAttributes = new LinkedList<>();

	/**
	 * create the switch component
	 *
	 */
	TextHandlingSwitch() {
		// The components must exist before initializeSelectionState or any listener runs, since
		// both dereference them without null checks.
		initGUI();
	}

	/**
	 * initialize the gui
	 */
	private void initGUI() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBackground(Color.WHITE);

		// initialize all components
		textSwitch = new SwitchButton(ChartTools.NORMAL_COLOR, this.getBackground());
		errorLabel = new JLabel();
		// model type panel with switch and model label
		JPanel switchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		switchPanel.setBackground(Color.WHITE);
		switchPanel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
		switchPanel.add(textSwitch);
		final JLabel switchLabel = new JLabel("Extract Text Information");
		switchLabel.setFont(switchLabel.getFont().deriveFont(Font.BOLD));
		// Releasing the mouse over the label flips the switch state, just as clicking the switch
		// does.
		switchLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				textSwitch.setSelected(!textSwitch.isSelected());
			}

		});
		switchLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		switchPanel.add(switchLabel);
		errorLabel.setForeground(ChartTools.WARNING_COLOR);
		switchPanel.add(errorLabel);
		this.add(switchPanel);

		// select columns button
		Action selectColumnsAction = new AbstractAction() {

			private static final long serialVersionUID = 4989510956351860573L;


			@Override
			public void actionPerformed(ActionEvent e) {
				// all remaining columns =  all possible - all selected
				Collection<String> remainingColumns = new ArrayList<>(allPossibleColumns);
				// Example: possible {a, b, c} with {b} selected leaves {a, c}; the dialog receives
				// this remainder and the current selection as separate collections.
				remainingColumns.removeAll(selectedTextAttributes);

				// open dialog
				SelectTextColumnsDialog dialog = new SelectTextColumnsDialog(remainingColumns, selectedTextAttributes);
				dialog.setVisible(true);

				// confirm
				if (dialog.wasConfirmed()) {
					// A cancelled dialog leaves the selection and the button text unchanged.
					Collection<String> columnsNames = dialog.getSelectedColumns();

					// replace current selection with the columns chosen in the dialog
					selectedTextAttributes.clear();
					selectedTextAttributes.addAll(columnsNames);
					// Refreshes the column count on the button and recomputes the warning for the
					// new selection.
					updateSelectColumnsButton();
				}
			}
		};
		selectColumnsButton = new JButton(selectColumnsAction);
		selectColumnsButton.setText("Select Text Columns...");
		selectColumnsButton.setToolTipText("Shows a dialog which allows to select which columns should be treated as text columns.");
		this.add(Box.createVerticalStrut(2));
		JPanel selectColumnsButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		selectColumnsButtonPanel.setBackground(Color.WHITE);
		selectColumnsButtonPanel.setBorder(null);
		selectColumnsButtonPanel.add(selectColumnsButton);
		this.add(selectColumnsButtonPanel);



		// extract features panel
		JPanel numberOfFeaturesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		numberOfFeaturesPanel.setBackground(Color.WHITE);
		numberOfFeaturesLabel = new JLabel("Number of Extracted Features: ");
		numberOfFeaturesPanel.add(numberOfFeaturesLabel);
		numberOfFeaturesSpinner = new JSpinner(
				new SpinnerNumberModel(DEFAULT_NUMBER_OF_EXTRACTED_TEXT_FEATURES, 0, 5000, 100));
		numberOfFeaturesPanel.add(numberOfFeaturesSpinner);
		this.add(numberOfFeaturesPanel);

		// language and sentiment panels are built but not added to this component
		JPanel languagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		languagePanel.setBackground(Color.WHITE);
		languageBox = new JCheckBox("Add Language Column");
		languagePanel.add(languageBox);

		JPanel sentimentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		sentimentPanel.setBackground(Color.WHITE);
		sentimentBox = new JCheckBox("Add Sentiment Column (Only English)");
		sentimentPanel.add(sentimentBox);



		// tick listener of switch
		textSwitch.addItemListener(e -> {
			// warn if no text columns are selected
			if (textSwitch.isSelected()) {
				// The warning appears only when the switch is on and the selection is empty.
				if (selectedTextAttributes.size() > 0) {
					errorLabel.setText("");
				} else {
					errorLabel.setText(" - no text columns found, select below.");
				}
			} else {
				errorLabel.setText("");
			}
			// other changes when switching states
			notifyListeners();
			// checkSettingsEnabled ends in updateSelectColumnsButton, which rewrites the warning
			// label using the same rule as above.
			checkSettingsEnabled();

			// usage statistics
			UsageStatistics.logAutoModelAction(UsageStatistics.AM_FEATURE_ENGINEERING_EXTRACT_TEXT_FEATURES,
					textSwitch.isSelected() + "");
		});
	}

	int getNumberOfExtractedTextFeatures() {
		// Reading through Number accepts any numeric type the spinner model holds; intValue
		// truncates a fractional value.
		return ((Number)numberOfFeaturesSpinner.getValue()).intValue();
	}

	boolean addSentimentColumn() {
		return sentimentBox.isSelected();
	}

	boolean addLanguageColumn() {
		return languageBox.isSelected();
	}

	Collection<String> getSelectedTextAttributes() {
		// Returns the internal collection itself, so a caller's changes alter this switch's
		// selection.
		return selectedTextAttributes;
	}

	// ***************************
	// SWITCH MANAGER STUFF
	// ***************************

	@Override
	public void clearErrorLabel() {
		errorLabel.setText("");
	}

	@Override
	public Object getSwitchID() {
		// The identifier is constant and does not depend on the switch state.
		return ModelType.TEXT_HANDLING;
	}

	@Override
	public Map<String, String> getParameters() {
		return null;
	}

	@Override
	public boolean isSelected() {
		return textSwitch.isSelected();
	}

	@Override
	public void initializeSelectionState(ModelWizardProcessModel processModel) {
		// With no process model, the previous columns, selection and spinner value all stay as
		// they were.
		if (processModel == null) {
			return;
		}

		allPossibleColumns.clear();
		// selected nominal columns can be used as text
		Map<String, Boolean> attributeSelection = processModel.getAttributeSelection();
		for (Map.Entry<String, Boolean> entry : attributeSelection.entrySet()) {
			// Only attributes marked true in the selection and nominal in the example set become
			// candidates.
			if (entry.getValue() && processModel.getExampleSet().getAttributes().get(entry.getKey()).isNominal()) {
				allPossibleColumns.add(entry.getKey());
			}
		}

		// auto pre-select all columns which look like text
		selectedTextAttributes.clear();
		Collection<String> autoIdentifiedTextAttributes = processModel.getAutoIdentifiedTextAttributes();
		// The selection is rebuilt from scratch, so any choice the user made earlier in the dialog
		// is discarded.
		selectedTextAttributes.addAll(autoIdentifiedTextAttributes);
		// also already select the text extraction step if there are text columns
		textSwitch.setSelected(selectedTextAttributes.size() > 0);

		numberOfFeaturesSpinner.setValue(DEFAULT_NUMBER_OF_EXTRACTED_TEXT_FEATURES);
		// Called directly so the enablement, warning and button count match the new selection even
		// if the switch state itself did not change.
		checkSettingsEnabled();
	}

	// ***************************
	// HELPER
	// ***************************

	private void updateSelectColumnsButton() {
		// Example: three selected columns give the text "Select Text Columns (3)...", while zero
		// columns with the switch on show the warning.
		int usedNumber = selectedTextAttributes.size();
		if (usedNumber > 0) {
			errorLabel.setText("");
		} else if (textSwitch.isSelected()) {
			errorLabel.setText(" - no text columns found, select below.");
		} else {
			errorLabel.setText("");
		}
		selectColumnsButton.setText("Select Text Columns (" + Tools.formatIntegerIfPossible(usedNumber, 0, true) + ")...");
	}

	private void checkSettingsEnabled() {
		// All five settings controls follow the switch state, and the method then refreshes the
		// label and button text.
		selectColumnsButton.setEnabled(textSwitch.isSelected());
		numberOfFeaturesLabel.setEnabled(textSwitch.isSelected());
		numberOfFeaturesSpinner.setEnabled(textSwitch.isSelected());
		sentimentBox.setEnabled(textSwitch.isSelected());
		languageBox.setEnabled(textSwitch.isSelected());
		updateSelectColumnsButton();
	}


}
