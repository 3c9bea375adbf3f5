/*
 * Filters the table's rows by the viewer's filter text, read as a regular expression. The filter
 * is built on the event dispatch thread and set on the viewer's row sorter, and the viewer is told
 * whether the pattern was valid. FilterCaseSensitiveAction supplies the case flag and calls filter
 * after each toggle.
 */
package com.solrevex.extension.dataeditor.gui.actions;

import com.solrevex.extension.dataeditor.gui.DataEditorViewer;
import com.solrevex.extension.dataeditor.gui.table.model.DataEditorTableModel;
import com.solrevex.gui.tools.ResourceAction;

import java.awt.event.ActionEvent;
import java.util.regex.PatternSyntaxException;

import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * Applies the filter text as a regex row filter.
 */
public class FilterAction extends ResourceAction {

	private static DataEditorViewer viewer;
	private static JTable table;

	private static final long serialVersionUID = -8399118716079045041L;

	public FilterAction(DataEditorViewer viewer, JTable table) {
		super(true, "enterprise_data_editor_viewer_button_filter");
		this.viewer = viewer;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		filter();
	}

	public static void filter() {
		final Runnable filterRunnable = new Runnable() {

			@Override
			public void run() {
				TableRowSorter<DataEditorTableModel> tableRowSorter = viewer.getTableRowSorter();
				// Without a row sorter there is nothing to filter, so the request is dropped.
				if (tableRowSorter == null) {
					return;
				}
				String filterText = viewer.getFilterString();
				if (filterText.equals("")) {
					// An empty filter string removes the filter, so every row shows.
					tableRowSorter.setRowFilter(null);
					viewer.setFilterFieldValid(true);
				} else {
					try {
						if (!FilterCaseSensitiveAction.isFilterCaseSensitive()) {
							// (?i) is the Java regex inline flag for case-insensitive matching, so
							// "abc" also matches "ABC".
							filterText = "(?i)" + filterText;
						}

						// column 0 is left out of the filter
						int[] columnsToIncludeInFilter = new int[table.getColumnCount() - 1];
						// The array holds every column except 0. With four columns it is {1, 2,
						// 3}.
						for (int i = 1; i < table.getColumnCount(); i++) {
							columnsToIncludeInFilter[i - 1] = i;
						}
						// regexFilter keeps a row when any listed column contains a match anywhere
						// in its value.
						tableRowSorter.setRowFilter(RowFilter.regexFilter(filterText, columnsToIncludeInFilter));

						viewer.setFilterFieldValid(true);
					} catch (PatternSyntaxException e) {
						// set the filter to null (all rows included)
						tableRowSorter.setRowFilter(null);
						// An invalid pattern clears the filter so all rows show, and marks the
						// field invalid.
						viewer.setFilterFieldValid(false);
					} catch (StringIndexOutOfBoundsException e) {
						// ignored
					}
				}
			}
		};

		// The filter runs on the event dispatch thread, in the order of the requests.
		SwingUtilities.invokeLater(filterRunnable);
	}

}
