/*
 * Stand-in for the absent host program: the wizard that imports data into the repository.
 */
package com.solrevex.core.io.gui;

import javax.swing.JDialog;

public interface ImportWizard {

	JDialog getDialog();
}
