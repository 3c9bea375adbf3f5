package com.solrevex.extension.modelsimulator.preparation.columndrag;

import com.solrevex.extension.modelsimulator.preparation.SelectedColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Model for column name lists containing {@link SelectedColumn} items.
 *
 */
class ColumnNamePanelModel implements ListModel<SelectedColumn> {

	private List<SelectedColumn> originalNames;
	private List<SelectedColumn> currentNames;
	private List<ListDataListener> listeners = new LinkedList<>();

	/**
	 * Creates a new model for the passed list of names.
	 *
	 * @param names
	 *            the names
	 */
	ColumnNamePanelModel(List<SelectedColumn> names) {
		// Both lists are copies, so later changes to the caller's list do not show here.
		// originalNames is never changed after this.
		this.originalNames = new ArrayList<>(names);
		this.currentNames = new ArrayList<>(names);
	}

	/**
	 * Applies the specified filter on the column names (if not {@code null} or empty) and sorts it alphabetically
	 * (if {@code sorted} is {@code true}).
	 *
	 * @param filter
	 *            the filter to apply
	 * @param sorted
	 *            {@code true} if the list should be sorted alphabetically; {@code false} otherwise
	 */
	void applyFilter(String filter, boolean sorted) {
		// Each call rebuilds the view from originalNames, so filters do not stack.
		currentNames.clear();
		if (filter == null || filter.isEmpty()) {
			currentNames.addAll(originalNames);
		} else {
			for (SelectedColumn s : originalNames) {
				// Matching is a case-insensitive substring test. For example, "age" matches
				// "Average".
				if (s.getAttributeName().toLowerCase().contains(filter.toLowerCase())) {
					currentNames.add(s);
				}
			}
		}
		if (sorted) {
			// Sorting uses SelectedColumn's natural ordering and is applied after filtering.
			Collections.sort(currentNames);
		}
		notifyListeners();
	}

	/**
	 * The total number of columns.
	 *
	 * @return the number of columns before filtering
	 */
	int getTotalNumberOfColumns() {
		return originalNames.size();
	}

	@Override
	public int getSize() {
		return currentNames.size();
	}

	@Override
	public SelectedColumn getElementAt(int index) {
		return currentNames.get(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	private void notifyListeners() {
		for (ListDataListener l : listeners) {
			// The range is based on the unfiltered size, which is at least the size of any
			// filtered view. Listeners therefore treat the whole list as changed.
			l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, originalNames.size()));
		}
	}
}
