/*
 * Stand-in for the absent host program: the texts of the connection editor.
 */
package com.solrevex.connection.util;

import com.solrevex.tools.I18N;

public final class ConnectionI18N {

	private ConnectionI18N() {}

	/** The text of a value provider type's key (e.g. "type.sources_configuration"). */
	public static String getValueProviderTypeName(String key, Object... arguments) {
		return I18N.getGUIMessage("gui.label.connection.valueprovider." + key + ".label", arguments);
	}
}
