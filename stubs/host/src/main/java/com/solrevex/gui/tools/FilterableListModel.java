/*
 * Stand-in for the absent host program: a list model that shows only the elements whose text
 * contains the filter of a filter field.
 */
package com.solrevex.gui.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;

public class FilterableListModel<E> extends AbstractListModel<E> implements FilterListener {

	private static final long serialVersionUID = 1L;

	private final List<E> elements = new ArrayList<>();
	private final List<E> shown = new ArrayList<>();
	private final boolean sorted;
	private String filter = "";

	/** With sorted, the elements are shown in the order of their text. */
	public FilterableListModel(boolean sorted) {
		this.sorted = sorted;
	}

	private void update() {
		shown.clear();
		String lower = filter.toLowerCase(Locale.ROOT);
		for (E element : elements) {
			if (String.valueOf(element).toLowerCase(Locale.ROOT).contains(lower)) {
				shown.add(element);
			}
		}
		if (sorted) {
			shown.sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
		}
		fireContentsChanged(this, 0, Math.max(0, elements.size() - 1));
	}

	public void addElement(E element) {
		elements.add(element);
		update();
	}

	public boolean removeElement(E element) {
		boolean removed = elements.remove(element);
		update();
		return removed;
	}

	/** Removes the element shown at the index. */
	public void removeElementAt(int index) {
		removeElement(shown.get(index));
	}

	@Override
	public int getSize() {
		return shown.size();
	}

	@Override
	public E getElementAt(int index) {
		return shown.get(index);
	}

	@Override
	public void valueChanged(String value) {
		filter = value == null ? "" : value;
		update();
	}
}
