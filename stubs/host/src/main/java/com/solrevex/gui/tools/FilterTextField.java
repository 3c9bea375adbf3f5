/*
 * Stand-in for the absent host program: a text field whose listeners learn each change of its text.
 */
package com.solrevex.gui.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Passes its whole current text to each registered FilterListener after every insertion, removal
 * or attribute change in its document.
 */
public class FilterTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	private final transient List<FilterListener> filterListeners = new CopyOnWriteArrayList<>();

	public FilterTextField() {
		this(10);
	}

	public FilterTextField(int columns) {
		super(columns);
		getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				fire();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				fire();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				fire();
			}
		});
	}

	private void fire() {
		for (FilterListener listener : filterListeners) {
			listener.valueChanged(getText());
		}
	}

	public void addFilterListener(FilterListener listener) {
		filterListeners.add(listener);
	}

	public void removeFilterListener(FilterListener listener) {
		filterListeners.remove(listener);
	}

	public void clearFilter() {
		setText("");
	}
}
