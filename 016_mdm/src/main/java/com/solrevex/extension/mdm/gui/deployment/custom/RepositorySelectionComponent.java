/*
 * Lets the user name a repository location, either by typing it or by picking it in a chooser
 * dialog, and reports it to the wizard. Pressing Enter, closing the chooser, or moving focus out
 * of the text-field-and-button pair calls fireEditingStopped. That method parses the current text
 * through getRepositoryLocation and passes the result to the wizard's artifactSelected. The result
 * is null when the text is blank or malformed. lastSelection, set from outside, is only the
 * chooser's starting point.
 */
package com.solrevex.extension.mdm.gui.deployment.custom;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.repository.Entry;
import com.solrevex.repository.IOObjectEntry;
import com.solrevex.repository.MalformedRepositoryLocationException;
import com.solrevex.repository.RepositoryLocation;
import com.solrevex.repository.RepositoryLocationBuilder;
import com.solrevex.repository.gui.RepositoryLocationChooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The GUI component for getting the repository location.
 */
class RepositorySelectionComponent extends JPanel{

	private static final long serialVersionUID = 1683110401877301623L;
	private final JTextField textField;
	/**
	 * Receives every location produced when editing stops, including null ones.
	 */
	private CustomDeploymentWizard customDeploymentWizard;
	/**
	 * Stays null until setLastSelection is called; it is handed to the chooser as its initial
	 * location.
	 */
	private RepositoryLocation lastSelection = null;

	RepositorySelectionComponent(CustomDeploymentWizard customDeploymentWizard, Predicate<Entry> filter) {
		textField = new JTextField(12);
		this.customDeploymentWizard = customDeploymentWizard;
		initGUI(filter);
	}

	private void initGUI(Predicate<Entry> filter) {
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		// Pressing Enter in the field counts as finishing the edit.
		textField.addActionListener(e -> fireEditingStopped());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		// RELATIVE lets the field take every column but the last, so the button ends the row.
		c.gridwidth = GridBagConstraints.RELATIVE;
		add(textField, c);
		JButton button = new JButton(new ResourceAction(true, "repository_select_location") {

			private static final long serialVersionUID = 1L;
			{
				// Removes the text label that the resource key supplies, so the button carries no
				// caption.
				putValue(NAME, null);
			}
			@Override
			public void loggedActionPerformed(ActionEvent e) {
				String locationName = RepositoryLocationChooser
						.selectLocation(lastSelection, textField.getText(), RepositorySelectionComponent.this, true, false, true, true, false, filter);
				// A null result leaves the typed text unchanged, but the wizard is still notified
				// below with whatever the field holds.
				if (locationName != null) {
					textField.setText(locationName);
				}
				fireEditingStopped();
			}
		});
		button.setMargin(new Insets(0, 0, 0, 0));
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0;
		c.insets = new Insets(0, 5, 0, 0);
		add(button, c);

		button.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// Focus moving from the button to its own text field is not the end of editing,
				// and neither is a temporary focus loss; only leaving the pair for somewhere else
				// reports the location.
				if (e.getOppositeComponent() != textField && !e.isTemporary()) {
					fireEditingStopped();
				}
			}
		});
		textField.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The mirror of the button's rule: moving from the field to the button keeps the
				// edit open.
				if (e.getOppositeComponent() != button && !e.isTemporary()) {
					fireEditingStopped();
				}
			}
		});

	}

	private void fireEditingStopped() {
		customDeploymentWizard.artifactSelected(getRepositoryLocation());
	}

	void setLastSelection(RepositoryLocation lastSelection) {
		this.lastSelection = lastSelection;
	}

	RepositoryLocation getRepositoryLocation() {
		// Whitespace-only text such as "   " trims to length 0 and yields null without attempting
		// a parse.
		if(textField.getText() != null && textField.getText().trim().length() != 0) {
			try {
				// Parses the text as an absolute location that is expected to point to an
				// IOObjectEntry.
				return new RepositoryLocationBuilder().withExpectedDataEntryType(IOObjectEntry.class).buildFromAbsoluteLocation(textField.getText());
			} catch (MalformedRepositoryLocationException e) {
				// A malformed location gives the same null as empty text, so the wizard cannot
				// tell the two apart.
				return null;
			}
		}
		return null;
	}
}
