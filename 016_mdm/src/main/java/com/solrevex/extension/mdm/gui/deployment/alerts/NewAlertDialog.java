/*
 * Modal dialog that collects one alert definition, checks it when Ok is pressed and hands it back
 * as a parsed Alert. The constructor stores the existing alert names and builds the form. Two
 * listeners on the trigger box change the threshold prompt and turn the threshold field on or off.
 * Ok runs checkValues and sets ok and disposes only when that returns null. Callers then read isOk
 * and getAlertDefinition, and the latter relies on that earlier check because it parses the
 * threshold without catching errors.
 */
package com.solrevex.extension.mdm.gui.deployment.alerts;

import com.solrevex.extension.mdm.Alert;
import com.solrevex.extension.mdm.Alert.AlertFrequency;
import com.solrevex.extension.mdm.Alert.AlertTime;
import com.solrevex.extension.mdm.operator.AlertsOperator;
import com.solrevex.gui.tools.FilterTextField;
import com.solrevex.gui.tools.SwingTools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * allows to easily create new alert definitions.
 */
class NewAlertDialog extends JDialog {

	/** generated ID **/
	private static final long serialVersionUID = -4987419541462708750L;
	
	/** all current alert names **/
	private List<String> currentAlertNames;

	/** field to enter ID **/
	private JTextField idField;
	
	/** box to choose trigger **/
	private JComboBox<String> triggerBox;
	
	/** field to enter threshold value **/
	private JTextField thresholdField;
	
	/** field do define timeframe **/
	private JComboBox<AlertTime> timeBox;
	
	/** frequency of checks **/
	private JComboBox<AlertFrequency> frequencyBox;
	
	/** allows to choose an AI Hub queue **/
	private JComboBox<String> queueBox;
	
	/** edit to fill in an email address **/
	private JTextField emailField;
	
	/** true if confirmed **/
	private boolean ok = false;
	
	/**
	 * 
	 * @param owner
	 *            owner frame
	 * @param currentAlertNames
	 *            current alert names / IDs
	 */
	NewAlertDialog(Frame owner, List<String> currentAlertNames, List<String> queueNames, boolean enableEmail) {
		// Passing true makes the dialog modal, so showing it blocks the caller until dispose is
		// called by Ok, Cancel or closing the window.
		super(owner, true);
		// The list is kept by reference and only read in checkValues to reject duplicate IDs at
		// the moment Ok is pressed.
		this.currentAlertNames = currentAlertNames;
		initGUI(owner, queueNames, enableEmail);
	}
	
