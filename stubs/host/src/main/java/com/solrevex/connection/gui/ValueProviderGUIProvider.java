/*
 * Stand-in for the absent host program: the editor part of one value provider type in the
 * connection editor.
 */
package com.solrevex.connection.gui;

import com.solrevex.connection.ConnectionInformation;
import com.solrevex.connection.valueprovider.ValueProvider;

import javax.swing.JComponent;
import javax.swing.JDialog;

public interface ValueProviderGUIProvider {

	/** The labels a value provider may word for itself. */
	enum CustomLabel {
		/** shown beside a parameter whose value the provider injects */
		INJECTED_PARAMETER
	}

	JComponent createConfigurationComponent(JDialog parent, ValueProvider provider, ConnectionInformation connection, boolean editmode);

	/** The label's text, or null for the editor's own. */
	String getCustomLabel(CustomLabel key, ValueProvider provider, ConnectionInformation connection, String group,
			String parameterKey, Object... args);
}
