/*
 * Stand-in for the absent host program: told when the data import wizard ends, with the location
 * the data was stored at (null if none).
 */
package com.solrevex.studio.io.gui.internal;

import javax.swing.JDialog;

import com.solrevex.repository.RepositoryLocation;

@FunctionalInterface
public interface DataImportWizardCallback {

	void wizardFinished(JDialog wizard, RepositoryLocation location);
}
