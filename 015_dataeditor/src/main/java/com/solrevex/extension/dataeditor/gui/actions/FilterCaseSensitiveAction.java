package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;

/**
 * Holds a single static case-sensitivity flag that the filter reads on every run.
 */
public class FilterCaseSensitiveAction extends ResourceAction {

    private static boolean isFilterCaseSensitive;

    private static final long serialVersionUID = -8399118716079045041L;

    public FilterCaseSensitiveAction() {
        super(true, "enterprise_data_editor_viewer_checkbox_filter_casesensitive");
        // Constructing the action resets the shared flag to case-insensitive.
        isFilterCaseSensitive = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toggleCaseSensitive();
        // The filter is rerun so that the toggled setting applies to the current text at once.
        FilterAction.filter();
    }

    public static void toggleCaseSensitive() {
        isFilterCaseSensitive = !isFilterCaseSensitive;
    }

    public static boolean isFilterCaseSensitive() {
        return isFilterCaseSensitive;
    }

}