	private void initGUI(Frame owner, List<String> queueNames, boolean enableEmail) {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLayout(new BorderLayout());
		JLabel introText = new JLabel("Define a new alert below and confirm your choices with the Ok button to add the alert.");
		introText.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(introText, BorderLayout.NORTH);
		
		// Seven rows of label and input pairs: ID, trigger, threshold, timeframe, frequency, queue
		// and email, in the order they are added below.
		JPanel fieldsPanel = new JPanel(new GridLayout(7, 2, 10, 10));
		fieldsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(fieldsPanel, BorderLayout.CENTER);
		
		fieldsPanel.add(new JLabel("Alert ID: "));
		idField = new FilterTextField(18);
		idField.setText("");
		idField.setToolTipText("Enter a unique alert name here.");
		SwingTools.setPrompt("Unique alert name (ID)", idField);
		fieldsPanel.add(idField);
		
		fieldsPanel.add(new JLabel("Trigger: "));
		triggerBox = new JComboBox<String>();
		// The trigger is identified by its position in TRIGGERS: the listeners and
		// getAlertDefinition compare getSelectedIndex with the TRIGGER_ constants and pass that
		// index to Alert, not the shown string.
		for (String trigger : AlertsOperator.TRIGGERS) {
			triggerBox.addItem(trigger);
		}
		fieldsPanel.add(triggerBox);
		
		fieldsPanel.add(new JLabel("Threshold: "));
		thresholdField = new FilterTextField(18);
		thresholdField.setText("");
		thresholdField.setToolTipText("Enter the threshold value for the trigger here.");
		// The listener below only reacts to later selection changes, so this first prompt stays
		// until the user picks another trigger.
		SwingTools.setPrompt("Max average error (use 0.2 for 20%)", thresholdField);
		fieldsPanel.add(thresholdField);
		
		triggerBox.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					int selectedTrigger = triggerBox.getSelectedIndex();
					// A generic prompt is set first, so an index that matches none of the branches
					// still gets a sensible hint.
					SwingTools.setPrompt("Threshold value", thresholdField);
					if (selectedTrigger == AlertsOperator.TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER) {
						SwingTools.setPrompt("No threshold needed", thresholdField);
					} else if (selectedTrigger == AlertsOperator.TRIGGER_LESS_SCORES_THAN) {
						SwingTools.setPrompt("Number of scores", thresholdField);
					} else if (selectedTrigger == AlertsOperator.TRIGGER_MAX_DRIFT) {
						SwingTools.setPrompt("Acceptable drift (use 0.2 for 20%)", thresholdField);
					} else if (selectedTrigger == AlertsOperator.TRIGGER_MAX_ERROR) {
						SwingTools.setPrompt("Max average error (use 0.2 for 20%)", thresholdField);
					} else if (selectedTrigger == AlertsOperator.TRIGGER_MAX_SCORING_TIMES) {
						SwingTools.setPrompt("Max average scoring times (in ms)", thresholdField);
					}
				}
			}
		});
		
		fieldsPanel.add(new JLabel("Timeframe: "));
		timeBox = new JComboBox<AlertTime>(AlertTime.values());
		fieldsPanel.add(timeBox);
		
		fieldsPanel.add(new JLabel("Check Frequency: "));
		frequencyBox = new JComboBox<AlertFrequency>(AlertFrequency.values());
		fieldsPanel.add(frequencyBox);
		
		fieldsPanel.add(new JLabel("AI Hub Queue: "));
		DefaultComboBoxModel<String> queueModel = new DefaultComboBoxModel<>();
		for (String queueName : queueNames) {
			queueModel.addElement(queueName);
		}
		queueBox = new JComboBox<String>(queueModel);
		// With an empty queue list the index is -1, nothing is selected, and getAlertDefinition
		// then passes null as the queue.
		queueBox.setSelectedIndex(queueModel.getSize() > 0 ? 0 : -1);
		fieldsPanel.add(queueBox);
		
		JLabel emailLabel;
		fieldsPanel.add(emailLabel = new JLabel("Email (Optional): "));
		emailField = new FilterTextField(18);
		emailField.setText("");
		emailField.setToolTipText("Enter a valid email here.");
		SwingTools.setPrompt("Email address (optional)", emailField);
		fieldsPanel.add(emailField);
		
		// A disabled email field stays empty, so checkValues skips the address check and the alert
		// gets an empty email string.
		if (enableEmail) {
			emailLabel.setEnabled(true);
			emailField.setEnabled(true);
		} else {
			emailLabel.setEnabled(false);
			emailField.setEnabled(false);
			emailLabel.setToolTipText("Enter a valid email here - not possible without email connection for this location.");
			emailField.setToolTipText("Enter a valid email here - not possible without email connection for this location.");
		}
		
		// This second listener on the same box toggles whether the threshold can be edited, while
		// the first one only changes its prompt.
		triggerBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (triggerBox.getSelectedIndex() == AlertsOperator.TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER) {
					thresholdField.setEnabled(false);
				} else {
					thresholdField.setEnabled(true);
				}
			}
		});
		
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		add(buttonsPanel, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("Ok");
		// While checkValues returns a message the dialog stays open for corrections; ok is set
		// before dispose so isOk reports true afterwards.
		okButton.addActionListener(e -> {
			String result = checkValues();
			if (result != null) {
				JOptionPane.showMessageDialog(this, result, "Wrong Entries", JOptionPane.WARNING_MESSAGE);
			} else {
				ok = true;
				dispose();
			}
		});
		buttonsPanel.add(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		// Cancel leaves ok false, as does closing the window, so getAlertDefinition then returns
		// null.
		cancelButton.addActionListener(e -> dispose());
		buttonsPanel.add(cancelButton);
		
		pack();
		setLocationRelativeTo(owner);
	}
	
	/**
	 * @return true if the dialog was confirmed with ok
	 */
	boolean isOk() {
		return ok;
	}
	
	/**
	 * returns an alert definition that can be used to apply where the entered values are already
	 * parsed.
	 * 
	 * @return null if the dialog was not confirmed
	 */
	Alert getAlertDefinition() {
		if (!ok) {
			return null;
		}
		// Stays 0.0 for the challenger trigger, and any text left in the disabled threshold field
		// is ignored.
		double threshold = 0.0;
		int trigger = triggerBox.getSelectedIndex();
		if (trigger != AlertsOperator.TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER) {
			// Parsing here cannot fail after a confirmed Ok because checkValues already parsed the
			// same text, for example "0.2" gives 0.2.
			threshold = Double.parseDouble(thresholdField.getText());
		}
		return new Alert(idField.getText(), trigger, threshold, (AlertTime)timeBox.getSelectedItem(), (AlertFrequency)frequencyBox.getSelectedItem(), emailField.getText(), (String)queueBox.getSelectedItem());
	}
	
	/**
	 * checks if all values are properly entered.
	 * @return null if all check were ok, an error message otherwise
	 */
	private String checkValues() {
		// Checks run in order and only the first failing one is reported.
		if (idField.getText() == null || idField.getText().length() == 0) {
			return "Please specify a unique name (ID) for this alert.";
		}
		// The name match is exact and case-sensitive, so "Alert1" is rejected when "Alert1" exists
		// but "alert1" is accepted.
		if (currentAlertNames.contains(idField.getText())) {
			return "The alert name '" + idField.getText() + "' is already used.";
		}
		int trigger = triggerBox.getSelectedIndex();
		if (trigger != AlertsOperator.TRIGGER_ACTIVE_WORSE_THAN_CHALLENGER) {
			if (thresholdField.getText().length() == 0) {
				return "Please specify a threshold value for this alert.";
			} else {
				try {
					// Only checks that the text parses; Double.parseDouble also accepts forms such
					// as "1e3", which becomes 1000.0, and ignores surrounding spaces.
					Double.parseDouble(thresholdField.getText());
				} catch (NumberFormatException e) {
					return "Please use only numbers for the threshold definition.";
				}
			}
		}
		if (emailField.getText() != null && emailField.getText().length() > 0) {
			if (!emailField.getText().matches(".+@.+\\..+")) {
				return "Please use a valid email address.";
			}
		}
		return null;
	}
}
