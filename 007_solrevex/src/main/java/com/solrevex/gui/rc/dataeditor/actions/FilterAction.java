package com.solrevex.gui.rc.dataeditor.actions;

import com.solrevex.gui.rc.dataeditor.DataEditorViewer;
import com.solrevex.gui.rc.dataeditor.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * 
 * Shows rows of the table matching the regex pattern typed by the user, case insensitive unless
 * case sensitivity is switched on.
 * 
 */
public class FilterAction extends ResourceAction {

	private static DataEditorViewer viewer;

	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public FilterAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_filter");
		FilterAction.viewer = viewer;
		FilterAction.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		filter();
	}

	public static void filter() {
		final Runnable filterRunnable = new Runnable() {

			@Override
			public void run() {
				TableRowSorter<DataEditorTableModel> tableRowSorter = viewer.getTableRowSorter();
				if (tableRowSorter == null) {
					return;
				}
				String filterText = viewer.getFilterString();
				// Empty text removes the filter, so all rows are shown and the field counts as
				// valid.
				if (filterText.equals("")) {
					tableRowSorter.setRowFilter(null);
					viewer.setFilterFieldValid(true);
				} else {
					try {
						if (!FilterCaseSensitiveAction.isFilterCaseSensitive()) {
							// The inline flag makes the match case-insensitive. For example, "abc"
							// becomes "(?i)abc" and then also matches "ABC".
							filterText = "(?i)" + filterText;
						}
						// Column 0 holds the row numbers and is left out. With 5 columns the
						// filter covers columns 1 to 4.
						int[] columnsToIncludeInFilter = new int[table.getColumnCount() - 1];
						for (int i = 1; i < table.getColumnCount(); i++) { // start at 1 to skip the row number column
							columnsToIncludeInFilter[i - 1] = i;
						}
						// regexFilter uses find, so the pattern may match anywhere inside a cell
						// value.
						tableRowSorter.setRowFilter(RowFilter.regexFilter(filterText, columnsToIncludeInFilter));
						viewer.setFilterFieldValid(true);
					} catch (PatternSyntaxException pse) {
						// An invalid pattern clears the filter and marks the field invalid, so all
						// rows stay visible while the text is wrong.
						tableRowSorter.setRowFilter(null);
						viewer.setFilterFieldValid(false);
					} catch (StringIndexOutOfBoundsException sioobe) {
						// ignored
					}
				}
			}

		};
		// The filter runs on the event dispatch thread, in the order of the requests.
		SwingUtilities.invokeLater(filterRunnable);
	}
}
