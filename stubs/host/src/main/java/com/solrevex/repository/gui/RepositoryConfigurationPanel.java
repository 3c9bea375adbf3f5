/*
 * Stand-in for the absent host program: the form that creates or edits a repository in the
 * repository dialog.
 */
package com.solrevex.repository.gui;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;

import com.solrevex.repository.Repository;
import com.solrevex.repository.RepositoryException;

public interface RepositoryConfigurationPanel {

	/** Creates the repository from the form and adds it to the repository manager. */
	void makeRepository() throws RepositoryException;

	/** Fills the form from the repository. */
	void configureUIElementsFrom(Repository repository);

	/** Applies the form to the repository; false if the form is not valid. */
	boolean configure(Repository repository);

	JComponent getComponent();

	/** The dialog's OK button, which the form enables while it is valid. */
	void setOkButton(JButton okButton);

	List<AbstractButton> getAdditionalButtons();
}
