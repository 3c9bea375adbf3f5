package com.solrevex.extension.modelsimulator.preparation;

import com.solrevex.extension.modelsimulator.ui.ActionBar;

import java.awt.Component;

/**
 * Provides the components of a view: its action bar, left bar and main component.
 */

public interface ViewProvider {
	
	ActionBar getActionBar();
	Component getMainComponent();
	Component getLeftBarComponent();

	/**
	 * Implementations release whatever the view has acquired. The interface sets no order of
	 * calls.
	 */
	void cleanUp(); 

}
