/*
 * Keeps a static case-sensitivity flag for the table filter, flipped by each action and read by
 * FilterAction, which is rerun right after the toggle so the shown rows match the new setting.
 */
package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

/**
 * 
 * Toggle case sensitivity for filter searches.
 * 
 */
public class FilterCaseSensitiveAction extends ResourceAction {

	private static boolean isFilterCaseSensitive;

	private static final long serialVersionUID = -8399118716079045041L;

	public FilterCaseSensitiveAction() {
		super(true, "enterprise_data_editor_viewer_checkbox_filter_casesensitive");
		// The flag is static, so every construction resets it to false for all users of the class.
		isFilterCaseSensitive = false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		toggleCaseSensitive();
		FilterAction.filter();
	}

	public static void toggleCaseSensitive() {
		isFilterCaseSensitive = !isFilterCaseSensitive;
	}

	public static boolean isFilterCaseSensitive() {
		return isFilterCaseSensitive;
	}
}
