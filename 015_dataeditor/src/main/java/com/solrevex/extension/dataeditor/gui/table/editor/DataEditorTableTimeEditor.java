package com.solrevex.extension.dataeditor.gui.table.editor;

import com.solrevex.extension.dataeditor.gui.settings.DataEditorSettings;

import java.text.SimpleDateFormat;

/**
 * Editor for time data, in the time format of the settings.
 */
public class DataEditorTableTimeEditor extends DataEditorTableDateEditor {

	private static final long serialVersionUID = -525882619481756990L;

	@Override
	protected SimpleDateFormat getFormat() {
		return DataEditorSettings.getTimeInstance();
	}
}
